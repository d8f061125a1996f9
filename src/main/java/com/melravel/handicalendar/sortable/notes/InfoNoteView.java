/*
 * Shows a note held in a NoteInfoDataWrapper. The note comes either from serialized NoteInfoData
 * in the intent or from the base lookup. On next, the wrapped info data is returned to the caller
 * instead of being saved to the DAO.
 */
package com.melravel.handicalendar.sortable.notes;

import android.content.Intent;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendarbase.info.data.NoteInfoData;
import com.melravel.handicalendar.shared.info.HandiInfoCreateData;
import com.melravel.handicalendar.shared.util.ToolbarButtonResources;
import com.melravel.handicalendar.sortable.notes.info.NoteInfoDataWrapper;

public class InfoNoteView extends BaseNoteView {

	@Override
	protected void fetchIncludedInfo() {
		Intent intent = getIntent();
		if (intent.hasExtra("se.melravel.info.notes.INFO_EXTRA")) {
			final NoteInfoData note = (NoteInfoData) intent
					.getSerializableExtra("se.melravel.info.notes.INFO_EXTRA");
			setNoteDataItem(new NoteInfoDataWrapper(note));
		} else {
			super.fetchIncludedInfo();
			// Wraps whatever the base loaded or created, so later casts to NoteInfoDataWrapper
			// hold in both branches.
			setNoteDataItem(new NoteInfoDataWrapper(getNoteDataItem()));
		}
	}

	@Override
	protected void onNext() {
		// The wrapper's info data is the result; saveNote is not called on this path.
		HandiInfoCreateData.setInfoDataAsResult(this,
				((NoteInfoDataWrapper) getNoteDataItem()).getInfoData());
		finish();
	}

	@Override
	protected ToolbarButtonResources getToolbarButtonResources() {
		return new ToolbarButtonResources(R.drawable.btn_back_pressed, R.drawable.btn_tts_active,
				ToolbarButtonResources.GONE, R.drawable.btn_edit_pressed, R.drawable.btn_ok_pressed);
	}

}
