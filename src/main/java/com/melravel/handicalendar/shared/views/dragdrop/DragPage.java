package com.melravel.handicalendar.shared.views.dragdrop;

import android.content.Context;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * Super class for pages used in {@link DragViewPager} Class contains callback
 * methods when item are dragged and references to its owner
 * 
 */
public abstract class DragPage extends ViewGroup {
	/**
	 * Held weakly so a page never keeps its server alive; all forwarding calls become no-ops once
	 * it is collected.
	 */
	private WeakReference<DragServer> mServer;

	public DragPage(Context context) {
		super(context);
	}

	/**
	 * Until this is called, startDrag and the item callbacks do nothing.
	 */
	public void setServer(DragServer server) {
		mServer = new WeakReference<DragServer>(server);
	}

	/**
	 * Method invoked while an item is dragged over this page
	 * 
	 * @param x
	 * @param y
	 */
	public abstract void onDrag(int x, int y);

	/**
	 * Method invoked when drag and drop action performed
	 */
	public abstract void onDragDrop();

	/**
	 * Method invoked when user leaves this page
	 */
	public abstract void onLeavePage();

	/**
	 * Callback method invoked when user has dragged out of this page
	 */
	public abstract void onDragOut();

	/**
	 * Method invoked when page is remounted or a repaint of the contents of
	 * page needed
	 */
	public abstract void updatePage();

	/**
	 * Start drag action
	 * 
	 * @param item
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public void startDrag(int item, int x, int y, int width, int height) {
		// Forwards to the server, which creates and positions the floating drag view.
		if (isValidServer()) {
			mServer.get().startDrag(item, x, y, width, height);
		}
	}

	/**
	 * Set the item identified by parameter as selected
	 * 
	 * @param item
	 */
	public abstract void setSelected(int item);

	/**
	 * Move the selected item by a relative step, e.g. -1 or 1
	 * 
	 * @param step relative step.
	 * @return the item to select afterwards
	 */
	public abstract int moveSelected(int step);

	/**
	 * Invoked when an item is selected
	 */
	public void itemSelected(int item) {
		if (isValidServer()) {
			mServer.get().itemSelected(item);
		}
	}

	/**
	 * Invoked when an item is clicked twice
	 */
	public void itemSecondClick(int item) {
		if (isValidServer()) {
			mServer.get().itemSecondClick(item);
		}
	}

	/**
	 * Invoked when an item has been dropped on a folder
	 */
	public void itemDroppedInFolder(int item) {
		if (isValidServer()) {
			mServer.get().itemDroppedInFolder(item);
		}
	}

	/**
	 * Covers both a server never set and one already collected.
	 */
	private boolean isValidServer() {
		return mServer != null && mServer.get() != null;
	}
}
