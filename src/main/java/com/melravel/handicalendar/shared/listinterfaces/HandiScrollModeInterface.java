package com.melravel.handicalendar.shared.listinterfaces;

/**
 * Contract for lists that scroll, not page, to show a selected item.
 */
public interface HandiScrollModeInterface {
	/**
	 * Set the selection at an item and scroll window to item if needed.
	 */
	public void setSelectedAndScrollIfNeeded(int positionIndex);
}
