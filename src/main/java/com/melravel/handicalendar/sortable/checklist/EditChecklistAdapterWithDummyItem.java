/*
 * Extends the checklist adapter with one extra trailing row. That row is backed by a blank
 * CheckItem that is never stored in the task list. add, insert and remove change the shared task
 * list and then notify observers so the rows redraw.
 */
package com.melravel.handicalendar.sortable.checklist;

import android.content.Context;

import com.melravel.handicalendar.sortable.checklist.views.CheckItem;

import java.util.List;

public class EditChecklistAdapterWithDummyItem extends EditChecklistAdapter {

	// Empty trailing item shown after the real tasks, used as the entry for adding a new one
	private CheckItem mItem = new CheckItem();
	
	public EditChecklistAdapterWithDummyItem(Context context, List<CheckItem> items) {
		super(context, items);
	}
	
	@Override
	public int getCount() {
		// With 3 tasks the count is 4, and position 3 returns the blank item.
		return super.getCount() + 1;
	}
	
	@Override
	public Object getItem(int position) {
		if(position < super.getCount()) {
			return super.getItem(position);
		} else {
			return mItem;
		}
	}
	
	@Override
	public boolean isEmpty() {
		// The blank row is always present, so the list never counts as empty.
		return false;
	}
	
	/**
	 * These edit the same list object the adapter was built with.
	 */
	public void add(CheckItem item) {
		getCheckItems().add(item);
		updateObservers();
	}
	
	public void insert(int pos, CheckItem item) {
		getCheckItems().add(pos, item);
		updateObservers();
	}
	
	public void remove(int pos) {
		getCheckItems().remove(pos);
		updateObservers();
	}

}
