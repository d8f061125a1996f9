/*
 * Lists the stored notes through NoteItemAdapter. In normal mode the custom action opens NoteView
 * for a new note, and picking an item opens that note in NoteView. When started with the shortcut
 * action, picking an item returns its id to the caller and closes.
 */
package com.melravel.handicalendar.sortable.notes;

import android.content.Intent;
import android.os.Bundle;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.sortable.localsortable.LocalSortable;
import com.melravel.handicalendar.sortable.localsortable.LocalSortableGroup;
import com.melravel.handicalendar.sortable.localsortable.gui.AbsLocalSortableItemList;
import com.melravel.handicalendar.sortable.localsortable.gui.LocalSortableItemList;
import com.melravel.handicalendar.sortable.notes.data.NoteItemAdapter;

public class NotesListView extends LocalSortableItemList {
	/**
	 * One request code serves both new and existing notes.
	 */
	private static final int EDIT_NOTE = 8467;
	private boolean mIsShortcutList;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before init so the mode is known when the toolbar is configured in onStart.
		mIsShortcutList = isShortCutListState(getIntent());
		init(new NoteItemAdapter(this), R.string.notes, R.drawable.notes, false);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (!mIsShortcutList) {
			// The new-note button is only offered outside shortcut mode.
			confSetCustomToolbarAction(R.drawable.tb_btn_edit_new);
		}
		// Always uses the first constant declared in ListType.
		confSetListType(AbsLocalSortableItemList.ListType.values()[0]);
	}

	@Override
	protected void onCustomAction(LocalSortableGroup group) {
		Intent intent = new Intent(this, NoteView.class);

		// With no group, no group id extra is sent.
		if (group != null) {
			intent.putExtra("opened_data_item_group_id", group.getId());
		}
		intent.putExtra("se.melravel.notes.SHOW_CAPTION", getResources().getString(R.string.save_note));
		// Setting NOTE_IS_NEW makes BaseNoteView open the editor as soon as it is created.
		intent.putExtra(NoteView.NOTE_IS_NEW, true);
		startActivityForResult(intent, EDIT_NOTE);
	}

	@Override
	protected void onNextOk(LocalSortable item) {
		if (!mIsShortcutList) {
			Intent intent = new Intent(this, NoteView.class);
			intent.putExtra("selected_data_item_id", item.getId());
			intent.putExtra("se.melravel.notes.SHOW_CAPTION", item.getName());
			startActivityForResult(intent, EDIT_NOTE);
		} else {
			// In shortcut mode the item's id goes back to the caller, with no note view opened.
			Intent data = new Intent();
			data.putExtra("selected_data_item_id", item.getId());
			setResult(RESULT_OK, data);
			finish();
		}
	}

	private static boolean isShortCutListState(Intent intent) {
		// The null check makes an intent with no action count as normal mode.
		return intent.getAction() != null && intent.getAction().equals("se.melravel.info.notes.SHORTCUT_NOTE_LIST");
	}


}
