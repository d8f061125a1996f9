/*
 * Splits a GridItemAdapter into pages of rows times cols items, each drawn by a GridPage that gets
 * this adapter's listener, compact mode, manual selection mode and padding.
 */
package com.melravel.handicalendar.shared.views.pager.grid;

import android.content.Context;
import android.view.View;

import com.melravel.handicalendar.shared.views.pager.HandiPager;

public class GridPagerAdapter implements HandiPager {

    private final Context mContext;
    private final GridItemAdapter mAdapter;
    private final GridItemClickListener mListener;
    private final boolean mCompactMode;
    private final boolean mManualSelectionMode;
    private final int mPadding;

    public GridPagerAdapter(Context context, GridItemAdapter adapter, GridItemClickListener listener) {
        this(context, adapter, listener, false, false);
    }

    public GridPagerAdapter(Context context, GridItemAdapter adapter, GridItemClickListener listener, boolean compactMode, boolean manualSelectionMode) {
        this(context, adapter, listener, compactMode, manualSelectionMode, 0);
    }

    public GridPagerAdapter(Context context, GridItemAdapter adapter, GridItemClickListener listener, boolean compactMode, boolean manualSelectionMode, int padding) {
        mContext = context;
        mAdapter = adapter;
        mListener = listener;
        mCompactMode = compactMode;
        mManualSelectionMode = manualSelectionMode;
        mPadding = padding;
    }

    @Override
    public int getNbrOfPages() {
        int nbrOfItems = mAdapter.getNbrOfItems();
        int nbrOfItemsShown = mAdapter.getCols() * mAdapter.getRows();
        // Ceiling division: 10 items at 9 per page give 1 plus 1 for the remainder, so 2 pages; 0
        // items give 0 pages.
        return nbrOfItems / nbrOfItemsShown + (nbrOfItems % nbrOfItemsShown > 0 ? 1 : 0);
    }

    @Override
    public View getPage(int pageNumber, View convertView) {
        // Page n starts at item n times the page size; a non-null convertView must be a GridPage,
        // and it is rebound in place with update instead of creating a new page.
        int startPosition = pageNumber * (mAdapter.getCols() * mAdapter.getRows());
        if (convertView == null) {
            return new GridPage(mContext, startPosition, this.mAdapter, this.mListener, mCompactMode, mManualSelectionMode, mPadding);
        }else{
            ((GridPage) convertView).update(startPosition);
            return convertView;
        }
    }
}
