/*
 * Hosts one child list layout that fills its whole area and forwards the shared list calls to
 * whichever child is current. The child is either a paging layout (HandiPagerList) or a scrolling
 * one (HandiScrollList), chosen from the scrolling preference. The adapter and click routing are
 * kept here so they can be given to a new child when refresh switches mode. Page-count callbacks
 * from a pager child come back through OnPagesCountedCompleted and go on to this view's own
 * listeners; in scroll mode those listeners are sent 0 instead. Page-only calls assume pager mode
 * and cast the child to match.
 */
package com.melravel.handicalendar.shared.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.data.BaseAdapter;
import com.melravel.handicalendar.shared.listinterfaces.HandiListInterface;
import com.melravel.handicalendar.shared.listinterfaces.HandiPagerModeInterface;
import com.melravel.handicalendar.shared.listinterfaces.HandiScrollModeInterface;
import com.melravel.handicalendar.shared.listinterfaces.OnPagesCountedCompletedListener;
import com.melravel.handicalendar.shared.other.OnSingleClickListener;
import com.melravel.handicalendar.shared.util.HandiAssert;
import com.melravel.handicalendar.shared.util.HandiPreferences;

import java.util.ArrayList;
import java.util.List;

public class HandiList extends ViewGroup implements HandiListInterface, HandiPagerModeInterface, HandiScrollModeInterface, OnSingleClickListener, OnPagesCountedCompletedListener {

    private final Context mContext;
    /**
     * The current child. Only addListLayout replaces it, and it builds the class from
     * mIsPagerMode, so the casts elsewhere match the flag.
     */
    private BaseListLayout mListLayout;
    private List<OnPagesCountedCompletedListener> mPagesCountedListeners;
    /**
     * True when the scrolling preference is off. That preference defaults to false, so the list
     * pages unless scrolling is enabled.
     */
    private boolean mIsPagerMode;
    private HandiPreferences mPrefs;
    private BaseAdapter mAdapter;
    private OnSingleClickListener mSingleClickListener;

    public HandiList(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mPrefs = new HandiPreferences(mContext);
        mPagesCountedListeners = new ArrayList<OnPagesCountedCompletedListener>();
        mIsPagerMode = !mPrefs.getBoolean(R.string.setting_enable_scrolling, false);
        addListLayout();
    }
    
    /**
     * Re-reads the preference and rebuilds the child only when the mode really changed. With an
     * unchanged setting the current child and its state stay in place.
     */
    public void refresh() {
        boolean pagerMode = !mPrefs.getBoolean(R.string.setting_enable_scrolling, false);
        if (pagerMode != mIsPagerMode) {
            mIsPagerMode = pagerMode;
            addListLayout();
        }
    }

    public boolean isPagerMode() {
        return mIsPagerMode;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The single child always gets this view's full measured box, whatever bounds are passed
        // in.
        mListLayout.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Forces the child to exactly this view's size, so a pager child can split that height
        // into rows.
        mListLayout.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }
    
    public void scrollToTop() {
        // Only acts in scroll mode; in pager mode the call does nothing.
        if (!mIsPagerMode) {
            ((HandiScrollList) mListLayout).scrollToTop();
        }
	}

	@Override
    public void OnPagesCountedCompleted(int fixedPageCount) {
        notifyPagerListeners(fixedPageCount);
    }

    @Override
    public void setAdapter(BaseAdapter newAdapter) {
        // Also stored here so addListLayout can hand it to a new child after a mode switch.
        mAdapter = newAdapter;
        mListLayout.setAdapter(mAdapter);
    }

    @Override
    public void removeOnPagesCountedCompletedListener(OnPagesCountedCompletedListener listener) {
        mPagesCountedListeners.remove(listener);
    }

    @Override
    public void setSelectedItem(int position) {
    	mListLayout.setSelectedItem(position);
    }
    
    @Override
    public void setSelectedAndScrollIfNeeded(int position) {
        // In scroll mode the scroll list's own method brings the row into view. In pager mode,
        // setSelectedItem already moves to the page holding the row.
        if (!mIsPagerMode) {
            ((HandiScrollList) mListLayout).setSelectedAndScrollIfNeeded(position);
        }
        else {
            mListLayout.setSelectedItem(position);
        }
    }

