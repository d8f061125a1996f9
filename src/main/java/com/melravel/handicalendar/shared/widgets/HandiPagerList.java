/*
 * Shows the adapter's items one page at a time. The page height is split into as many fixed-height
 * rows as fit the height of a sample first item, and only the current page's items are placed.
 * Sizing is computed in onMeasure, and again when the adapter reports a change through the
 * registered observer. onLayout then fills the row slots in mViews, reusing row views per view
 * type from mAvailableViews. A press selects a row and a release inside it reports a single click.
 * Page moves wrap around and clear the selection, and listeners hear only when the page or page
 * count changes.
 */
package com.melravel.handicalendar.shared.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.data.BaseAdapter;
import com.melravel.handicalendar.shared.listinterfaces.HandiListInterface;
import com.melravel.handicalendar.shared.listinterfaces.HandiPagerModeInterface;
import com.melravel.handicalendar.shared.listinterfaces.OnPagesCountedCompletedListener;
import com.melravel.handicalendar.shared.other.OnSingleClickListener;
import com.melravel.handicalendar.shared.util.HLog;
import com.melravel.handicalendar.shared.util.HandiAssert;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class HandiPagerList extends BaseListLayout implements HandiListInterface, HandiPagerModeInterface, View.OnTouchListener {
    /**
     * The sample item's height is capped at a seventh of the page height, so a page gets at least
     * this many rows when the item fits that cap.
     */
    private final static int MIN_AMOUNT_OF_ITEMS_PER_PAGE = 7;
    /**
     * Pixels reserved around the rows: a quarter of it on each side and half above the first row.
     */
    private final static int MIN_TOTAL_MARGIN = 20;

    /**
     * Vertical space left after all rows and dividers, kept at MIN_TOTAL_MARGIN or more by
     * shrinking mItemHeight.
     */
    private int mExtraSize;
    /**
     * Zero-based page index.
     */
    private int mCurrentPage;
    /**
     * Zero until a measure pass with a non-empty adapter; several methods treat zero as "size not
     * known yet".
     */
    private int mItemsPerPage;
    private int mItemHeight;
    private BaseAdapter mAdapter;
    /**
     * One slot per row on a page, holding the view shown there and its view type. The array grows
     * but never shrinks.
     */
    private ViewHolder[] mViews;
    /**
     * Spare row views, one stack per adapter view type, indexed by the type number.
     */
    private List<Stack<View>> mAvailableViews;
    private DataSetObserver mObserver;
    private OnSingleClickListener mListener;
    private List<OnPagesCountedCompletedListener> mOnPagesCountedListeners;
    /**
     * Last values sent to page-count listeners, kept so repeats are not sent again.
     */
    private int mLastNotifiedPageCount;
    private int mLastNotifiedPageNr;
    /**
     * Set when a selection arrives before sizes are known, so the next layout pass can move to the
     * selected page.
     */
    private boolean mGotoSelectedItemNextLayoutPass;
    private boolean mIsLocked;

    public HandiPagerList(Context context) {
        super(context);
        mOnPagesCountedListeners = new ArrayList<OnPagesCountedCompletedListener>();
        mCurrentPage = 0;
        setupObserver();
    }

    public HandiPagerList(Context context, AttributeSet attrs) {
        super(context, attrs);
        mOnPagesCountedListeners = new ArrayList<OnPagesCountedCompletedListener>();
        setupObserver();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // A deferred selection is resolved here once the row count is known.
        if (mItemsPerPage > 0 && mGotoSelectedItemNextLayoutPass) {
            mCurrentPage = getPageForPosition(mAdapter.getSelectedPosition());
            mGotoSelectedItemNextLayoutPass = false;
        }
        notifyPagerCountedListeners();
        // Example: page 2 with 7 rows per page and 15 items covers positions 14 up to 15, so only
        // item 14 is shown.
        int firstItemPositionOnPage = mCurrentPage * mItemsPerPage;
        int lastItemPositionOnPage = Math.min(firstItemPositionOnPage + mItemsPerPage, mAdapter.getCount());

        int viewsIndex = 0;
        for (int i = firstItemPositionOnPage; i < lastItemPositionOnPage; i++, viewsIndex++) {
            int newType = mAdapter.getItemViewType(i);
            boolean isNew = false;
            View prev = mViews[viewsIndex].getView();
            // When a slot's view type changes, its old view is pushed onto the pool of the old
            // type and detached. A view is therefore never reused for an item of another type.
            if (newType != mViews[viewsIndex].getType()) {
                isNew = true;
                if (mViews[viewsIndex].getView() != null) {
                    mAvailableViews.get(mViews[viewsIndex].getType())
                                   .push(mViews[viewsIndex].getView());
                    removeView(mViews[viewsIndex].getView());
                }
                prev = null;
            }
            // Uses a pooled view of the right type as the convertView when one exists; otherwise
            // the adapter creates a new one.
            if (prev == null) {
                if (!mAvailableViews.get(newType).isEmpty()) {
                    prev = mAvailableViews.get(newType).pop();
                }
            }
            
            View item = mAdapter.getView(i, prev, null);
            // Slots hidden on an earlier, shorter page are made visible again here.
            item.setVisibility(View.VISIBLE);
            mViews[viewsIndex].setType(newType);
            mViews[viewsIndex].setView(item);
            // Only a view that replaced the slot's old one is attached; a slot keeping its type
            // already has its view attached.
            if (isNew) {
                addView(item);
            }
            // Each row is mItemHeight tall and sits 5 px in from both sides. Row k starts at 10 +
            // k × (mItemHeight + DIVIDER_HEIGHT_PX), leaving a divider gap between rows.
            item.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth()-(MIN_TOTAL_MARGIN/2), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mItemHeight, MeasureSpec.EXACTLY));
            item.layout(MIN_TOTAL_MARGIN/4, (MIN_TOTAL_MARGIN/2)+(viewsIndex * item.getMeasuredHeight())+(viewsIndex*DIVIDER_HEIGHT_PX), getMeasuredWidth()-MIN_TOTAL_MARGIN/4, (MIN_TOTAL_MARGIN/2)+((viewsIndex * item.getMeasuredHeight()))+(item.getMeasuredHeight())+(viewsIndex*DIVIDER_HEIGHT_PX));
            // Disabled items get no touch listener, so they cannot be selected or clicked here.
            if (mAdapter.isEnabled(i)) {
                item.setOnTouchListener(this);
            } else {
                item.setOnTouchListener(null);
            }
        }

        // Slots past the last item of this page, such as on a short last page, are hidden rather
        // than removed so they can be filled again later.
        viewsIndex =  lastItemPositionOnPage-firstItemPositionOnPage;
        if (mViews != null) {
            for (int i = viewsIndex; i < mViews.length; i++) {
                if (mViews[i].getView() != null) {
                    mViews[i].getView()
                             .setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Recomputes rows per page for the new size before onLayout uses it.
        calculateSizeAndPages();
    }

    @Override
    public void setAdapter(BaseAdapter adapter) {
        mAdapter = adapter;
        // Only logged; with no view types, no pool stacks are created below.
        if (adapter.getViewTypeCount() <= 0) {
            HLog.e("HandiPagerList: getViewTypeCount needs to be larger than zero.");
        }
        // Replaces all pools with one empty stack per view type; views already in slots are not
        // moved into them.
        mAvailableViews = new ArrayList<Stack<View>>(mAdapter.getViewTypeCount());
        for (int i = 0; i < mAdapter.getViewTypeCount(); i++) {
            mAvailableViews.add(new Stack<View>());
        }
        // Later data changes reach dataSetChanged through this observer.
        mAdapter.registerDataSetObserver(mObserver);
    }

    @Override
    public void gotoPreviousPage() {
        // Wraps around: stepping back from page 0 goes to the last page.
        mCurrentPage--;
        if (mCurrentPage < 0) {
            mCurrentPage = (getNumberOfPages() - 1);
        }
        notifyPagerCountedListeners();
        requestLayout();
        // Any selection is cleared after each page change.
        unSelectItems();
    }
    
    @Override
    public void gotoNextPage() {
        // Wraps around from the last page to page 0.
        mCurrentPage++;
        if (mCurrentPage >= getNumberOfPages()) {
            mCurrentPage = 0;
        }
        notifyPagerCountedListeners();
        requestLayout();
        unSelectItems();
    }

    @Override
    public void gotoPage(int page) {
        // The page must be below the page count; negative values are not checked here.
        HandiAssert.isTrue(getNumberOfPages() > page);

        mCurrentPage = page;
        notifyPagerCountedListeners();
        requestLayout();
        unSelectItems();
    }

    @Override
    public int getNumberOfPages() {
        // With no known row count the list counts as one page.
        if (mItemsPerPage == 0) {
            return 1;
        }
        else {
            // Ceiling division: 15 items at 7 per page give 2 + 1 = 3 pages, and 14 items give
            // exactly 2.
            return mAdapter.getCount() / mItemsPerPage + (mAdapter.getCount() % mItemsPerPage > 0 ? 1 : 0);
        }
    }

    @Override
    public int getCurrentPage() {
        return mCurrentPage;
    }

    @Override
    public void setSelectedItem(int position) {
        mAdapter.selectItem(position);
        // Before the first sizing the page cannot be worked out, so the jump waits for onLayout.
        if (mItemsPerPage == 0) {
            mGotoSelectedItemNextLayoutPass = true;
        }
        else {
            mCurrentPage = getPageForPosition(position);
        }
        requestLayout();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches are ignored while locked, yet true is still returned so the event is always
        // consumed.
        if (!isLocked()) {
	        if (event.getAction() == MotionEvent.ACTION_DOWN) {
	            // The row's adapter position is read from its tag. An out-of-range value clears
	            // the selection instead of selecting.
	            int pos = (Integer) v.getTag(R.id.tag_view_position_in_adapter);
	            if (pos > -1 && pos < mAdapter.getCount()) {
	                mAdapter.selectItem(pos);
	            }
	            else {
	                mAdapter.selectItem(-1);
	            }
	        }
	        else if (event.getAction() == MotionEvent.ACTION_UP) {
	            // A click counts only if the finger lifts inside the row's visible screen area.
	            // Lifting elsewhere keeps the press-time selection but reports no click.
	            Rect r = new Rect();
	            v.getGlobalVisibleRect(r);
	            if (r.contains((int) event.getRawX(), (int) event.getRawY())) {
                    if (mListener != null) {
                        int position = mAdapter.getSelectedPosition();
                        if (position > -1 && position < mAdapter.getCount()) {
                            // The view's id is passed as the row id.
                            mListener.onSingleClick(v, v.getId(), position);
                        }
                    }
	            }
	        }
        }
        return true;
    }

    @Override
    public void registerOnPagesCountedCompletedListener(OnPagesCountedCompletedListener listener) {
        mOnPagesCountedListeners.add(listener);
    }

    @Override
    public void removeOnPagesCountedCompletedListener(OnPagesCountedCompletedListener listener) {
        mOnPagesCountedListeners.remove(listener);
    }

    @Override
    public boolean hasSelectedItem() {
        return mAdapter.hasSelectedItem();
    }

    @Override
    public Object getSelectedItem() {
        HandiAssert.isTrue(mAdapter.hasSelectedItem(), "HandiPagerListLayout: Trying to get selected item but no item is selected");
        return mAdapter.getSelectedItem();
    }

    @Override
    public BaseAdapter getAdapter() {
        return mAdapter;
    }
    
    @Override
    public int getSelectedItemPosition() {
        return mAdapter.getSelectedPosition();
    }

    @Override
    public void unSelectItems() {
        mAdapter.selectItem(-1);
    }

    @Override
    public void setOnSingleClickListener(OnSingleClickListener listener) {
        // Told by onTouch when a row is clicked.
        mListener = listener;
    }

    /**
     * Runs from the observer after the adapter changes.
     */
    private void dataSetChanged() {
        // make sure we have the correct size parameters.
        calculateSizeAndPages();
        // Keeps the page in range when items are removed. For example, page index 2 of 3 drops to
        // 1 when only 2 pages remain.
        if (mCurrentPage >= getNumberOfPages()) {
            mCurrentPage = getNumberOfPages() - 1;
        }
        notifyPagerCountedListeners();
        requestLayout();
    }

    /**
     * Reads mAdapter, so setAdapter must run before the first measure or data change. A zero width
     * or an empty adapter sets the row count to 0.
     */
    private void calculateSizeAndPages() {
        if (getMeasuredWidth() > 0 && !mAdapter.isEmpty()) {
            // Item 0's height decides the height of every row. It is measured with unbounded width
            // and at most a seventh of the page height.
            View sampleView = mAdapter.getView(0, null, null);
            sampleView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight() / MIN_AMOUNT_OF_ITEMS_PER_PAGE, MeasureSpec.AT_MOST));
            
            // Example: a 700 px page and a 90 px sample give 700 / 90 = 7 rows.
            mItemsPerPage = getMeasuredHeight() / sampleView.getMeasuredHeight();
            // The slot array only grows, and it copies existing holders so their attached views
            // are kept.
            if (mViews == null || mViews.length < mItemsPerPage) {
                ViewHolder[] oldViews = mViews;
                mViews = new ViewHolder[mItemsPerPage];

                for (int i = 0; i < mViews.length; i++) {
                    mViews[i] = (oldViews != null && i < oldViews.length) ? oldViews[i] : new ViewHolder();
                }
            }
            mItemHeight = sampleView.getMeasuredHeight();
            // Height left after the rows and the dividers between them, one fewer divider than
            // rows. With 700 px and 7 rows of 90 px this is 70 − 6 × DIVIDER_HEIGHT_PX.
            mExtraSize = getMeasuredHeight() - (mItemsPerPage * mItemHeight)-mItemsPerPage*DIVIDER_HEIGHT_PX+DIVIDER_HEIGHT_PX;
            
            // If less than MIN_TOTAL_MARGIN is left, each row gives up an equal share of the
            // shortfall. For example, 6 px left over with 7 rows cuts each row by 14 / 7 = 2 px.
            if (mExtraSize < MIN_TOTAL_MARGIN) {
                mItemHeight = mItemHeight-(MIN_TOTAL_MARGIN - mExtraSize)/mItemsPerPage;
                mExtraSize = MIN_TOTAL_MARGIN;
            }
        }
        else {
            mItemsPerPage = 0;
        }
    }

    private int getPageForPosition(int position) {
        // Page index by integer division of the adapter's selected position, e.g. position 15 at 7
        // per page is page 2. Both callers select the item in the adapter first.
        return mAdapter.getSelectedPosition() / mItemsPerPage;
    }

    private void notifyPagerCountedListeners() {
        // Fires only when the page index or page count changed since the last notification;
        // listeners receive only the page count.
        if (mLastNotifiedPageNr != mCurrentPage || mLastNotifiedPageCount != getNumberOfPages()) {
            mLastNotifiedPageNr = mCurrentPage;
            mLastNotifiedPageCount = getNumberOfPages();
            for (OnPagesCountedCompletedListener listener : mOnPagesCountedListeners) {
                listener.OnPagesCountedCompleted(getNumberOfPages());
            }
        }
    }

    private void setupObserver() {
        mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                dataSetChanged();
            }

            @Override
            public void onInvalidated() {
                // The adapter must report changes through onChanged; invalidation fails an
                // assertion.
                HandiAssert.isTrue(false, "HandiPagerListLayout: Do not use observer.onInvalidated().");
            }
        };
    }

    private class ViewHolder {
        /**
         * -1 never matches a pool index, so an empty slot always counts as a type change on first
         * use.
         */
        private int mType = -1;
        private View mView;

        public ViewHolder() {
        }

        public int getType() {
            return mType;
        }

        public View getView() {
            return mView;
        }

        public void setType(int type) {
            mType = type;
        }

        public void setView(View view) {
            mView = view;
        }
    }

    public int getItemsPerPage() {
        return mItemsPerPage;
    }

    @Override
    public void lock() {
        // While locked, onTouch ignores touches; paging calls still work.
        mIsLocked = true;
    }

    @Override
    public void unlock() {
        mIsLocked = false;
    }
    
    @Override
	public boolean isLocked() {
		return mIsLocked;
	}
}
