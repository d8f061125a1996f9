/*
 * A concrete note view that keeps the note text in mNote, fills it from the intent and returns it
 * to the caller in the SHOW_NOTE_RESULT extra with RESULT_OK. Intent extras decide whether the
 * note is read-only, whether the editor opens at once, and whether a finished or cancelled edit
 * closes the view. Replies from the editor arrive in onActivityResult, which records whether the
 * text changed, and mHasChanges then switches the toolbar to the cancel and OK setup. The note and
 * the change flag survive recreation through the saved instance state.
 */
package com.melravel.handicalendar.shared.views.notes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.util.ToolbarButtonResources;

/**
 * A view that let the user view and edit short texts such as notes.
 */
public class PlainTextNoteView extends AbsNoteView {

    public static final String NO_QUIT_ON_CHANGE = "noQuitOnChange";
    public static final String IS_READ_ONLY = "se.melravel.shared.views.notes.IS_READ_ONLY";
    public static final String IS_EDIT_NOTE = "se.melravel.shared.views.notes.NOTE_IS_NEW";
    public static final String PRE_FILLED_TEXT = "handiShowNotePrefilledText";
    public static final String SHOW_NOTE_RESULT = "handiShowNoteResult";
    private static final String STATE_NOTE = "plainTextNoteViewNote";
    private static final String STATE_HAS_CHANGES = "plainTextNoteViewHasChanges";
    private boolean mIsInfoNote;
    private boolean mIsEditNote;
    private boolean mQuitChange;
    private String mNote = "";
    private boolean mHasChanges = false;

    /**
     * Quit-on-change defaults to true, and fetchIncludedInfo sets it again from the intent during
     * onCreate.
     */
    public PlainTextNoteView() {
        mQuitChange = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restored values take precedence over the intent, and the editor opens automatically only
        // on first creation, so recreation does not launch it a second time.
        if (savedInstanceState != null) {
            mNote = savedInstanceState.getString(STATE_NOTE, mNote);
            mHasChanges = savedInstanceState.getBoolean(STATE_HAS_CHANGES, mHasChanges);
        } else if (mIsEditNote) {
            onEditNote();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_NOTE, mNote);
        outState.putBoolean(STATE_HAS_CHANGES, mHasChanges);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == Activity.RESULT_OK && requestCode == EDIT_NOTE_RESULT) {
            String newNote = intent.getStringExtra("handiTextInputResult");
            // The flag stays set once true: editing "a" to "b" sets it, and a later edit from "b"
            // to "b" keeps it.
            mHasChanges = !mNote.equals(newNote) || mHasChanges;
            mNote = newNote;

            // With quit-on-change, an accepted edit returns the new note at once.
            if (mQuitChange) {
                onNext();
            }

        } else if (resultCode != Activity.RESULT_OK && mQuitChange) {
            // A cancelled edit closes the view without setting a result, so the caller receives
            // the default RESULT_CANCELED.
            finish();
        }
    }

    @Override
    protected void updateCaption() {
        getCaption().setVisibility(View.GONE);
    }

    @Override
    protected void fetchIncludedInfo() {
        final Intent intent = getIntent();
        if (intent.hasExtra(PRE_FILLED_TEXT)) {
            mNote = intent.getStringExtra(PRE_FILLED_TEXT);
        }
        // Only the presence of NO_QUIT_ON_CHANGE matters, not its value.
        mQuitChange = !intent.hasExtra(NO_QUIT_ON_CHANGE);
        mIsInfoNote = intent.getBooleanExtra(IS_READ_ONLY, false);
        mIsEditNote = intent.getBooleanExtra(IS_EDIT_NOTE, false);
    }

    @Override
    protected void onEditNote() {
        // Read-only notes never open the editor, whether from the toolbar or from the automatic
        // launch in onCreate.
        if (!mIsInfoNote) {
            super.onEditNote();
        }
    }

    @Override
    protected void onNext() {
        Intent intent = new Intent();
        intent.putExtra(SHOW_NOTE_RESULT, mNote);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected ToolbarButtonResources getToolbarButtonResources() {
        // GONE fills the slots that get no icon. Read-only notes get no edit button.
        // After a change, back becomes cancel and an OK button at index 4 returns the note.
        ToolbarButtonResources normalTbButtonSetup = new ToolbarButtonResources(R.drawable.btn_back_pressed,
                R.drawable.btn_tts_active, ToolbarButtonResources.GONE,
                mIsInfoNote ? ToolbarButtonResources.GONE : R.drawable.btn_edit_pressed,
                ToolbarButtonResources.GONE);

        ToolbarButtonResources editSetup = new ToolbarButtonResources(R.drawable.btn_cancel_pressed,
                R.drawable.btn_tts_active, ToolbarButtonResources.GONE,
                mIsInfoNote ? ToolbarButtonResources.GONE : R.drawable.btn_edit_pressed,
                R.drawable.btn_ok_pressed);

        return mHasChanges ? editSetup : normalTbButtonSetup;
    }

    @Override
    protected String getNote() {
        return mNote;
    }
}
