/*
 * Holds a voice note's sound and icon paths, each with its tracking id. The absolute setters and
 * getters convert through PathHandler, while the relative ones store and return the string as is,
 * so only the relative or URI form is kept. prepareForSave replaces both ids from the current
 * relative paths, and all four fields feed the item-specific hash.
 */
package com.melravel.handicalendar.sortable.voicenote.dataitem;

import com.melravel.handicalendar.common.path.PathHandler;
import com.melravel.handicalendar.common.storage.StorageFileUtil;
import com.melravel.handicalendar.sortable.localsortable.LocalSortable;

public class VoiceNoteLocalSortable extends LocalSortable {

	public static final String VOICE_NOTE_TYPE = "voicenote";
	private static final long serialVersionUID = 6327604213190473379L;
	private String mSoundRelativePath;
	private String mIconRelativePath;
	private String mIconId;
	private String mSoundId;

	/**
	 * The type is fixed at construction, matching the type the DAO is created with.
	 */
	public VoiceNoteLocalSortable() {
		super();
		setType(VOICE_NOTE_TYPE);
	}

	public String getAbsoluteSoundPath() {
		return PathHandler.relativeOrUriToAbsolute(mSoundRelativePath);
	}

	public String getRelativeSoundPath() {
		return mSoundRelativePath;
	}

	public String getAbsoluteIconPath() {
		return PathHandler.relativeOrUriToAbsolute(mIconRelativePath);
	}

	public String getRelativeIconPath() {
		return mIconRelativePath;
	}

	/**
	 * Converts before storing, so a later getRelativeSoundPath returns the converted value, not
	 * the argument.
	 */
	public void setAbsoluteSoundPath(String absoluteSoundPath) {
		mSoundRelativePath = PathHandler.absoluteToRelativeOrUri(absoluteSoundPath);
	}

	public void setRelativeSoundPath(String relativeSoundPath) {
		this.mSoundRelativePath = relativeSoundPath;
	}

	public void setAbsoluteIconPath(String absoluteIconPath) {
		mIconRelativePath = PathHandler.absoluteToRelativeOrUri(absoluteIconPath);
	}

	public void setRelativeIconPath(String relativeIconPath) {
		this.mIconRelativePath = relativeIconPath;
	}

	public String getIconId() {
		return mIconId;
	}

	public void setIconId(String iconId) {
		this.mIconId = iconId;
	}

	public String getSoundId() {
		return mSoundId;
	}

	public void setSoundId(String soundId) {
		this.mSoundId = soundId;
	}

	@Override
	public int getHashCodeForItemSpecificData() {
		// Covers all four fields, so changing any path or id changes the value.
		return createHashCode(mSoundRelativePath, mSoundId, mIconRelativePath,
				mIconId);
	}

	@Override
	public void prepareForSave() {
		super.prepareForSave();
		// Runs after the superclass step and overwrites any id set earlier, such as one read from
		// JSON, with the value tracked for the current path.
		mIconId = StorageFileUtil.trackFile(mIconRelativePath);
		mSoundId = StorageFileUtil.trackFile(mSoundRelativePath);
	}
}
