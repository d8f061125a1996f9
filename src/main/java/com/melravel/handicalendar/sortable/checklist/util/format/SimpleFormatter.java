/*
 * Converts between raw and formatted text by putting a slash before every line break and removing
 * it again; "a\nb" becomes "a/\nb".
 */
package com.melravel.handicalendar.sortable.checklist.util.format;

import com.melravel.handicalendar.shared.util.Formatter;

public class SimpleFormatter extends Formatter {
	@Override
	public String getRawToFormated(String rawTodoText) {
		return rawTodoText.replace("\n", "/\n");
	}

	@Override
	public String getFormatedToRaw(String formatedTodoText) {
		return formatedTodoText.replace("/\n", "\n");
	}

}
