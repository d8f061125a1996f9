/*
 * A sortable item of type "note" that adds a text body to the inherited name, and reports only
 * that text as its item-specific hash input.
 */
package com.melravel.handicalendar.sortable.notes.data;

import com.melravel.handicalendar.sortable.localsortable.LocalSortable;

public class NoteLocalSortable extends LocalSortable {
	private static final long serialVersionUID = -1109949922117686467L;
	public static final String NOTE_TYPE = "note";

	private String mNote;
	
	public NoteLocalSortable() {
		super();
		setType(NOTE_TYPE);
	}
	
	@Override
	public int getHashCodeForItemSpecificData() {
		// Only the note text feeds this hash; the name is handled by the base class.
		return createHashCode(mNote);
	}
	
	public String getNote() {
		return mNote;
	}
	
	public void setNote(String note) {
		mNote = note;
	}
}
