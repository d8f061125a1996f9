package com.melravel.handicalendar.shared.views.dragdrop;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewGroup containing a viewpager that makes sure that no swipes
 * interfere when drag is enabled.
 * 
 */
public class DragViewPager extends ViewGroup implements DragServer, ViewPager.OnPageChangeListener {
	private static final int INVALID_POINTER_ID = -1;
	/**
	 * Only events from the pointer that started the gesture move or end a drag.
	 */
	private int mPointerId = INVALID_POINTER_ID;
	/**
	 * Re-armed only in the middle of the view, so one edge touch flips at most one page.
	 */
	private boolean mPageChangeAllowed;
	private boolean mDragMode;
	private View mDragView;
	private HandiViewPager mViewPager;
	private DragViewListener mListener;
	private int mLastX;
	private int mLastY;
	private int mCurrentPageNbr;
	private Vibrator mVibrator;
	private HandiPagerAdapter mPagerAdapter;

	public DragViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new HandiViewPager(context, attrs);
		mViewPager.setOnPageChangeListener(this);
		addView(mViewPager);
		mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public void setAdapter(HandiPagerAdapter adapter) {
		mPagerAdapter = adapter;
		mViewPager.setAdapter(mPagerAdapter);
	}

	public interface DragViewListener {
		/**
		 * When an item is selected
		 */
		public void onItemSelected(int item);

		/**
		 * When an item is selected twice
		 */
		public void onItemSecondClick(int item);

		/**
		 * When an item has been dragged to a folder
		 */
		public void onItemDroppedInFolder(int item);

		/**
		 * When one page is changed
		 */
		public void onPageChange(int newPageNbr, int totalPageNbr);
	}

	/**
	 * Set listener in order to receive callbacks from pager operations
	 * 
	 * @see DragViewListener
	 * @param listener
	 */
	public void setListener(DragViewListener listener) {
		mListener = listener;
	}

	/**
	 * Update content of current view
	 */
	public void updateView() {
		getCurrentPage().updatePage();
	}

	/**
	 * Move selected item by a relative step in current view
	 * 
	 * @param step
	 */
	public void moveSelected(int step) {
		// The page returns the item to select afterwards; selectItem switches page if that item
		// lives elsewhere.
		selectItem(getCurrentPage().moveSelected(step));
	}

	/**
	 * Go to next page in pager
	 * 
	 * @see #gotoPrevPage()
	 */
	public void gotoNextPage() {
		// Wraps around, e.g. with 3 pages going next from page 2 gives page 0.
		int nextPage = mViewPager.getCurrentItem() + 1;
		if (nextPage >= mPagerAdapter.getCount()) {
			nextPage = 0;
		}
		mViewPager.setCurrentItem(nextPage, true);
		// The listener is told at once, before the scroll finishes.
		notifyPageChange(nextPage);
	}

	/**
	 * go to previous page in pager
	 * 
	 * @see #gotoNextPage()
	 */
	public void gotoPrevPage() {
		// Wraps from the first page to the last.
		int prevPage = mViewPager.getCurrentItem() - 1;
		if (prevPage < 0) {
			prevPage = mPagerAdapter.getCount() - 1;
		}
		mViewPager.setCurrentItem(prevPage, true);
		notifyPageChange(prevPage);
	}

	/**
	 * Get current page in pager
	 * 
	 * @return current page
	 * @see #setCurrentPage(int)
	 */
	public int getCurrentPageNbr() {
		return mViewPager.getCurrentItem();
	}

	/**
	 * Set current page
	 * 
	 * @param page
	 * @see #getCurrentPageNbr()
	 */
	public void setCurrentPage(int page) {
		// Out-of-range pages fall back to 0 rather than being clamped, e.g. with 4 pages a request
		// for 7 gives 0.
		if (page >= mPagerAdapter.getCount() || page < 0) {
			page = 0;
		}
		mViewPager.setCurrentItem(page, true);
		notifyPageChange(page);
	}

	/**
	 * Select the item identified by param, switching to its page if needed
	 * 
	 * @param item
	 */
	public void selectItem(int item) {
		int page = mPagerAdapter.getPageFor(item);
		if (page != mViewPager.getCurrentItem()) {
			mViewPager.setCurrentItem(page);
			notifyPageChange(page);
		}
		// Selection goes to the item's page through the adapter, which may not yet be the current
		// item while scrolling.
		mPagerAdapter.getPage(page).setSelected(item);
	}

	/**
	 * Unselect any selected item in current view
	 */
	public void unselectAll() {
		// -1 means no item is selected.
		getCurrentPage().setSelected(-1);
	}

	/**
	 * Call on activity start. Exits drag mode if in drag mode
	 */
	public void onStart() {
		// A drag left over from before the activity stopped counts as a drop on the current page.
		if (mDragMode) {
			quitDragMode();
		}
	}

	/**
	 * Get the total number of pages in view
	 * 
	 * @return
	 */
	public int getNbrOfPages() {
		return mPagerAdapter.getCount();
	}

	/**
	 * Updates all visible pages. Pages not visible will be updated when visible
	 * again.
	 */
	public void updateAll() {
		mViewPager.invalidate();
	}

	/**
	 * 
	 * Get reference to the viewPager in this class
	 */
	public ViewPager getViewPager() {
		return mViewPager;
	}

