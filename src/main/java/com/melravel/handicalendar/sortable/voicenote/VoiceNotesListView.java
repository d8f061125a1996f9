/*
 * Lists voice notes and routes its two actions. The custom toolbar button opens NewVoiceNoteView,
 * passing the group id when a group is open, and confirming an item opens PlayVoiceNoteView with
 * that item's id, expecting a result under REQUEST_CODE_NEXT_OK_ACTION.
 */
package com.melravel.handicalendar.sortable.voicenote;

import android.content.Intent;
import android.os.Bundle;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.sortable.localsortable.LocalSortable;
import com.melravel.handicalendar.sortable.localsortable.LocalSortableGroup;
import com.melravel.handicalendar.sortable.voicenote.util.ToolbarMediaPlayer;

/**
 * Lists voice notes.
 */
public class VoiceNotesListView extends AbsVoiceNotesListView implements
		ToolbarMediaPlayer.OnToolbarMediaEndListener {
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		confSetCustomToolbarAction(R.drawable.tb_btn_edit_new);
	}

	@Override
	protected void onCustomAction(LocalSortableGroup sortableGroup) {
		Intent newVoiceNoteIntent = new Intent(this,
				NewVoiceNoteView.class);
		// Without a group, no group id extra is sent.
		if (sortableGroup != null) {
			newVoiceNoteIntent.putExtra(
					"opened_data_item_group_id",
					sortableGroup.getId());
		}
		startActivity(newVoiceNoteIntent);
	}

	@Override
	protected void onNextOk(LocalSortable localsortable) {
		Intent intent = new Intent(this, PlayVoiceNoteView.class);
		intent.putExtra("selected_data_item_id",
				localsortable.getId());
		startActivityForResult(intent, REQUEST_CODE_NEXT_OK_ACTION);
	}
}
