/*
 * Default note view, where both the next action and the toolbar depend on whether the note has
 * unsaved changes: save and close, or open the editor.
 */
package com.melravel.handicalendar.sortable.notes;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.util.ToolbarButtonResources;

public class NoteView extends BaseNoteView {
	@Override
	protected void onNext() {
		if (getNoteDataItem().needsToBeSaved()) {
			// saveNote only sets the result, so the view must be closed here.
			saveNote(getNoteDataItem());
			finish();
		} else {
			onEditNote();
		}
	}

	@Override
	protected ToolbarButtonResources getToolbarButtonResources() {
		final ToolbarButtonResources saveToolbarButtonResources = new ToolbarButtonResources(
				R.drawable.btn_back_pressed, R.drawable.btn_tts_active, ToolbarButtonResources.GONE,
				ToolbarButtonResources.GONE, R.drawable.btn_ok_pressed);
		// With unsaved changes only the OK button is shown; otherwise delete and edit replace it.
		if (getNoteDataItem().needsToBeSaved()) {
			return saveToolbarButtonResources;
		} else {
			return new ToolbarButtonResources(R.drawable.btn_back_pressed, R.drawable.btn_tts_active,
					R.drawable.btn_delete_pressed, ToolbarButtonResources.GONE, R.drawable.btn_edit_pressed);
		}
	}
}
