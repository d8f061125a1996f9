/*
 * Splits a GridAdapter's items into pages of cols×rows cells, builds a DragGridPage per page index
 * on first request and caches it. Each page gets the adapter, its first adapter position and the
 * shared DragServer. The cache survives page destruction and is emptied only by clearPages. After
 * that, getItemPosition reports POSITION_NONE for the old page objects, so the pager rebuilds
 * them.
 */
package com.melravel.handicalendar.shared.views.dragdrop.grid;

import android.content.Context;
import android.view.View;

import com.melravel.handicalendar.shared.views.dragdrop.DragPage;
import com.melravel.handicalendar.shared.views.dragdrop.DragServer;
import com.melravel.handicalendar.shared.views.dragdrop.HandiPagerAdapter;

import java.util.HashMap;

public class DragGridPagerAdapter extends HandiPagerAdapter {

    private GridAdapter mAdapter;
    private int mItemsPerPage;
    private HashMap<Integer, DragPage> mPages = new HashMap<>();
    private DragServer mServer;
    private Context mContext;
    private boolean mCompactMode;

    public DragGridPagerAdapter(GridAdapter adapter, Context c, DragServer server) {
        this(adapter, c, server, false);
    }

    public DragGridPagerAdapter(GridAdapter adapter, Context c, DragServer server, boolean compactMode) {
        mContext = c;
        mAdapter = adapter;
        mServer = server;
        // Fixed at construction from the adapter's grid size. Cols and rows must both be positive,
        // or the divisions in getPageCount and getPageFor throw ArithmeticException.
        mItemsPerPage = mAdapter.getCols() * mAdapter.getRows();
        mCompactMode = compactMode;
    }

    @Override
    protected void destroyPage(int page) {
    }

    public void clearPages() {
        mPages.clear();
        notifyDataSetChanged();
    }



    @Override
    public DragPage getPage(int i) {
        // Returns null for a page index that createPage has not built yet, or that clearPages has
        // removed.
        return mPages.get(i);
    }


    @Override
    protected int getPageCount() {
        // Ceiling division. With 9 items per page, 10 items give 10/9 = 1, and the remainder 1
        // adds a page, making 2. An empty adapter gives 0 pages.
        int pageCount = mAdapter.getCount() / mItemsPerPage;
        if(mAdapter.getCount() % mItemsPerPage > 0) {
            pageCount++;
        }
        return pageCount;
    }

    @Override
    protected View createPage(int position) {
        // A cached page is returned as is, so a page the pager destroyed and recreated keeps its
        // grid state.
        DragPage p = mPages.get(position);
        if(p == null) {
            // The page's first adapter position is the page index times the page size. For
            // example, page 2 with 9 items per page starts at position 18.
            p = new DragGridPage(mContext, mAdapter, position*mItemsPerPage, mAdapter.getCols(), mAdapter.getRows(), mCompactMode);
            mPages.put(position, p);
            p.setServer(mServer);
        }
        return p;
    }


    @Override
    public View getItem(int position, View convertView) {
        return mAdapter.getView(position, convertView);
    }

    @Override
    public int getPageFor(int pos) {
        // Integer division maps an adapter position to its page. For example, position 18 with 9
        // per page gives page 2.
        return pos / mItemsPerPage;
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages dropped from the cache are reported as gone so the pager discards them.
        if(!mPages.containsValue(object)) {
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }
}
