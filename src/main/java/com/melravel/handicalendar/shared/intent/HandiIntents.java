package com.melravel.handicalendar.shared.intent;

/**
 * Holds intent action strings and extra keys; the sending and receiving sides must use these same
 * constants.
 */
public final class HandiIntents {
	/**
	 * Intent for short cut to view the note list
	 */
	public static final String SHORTCUT_NOTE_LIST = "se.melravel.info.notes.SHORTCUT_NOTE_LIST";
    
    /**
     * Keys for passing a voice note's existing file and its save path through an intent.
     */
    public static final String VOICENOTE_INTENT_EXISTING_FILE_KEY = "voicenoteIntentExistingFileKey";
    public static final String VOICENOTE_INTENT_SAVE_PATH_KEY = "voicenoteIntentSavePathKey";
}