	/**
	 * The floating view is removed before the page's onDragDrop runs.
	 */
	private void quitDragMode() {
		mViewPager.setDragMode(false);
		mDragMode = false;
		mPointerId = INVALID_POINTER_ID;
		removeView(mDragView);
		getCurrentPage().onDragDrop();
	}

	@Override
	public void startDrag(int item, int x, int y, int width, int height) {
		// A 50 ms buzz marks the start of a drag.
		mVibrator.vibrate(50);
		mDragMode = true;

		mViewPager.setDragMode(true);

		// The previous drag view is offered for reuse; it is null on the first drag.
		mDragView = mPagerAdapter.getItem(item, mDragView);
		addView(mDragView);

		// Measured to at most the given size, then laid out centred on (x, y), e.g. width 100 at x
		// 300 spans 250 to 350.
		mDragView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
		width = width / 2;
		height = height / 2;
		mDragView.layout(x - width, y - height, x + width, y + height);
		// Drawn above the pager.
		mDragView.bringToFront();
		mDragView.setSelected(true);
	}

	@Override
	public void itemSelected(int item) {
		if (mListener != null) {
			mListener.onItemSelected(item);
		}
	}

	@Override
	public void itemSecondClick(int item) {
		if (mListener != null) {
			mListener.onItemSecondClick(item);
		}
	}

	@Override
	public void itemDroppedInFolder(int item) {
		if (mListener != null) {
			mListener.onItemDroppedInFolder(item);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The pager always fills this view; the drag view is placed by hand, not here.
		mViewPager.onLayout(changed, l, t, r, b);
		mViewPager.layout(0, 0, getWidth(), getHeight());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mViewPager.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Calls the pager's widened public onMeasure directly.
		mViewPager.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getActionMasked();
		final int pointerId = ev.getPointerId(ev.getActionIndex());

		if (action == MotionEvent.ACTION_DOWN) {
			// Each new gesture records its first pointer as the drag pointer.
			mPointerId = pointerId;
		}
		if (mDragMode && mPointerId == pointerId) {
			DragPage currentPage = getCurrentPage();

			// Lifting the drag pointer or a cancel ends the drag, and the rest of the gesture is
			// intercepted.
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP
					|| action == MotionEvent.ACTION_CANCEL) {
				quitDragMode();
				return true;
			} else {
				mLastX = (int) ev.getX();
				mLastY = (int) ev.getY();
				if (mPageChangeAllowed && (shouldGoToNextPage(mLastX) || shouldGoToPrevPage(mLastX))) {
					// Flips one page toward the edge being touched and disarms further flips.
					int offset = shouldGoToNextPage(mLastX) ? 1 : -1;
					mPageChangeAllowed = false;
					currentPage.onDragOut();
					mViewPager.setCurrentItem(mViewPager.getCurrentItem() + offset, true);
					// Skips moving the drag view for this event.
					return false;
				} else if (shouldEnablePageChange(mLastX)) {
					mPageChangeAllowed = true;
				}
				// The drag view keeps its size and is re-centred on the finger.
				int halfWidth = mDragView.getWidth() / 2, halfHeight = mDragView.getHeight() / 2;
				mDragView.layout(mLastX - halfWidth, mLastY - halfHeight, mLastX + halfWidth, mLastY + halfHeight);
				// Position passed to the page is relative to the pager.
				currentPage.onDrag(mLastX - mViewPager.getLeft(), mLastY - mViewPager.getTop());
			}
		} else
			return super.onInterceptTouchEvent(ev);
		return false;
	}

	private boolean shouldGoToNextPage(int x) {
		// Edge zone is 5% of the width, e.g. 800 px gives 40 px, so x above 760 flips forward
		// unless already on the last page.
		int offset = getWidth() / 20;
		return mViewPager.getCurrentItem() < getNbrOfPages() - 1 && x > (getWidth() - offset);
	}

	private boolean shouldGoToPrevPage(int x) {
		int offset = getWidth() / 20;
		return mViewPager.getCurrentItem() > 0 && x < offset;
	}

	private boolean shouldEnablePageChange(int x) {
		// Middle band between 20% and 80% of the width, e.g. 160 to 640 px of 800.
		int offset = getWidth() / 5;
		return x > offset && x < (getWidth() - offset);
	}

	private DragPage getCurrentPage() {
		return mPagerAdapter.getPage(mViewPager.getCurrentItem());
	}

	private void notifyPageChange(int page) {
		if (mListener != null) {
			mListener.onPageChange(page, mPagerAdapter.getCount());
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Runs once the pager starts settling on a page other than the last one recorded.
		if (state == ViewPager.SCROLL_STATE_SETTLING && mCurrentPageNbr != mViewPager.getCurrentItem()) {
			DragPage page = mPagerAdapter.getPage(mCurrentPageNbr);
			if (page != null) {
				page.onLeavePage();
			}
			// The recorded page is updated before the new page gets the drag position or is
			// refreshed.
			notifyPageChange(mCurrentPageNbr = mViewPager.getCurrentItem());
			if (mDragMode) {
				getCurrentPage().onDrag(mLastX, mLastY);
			} else {
				getCurrentPage().updatePage();
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

	}
}
