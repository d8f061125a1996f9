package com.melravel.handicalendar.shared.views.dragdrop;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Adapter for the {@link DragViewPager}
 * 
 */
public abstract class HandiPagerAdapter extends PagerAdapter {

	@Override
	public int getCount() {
		// Page count comes from the subclass.
		return getPageCount();
	}

	/**
	 * Returns the number of pages in this pager
	 * 
	 * @return
	 */
	protected abstract int getPageCount();

	/**
	 * Use to notify adapter that page has been removed
	 * 
	 * @param page
	 */
	protected abstract void destroyPage(int page);

	/**
	 * Create the view for the given page
	 * 
	 * @param page
	 */
	protected abstract View createPage(int page);

	/**
	 * 
	 * Get the specified item from the page it belongs to
	 * 
	 * @param item
	 * @param view recycle view, can be null if no recycled view is available
	 * @return
	 */
	public abstract View getItem(int item, View view);

	/**
	 * 
	 * @param item
	 * @return the page that this item resides on
	 */
	public abstract int getPageFor(int item);

	/**
	 * Get the page at requested position
	 * 
	 * @param position
	 * @return requested page
	 */
	public abstract DragPage getPage(int position);

	@Override
	public void restoreState(Parcelable state, ClassLoader l) {

	}

	@Override
	public void startUpdate(ViewGroup container) {
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page views themselves are the keys returned by instantiateItem.
		return view == object;
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void finishUpdate(ViewGroup container) {
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view leaves the container before the subclass is told the page is gone.
		container.removeView((View) object);
		destroyPage(position);
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		View view = createPage(position);
		// A reused page still attached elsewhere is detached first, since a view can have only one
		// parent; that parent must be a ViewPager or the cast fails.
		if (view.getParent() != null) {
			((ViewPager) view.getParent()).removeView(view);
		}
		collection.addView(view);
		return view;
	}
}
