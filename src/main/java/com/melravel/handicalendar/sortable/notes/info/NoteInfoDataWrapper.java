/*
 * Converts between stored sortable notes and NoteInfoData. It copies a stored note's name, text
 * and id, or builds an id-less wrapper from info data, taking the note's first line as its name;
 * converting back uses only the note text.
 */
package com.melravel.handicalendar.sortable.notes.info;

import com.melravel.handicalendar.calendarbase.info.data.NoteInfoData;
import com.melravel.handicalendar.shared.util.StringsUtil;
import com.melravel.handicalendar.sortable.notes.data.NoteLocalSortable;

public class NoteInfoDataWrapper extends NoteLocalSortable {
	private static final long serialVersionUID = -238600850548427518L;

	public NoteInfoDataWrapper(NoteLocalSortable nls) {
		setName(nls.getName());
		setNote(nls.getNote());
		setId(nls.getId());
	}
	
	public NoteInfoDataWrapper(NoteInfoData infoData) {
	    this.setName(StringsUtil.getFirstLine(infoData.getNote()));
	    this.setNote(infoData.getNote());
	}
	
	public NoteInfoData getInfoData() {
	    return NoteInfoData.fromText(getNote());
	}
}