    @Override
    public boolean hasSelectedItem() {
        return mListLayout.hasSelectedItem();
    }

    @Override
    public Object getSelectedItem() {
        return mListLayout.getSelectedItem();
    }

    @Override
    public void gotoNextPage() {
        HandiAssert.isTrue(mIsPagerMode, "HandiList: Trying to goto next page when not in PagerMode");
        ((HandiPagerList) mListLayout).gotoNextPage();
    }

    @Override
    public void gotoPreviousPage() {
        HandiAssert.isTrue(mIsPagerMode, "HandiList: Trying to goto previous when not in PagerMode");
        ((HandiPagerList) mListLayout).gotoPreviousPage();
    }
    
    @Override
    public void gotoPage(int page) {
        HandiAssert.isTrue(mIsPagerMode, "HandiList: Trying to goto specific page when not in PagerMode");
        ((HandiPagerList) mListLayout).gotoPage(page);
    }

    @Override
    public int getCurrentPage() {
        // In scroll mode the whole list counts as a single page.
        if (mIsPagerMode) {
            return ((HandiPagerList) mListLayout).getCurrentPage();
        } else {
            return 1;
        }
    }

    @Override
    public int getNumberOfPages() {
        if (mIsPagerMode) {
            return ((HandiPagerList) mListLayout).getNumberOfPages();
        } else {
            return 1;
        }
    }

    @Override
    public void setOnSingleClickListener(OnSingleClickListener listener) {
        this.mSingleClickListener = listener;
    }

    @Override
    public BaseAdapter getAdapter() {
        return mAdapter;
    }
    
    @Override
    public int getSelectedItemPosition() {
        return mListLayout.getSelectedItemPosition();
    }
    
    @Override
    public void unSelectItems() {
        mListLayout.unSelectItems();
    }

    @Override
    public void registerOnPagesCountedCompletedListener(OnPagesCountedCompletedListener listener) {
        mPagesCountedListeners.add(listener);
    }

    @Override
    public void onSingleClick(View v, long rowId, int position) {
        // Clicks are dropped while no listener is set.
        if (mSingleClickListener != null) {
            mSingleClickListener.onSingleClick(v, rowId, position);
        }
    }

    /**
     * Detaches the old child, then builds the class for the current mode and reapplies any stored
     * adapter. It then routes the child's clicks through onSingleClick and requests a layout pass
     * so the new child gets measured.
     */
    private void addListLayout() {
        removeViews();
        if (mIsPagerMode) {
            HandiPagerList pagerList = new HandiPagerList(mContext);
            pagerList.registerOnPagesCountedCompletedListener(this);
            mListLayout = pagerList;
            addView(mListLayout);
            if (mAdapter != null) {
                mListLayout.setAdapter(mAdapter);
            }
        } else {
            mListLayout = new HandiScrollList(mContext);
            addView(mListLayout);
            if (mAdapter != null) {
                mListLayout.setAdapter(mAdapter);
            }
            // Scroll mode does no page counting of its own, so listeners are sent a count of 0
            // right away.
            notifyPagerListeners(0);
        }
        mListLayout.setOnSingleClickListener(this);
        requestLayout();
    }

    private void removeViews() {
        if (mListLayout != null) {
            // Only a pager child holds this view as a page-count listener. Unregistering stops the
            // discarded child from calling back.
            if (mListLayout instanceof HandiPagerList) {
                ((HandiPagerList) mListLayout).removeOnPagesCountedCompletedListener(this);
            }
            removeAllViews();
        }
    }

    private void notifyPagerListeners(int numberOfPages) {
        for (OnPagesCountedCompletedListener listener : mPagesCountedListeners) {
            listener.OnPagesCountedCompleted(numberOfPages);
        }
    }
    
    public int getItemsPerPage() {
        if (isPagerMode()) {
            return ((HandiPagerList) mListLayout).getItemsPerPage();
        } else {
            // -1 marks that scroll mode has no fixed page size.
            return -1;
        }
    }
    
    @Override
	public void lock() {
		mListLayout.lock();
	}

	@Override
	public void unlock() {
		mListLayout.unlock();
	}
	
	@Override
	public boolean isLocked() {
		return mListLayout.isLocked();
	}

   
}
