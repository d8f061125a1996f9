/*
 * Builds SortableItem records for both items and groups, which differ only by their group flag,
 * and reads back their raw data string.
 */
package com.melravel.handicalendar.sortable.localsortable;

import com.melravel.handicalendar.sortable.localsortable.factory.LocalSortableItemFactory;

public class CommonSortableItemFactory implements LocalSortableItemFactory {
	@Override
	public LocalSortable createItem(String data) {
		return new SortableItem(false, data);
	}
	
	@Override
	public LocalSortable createGroup(String data) {
		return new SortableItem(true,data);
	}

	@Override
	public String createJsonForDataField(LocalSortable item) {
		// Any LocalSortable other than a SortableItem fails here with a ClassCastException.
		SortableItem sortableItem = (SortableItem) item;
		return sortableItem.getData();
	}
}
