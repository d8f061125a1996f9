package com.melravel.handicalendar.shared.other;

import android.view.View;

/**
 * Listener for single clicks on list items.
 */
public interface OnSingleClickListener {
	/**
	 * Receives the clicked view, the item's sid and its result id.
	 */
	public abstract void onSingleClick(View v, long sid, int resultId);
}
