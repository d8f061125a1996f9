/*
 * Contract for a list view that holds one selected item by position, takes an adapter and a
 * single-click listener, and can be locked and unlocked, with isLocked reporting the state.
 */
package com.melravel.handicalendar.shared.listinterfaces;

import com.melravel.handicalendar.shared.data.BaseAdapter;
import com.melravel.handicalendar.shared.other.OnSingleClickListener;

public interface HandiListInterface {
	public void setOnSingleClickListener(OnSingleClickListener listener);
	public boolean hasSelectedItem();
	public Object getSelectedItem();
	public void setAdapter(BaseAdapter adapter);
	public BaseAdapter getAdapter();
	public void setSelectedItem(int position);
	public void unSelectItems();
	public int getSelectedItemPosition();
	public void lock();
	public void unlock();
	public boolean isLocked();
}
