package com.melravel.handicalendar.shared.views.dragdrop;

/**
 * Small interface to refer to the view holding the {@link DragPage}
 * instances, such as {@link DragViewPager}. Use to interact with view
 * containing ViewPager
 * 
 */
public interface DragServer {
	/**
	 * Start drag with view at given position and size.
	 * 
	 * @param position
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public abstract void startDrag(int position, int x, int y, int width, int height);

	/**
	 * Positions here are the item identifiers passed from DragPage, not page numbers.
	 */
	public abstract void itemSelected(int position);

	public abstract void itemSecondClick(int position);

	/**
	 * Called when a dragged item is released over a folder.
	 */
	public abstract void itemDroppedInFolder(int position);
}
