/*
 * Contract for paged list navigation by page number, with listeners told the page total once
 * counting completes.
 */
package com.melravel.handicalendar.shared.listinterfaces;

public interface HandiPagerModeInterface {
	public void removeOnPagesCountedCompletedListener(OnPagesCountedCompletedListener listener);
	public void registerOnPagesCountedCompletedListener(OnPagesCountedCompletedListener listener);
	public int getCurrentPage();
	public void gotoNextPage();
	public void gotoPreviousPage();
	public void gotoPage(int pageNbr);
	public int getNumberOfPages();
}
