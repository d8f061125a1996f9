/*
 * Hosts a single note for viewing and editing. fetchIncludedInfo loads the note from the DAO by
 * the id in the intent, or creates a blank one and marks it new. onCreate opens the editor at once
 * for a new note. onActivityResult then applies the outcome of the text editor, the save request
 * or the delete confirmation. mNote is shared by all these steps and by subclasses through the
 * protected accessors, and saveNote hands the stored note's id back to the calling activity.
 */
package com.melravel.handicalendar.sortable.notes;

import android.content.Intent;
import android.os.Bundle;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.util.StringsUtil;
import com.melravel.handicalendar.shared.views.MessageView;
import com.melravel.handicalendar.shared.views.notes.AbsNoteView;
import com.melravel.handicalendar.sortable.localsortable.gui.LocalSortableItemGuiUtil;
import com.melravel.handicalendar.sortable.notes.data.NoteLocalSortable;
import com.melravel.handicalendar.sortable.notes.dataitem.NoteDao;

public abstract class BaseNoteView extends AbsNoteView {
	/**
	 * Intent extra key; when true, the view treats the note as new and opens the editor straight
	 * away.
	 */
	public static final String NOTE_IS_NEW = "se.melravel.notes.NOTE_IS_NEW";
	private NoteLocalSortable mNote;
	private boolean mIsNewNote;
	/**
	 * Request codes kept apart from the inherited EDIT_NOTE_RESULT so onActivityResult can tell
	 * the three flows apart.
	 */
	private static final int SAVE_NOTE_RESULT = 1002;
	private static final int DELETE_NOTE_RESULT = 1003;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mIsNewNote is only ever set in fetchIncludedInfo; until that has run it stays false and
		// no editor is opened.
		if (mIsNewNote) {
			onEditNote();
		}
	}

	protected NoteLocalSortable getNoteDataItem() {
		return mNote;
	}

	protected void setNoteDataItem(NoteLocalSortable note) {
		mNote = note;
	}

	protected boolean isNewNote() {
		return mIsNewNote;
	}

	@Override
	protected void onActivityResult(final int requestCode,
									final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK skips every branch and closes the view.
		if (resultCode == RESULT_OK) {
			// Result of the text input used to edit the note
			if (requestCode == EDIT_NOTE_RESULT) {
				String noteText = data.getStringExtra("handiTextInputResult");
				// The name is taken from the text through getFirstLine, while the whole text
				// becomes the note body.
				mNote.setName(StringsUtil.getFirstLine(noteText));
				mNote.setNote(noteText);
				// Returning keeps the view open after an edit; the save and delete branches fall
				// through to finish().
				return;
			} else if (requestCode == SAVE_NOTE_RESULT) {
				saveNote(mNote);
			} else if (requestCode == DELETE_NOTE_RESULT) {
				// Deletion only flags the note and saves it; the entry is not removed from the
				// DAO.
				mNote.setDeleted(true);
				NoteDao.save(mNote);
			}
		}
		finish();
	}

	@Override
	protected void fetchIncludedInfo() {
		Intent intent = getIntent();

		if (intent.hasExtra("selected_data_item_id")) {
			String selectedDataId = intent
					.getStringExtra("selected_data_item_id");
			mNote = (NoteLocalSortable) NoteDao.get(selectedDataId);
		}

		// A missing or unknown id also makes the note new below, whatever this flag says.
		mIsNewNote = intent.getBooleanExtra(NOTE_IS_NEW, false);
		if (mNote == null) {
			mNote = new NoteLocalSortable();
			mIsNewNote = true;
		}
		// mNote is never null at this point; a note already flagged deleted shows the out-of-sync
		// message and closes the view.
		if (mNote != null && mNote.isDeleted()) {
			LocalSortableItemGuiUtil.displayOutOfSyncMessage(this);
			finish();
		}
	}

	@Override
	protected void updateCaption() {
		// While the note has unsaved changes the caption shows the save prompt instead of the
		// name.
		if (mNote.needsToBeSaved()) {
			getCaption().setTitle(getResources().getString(R.string.save_note));
		} else {
			getCaption().setTitle(mNote.getName());
		}
	}

	@Override
	protected String getNote() {
		return mNote.getNote();
	}

	@Override
	protected void onDelete() {
		final Intent intent = new Intent(this, MessageView.class);
		intent.putExtra("messageViewData", new MessageView.MessageViewData(
				getResources().getString(R.string.delete_note), null,
				MessageView.TOOLBAR_YES_NO));
		startActivityForResult(intent, DELETE_NOTE_RESULT);
	}

	/**
	 * Stores the note and returns its id to the caller as RESULT_OK; it does not finish, so each
	 * caller decides whether to close.
	 */
	protected void saveNote(NoteLocalSortable noteDataItem) {
		NoteDao.save(noteDataItem);
		Intent data = new Intent();
		data.putExtra("selected_data_item_id", noteDataItem.getId());
		setResult(RESULT_OK, data);
	}

}
