/*
 * A ViewPager that takes its pages from a HandiPager through a PagerExtender adapter and reports
 * changes to its own PageChangeListener. The inherited setAdapter and setOnPageChangeListener
 * overloads only log, so the adapter must be set with setPagerAdapter, and the internal listener
 * is installed in the constructor. One flag turns off swipe handling and also decides whether
 * programmatic page moves are animated. On each selection, the children of the page being left are
 * deselected, and once scrolling settles the previous page has its zoom reset if it is a
 * TouchImageView.
 */
package com.melravel.handicalendar.shared.views.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melravel.handicalendar.shared.util.HLog;
import com.melravel.handicalendar.shared.views.TouchImageView;

public class HandiPagerView extends ViewPager {

    private boolean mAllowTouchPageChange;
    private PagerExtender mPagerExtender;
    private View mOldPage, mCurrentPage;
    private PageChangeListener mListener;
    private int mStartPageIndex;

    public HandiPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStartPageIndex = 0;
        mAllowTouchPageChange = true;
        setPageMargin(15);
        // Framework state saving is off for the pager, and the adapter's saveState also returns
        // null.
        setSaveEnabled(false);

        // super is called because this class's own overload of the method only logs.
        super.setOnPageChangeListener(new HandiPagerViewPageChangeListener());
    }

    public void setPagerAdapter(HandiPager pagerInterface) {
        mPagerExtender = new PagerExtender(pagerInterface);
        super.setAdapter(mPagerExtender);
    }

    public void setOnPageChangeListener(PageChangeListener pl) {
        mListener = pl;
        if (mPagerExtender != null) {
            // When an adapter is already set, the new listener is told the current position and
            // count at once, so pl must be non-null in that case.
            mListener.onPageChanged(getCurrentItem(), mPagerExtender.getCount());
        }
    }

    public void setAllowTouchPageChange(boolean allowTouchPageChange) {
        mAllowTouchPageChange = allowTouchPageChange;
    }

    public View getCurrentPage() {
        // A page is found only while the adapter has it instantiated; otherwise this is null.
        return mPagerExtender != null ? mPagerExtender.getPage(getCurrentItem()) : null;
    }

    public int getPageNbr() {
        return getCurrentItem();
    }

    public int getPageCount() {
        return mPagerExtender != null ? mPagerExtender.getCount() : 0;
    }

    public void deletePage(int index) {
        if (mPagerExtender != null) {
            mPagerExtender.deletePage(index);
        }
    }

    public void deleteAllPages() {
        if (mPagerExtender != null) {
            mPagerExtender.deleteAllPages();
        }
    }

    public void gotoNextPage() {
        int currentPage = getCurrentItem() + 1;
        // Wraps around, e.g. with 5 pages, next from index 4 goes to 0; an adapter must be set.
        setCurrentItem((currentPage >= mPagerExtender.getCount()) ? 0 : currentPage,
                mAllowTouchPageChange);
    }

    public void gotoPrevPage() {
        int currentPage = getCurrentItem() - 1;
        // With 5 pages, previous from index 0 goes to index 4.
        setCurrentItem((currentPage < 0) ? mPagerExtender.getCount() - 1 : currentPage,
                mAllowTouchPageChange);
    }

    public void gotoPage(int index) {
        setCurrentItem(index, mAllowTouchPageChange);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        HLog.e("Do not use this function use setPagerAdapter(HandiPager) instead");
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        HLog.e("Do not use this function use setOnPageChangeListener(PageChangeListener) instead");
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false leaves touches to the child views, so swipes do not change the page.
        if (!mAllowTouchPageChange) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mAllowTouchPageChange) {
            return false;
        }
        return super.onTouchEvent(event);
    }
    
    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
        // Only this one-argument overload records the start page, which handiOnPageSelected and
        // handiOnPageScrollStateChanged use before any selection has been tracked.
        mStartPageIndex = item; 
    }

    public static interface PageChangeListener {
        public void onPageChanged(int index, int nbrOfPages);

        public void onPageScrolled(int index, float pageOffset, int pixelOffset);
    }

    private class HandiPagerViewPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int index) {
            handiOnPageSelected(index);
        }

        @Override
        public void onPageScrolled(int index, float pageOffset, int pixelOffset) {
            handiOnPageScrolled(index, pageOffset, pixelOffset);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            handiOnPageScrollStateChanged(state);
        }

    }

    private void handiOnPageSelected(int index) {
        // On the first selection no page is tracked yet, so the start page is taken as the one
        // being left.
        if (mCurrentPage == null) {
            mCurrentPage = mPagerExtender.getPage(mStartPageIndex);
        }
        if (mListener != null && mPagerExtender != null) {
            mListener.onPageChanged(index, mPagerExtender.getCount());
        }
        // Children of the page being left are deselected.
        if (mCurrentPage != null && mCurrentPage instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) mCurrentPage;
            for (int j = 0; j < vg.getChildCount(); j++) {
                vg.getChildAt(j).setSelected(false);
            }
        }
        // The page just left is kept, so its zoom can be reset once scrolling goes idle.
        mOldPage = mCurrentPage;
        mCurrentPage = mPagerExtender.getPage(index);
    }

    public void handiOnPageScrolled(int index, float pageOffset, int pixelOffset) {
        if (mListener != null) {
            mListener.onPageScrolled(index, pageOffset, pixelOffset);
        }
    }

    public void handiOnPageScrollStateChanged(int state) {
        // Zoom is reset only when scrolling settles; before any selection, the start page is used.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            View page = mOldPage;
            if (page == null) {
              page = mPagerExtender.getPage(mStartPageIndex);
            }
            if (page != null && page instanceof TouchImageView) {
                ((TouchImageView) page).resetZoom();
            }
        }
    }

}
