/*
 * Receives the total page count once a pager finishes counting.
 */
package com.melravel.handicalendar.shared.listinterfaces;

public interface OnPagesCountedCompletedListener {
	public void OnPagesCountedCompleted(int numberOfPages);
}
