/*
 * A PagerAdapter that asks a HandiPager for each page view, keeps live pages by position in
 * mPages, and pushes destroyed views onto a stack to pass back as recycled views. Any deletion
 * clears the map and notifies the pager, so getItemPosition returns POSITION_NONE for every
 * earlier page and each one is rebuilt. Saving and restoring state do nothing.
 */
package com.melravel.handicalendar.shared.views.pager;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.HashMap;
import java.util.Stack;

public class PagerExtender extends PagerAdapter {

    private final HandiPager mPager;
    private final HashMap<Integer, View> mPages = new HashMap<Integer, View>();
    private final Stack<View> mReusedPages = new Stack<View>();

    public PagerExtender(HandiPager pagerInterface) {
        mPager = pagerInterface;
    }

    public View getPage(int index) {
        // Null when that position is not currently instantiated.
        return mPages.get(index);
    }

    public void deletePage(int index) {
        // The index is ignored: this deletes and rebuilds every page.
        deleteAllPages();
    }

    public void deleteAllPages() {
        mPages.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mPager.getNbrOfPages();
    }

    @Override
    public Object instantiateItem(ViewGroup group, int index) {
        View recycledView = null;
        // The most recently destroyed view is reused first, and null is passed when the stack is
        // empty.
        if (mReusedPages.size() > 0)
            recycledView = mReusedPages.pop();
        View newPage = mPager.getPage(index, recycledView);
        mPages.put(index, newPage);
        group.addView(newPage);
       return newPage;
    }

    @Override
    public void destroyItem(ViewGroup group, int index, Object o){
        mPages.remove(index);
        View page = (View)o;
        group.removeView(page);
        // The removed view is kept for reuse by the next instantiateItem call.
        mReusedPages.push(page);
    }

    @Override
    public int getItemPosition(Object object) {
        if (!mPages.containsValue(object)) {
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }
    
    @Override
    public void finishUpdate(ViewGroup container) {
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page view is its own key object.
        return view==object;
    } 

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

}
