/*
 * Plain list screen whose items come from the LIST_ITEMS extra as a List of ListItem. The list is
 * shown through an ItemBaseAdapter that disables the positions of disabled items. A click first
 * updates the base toolbar state, then triggers the toolbar's last-button handling and speak
 * state.
 */
package com.melravel.handicalendar.shared.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melravel.handicalendar.shared.data.BaseAdapter;
import com.melravel.handicalendar.shared.data.ItemBaseAdapter;
import com.melravel.handicalendar.shared.data.ListItem;

import java.util.List;

public class BaseListView extends AbsHandiListView {

    private List<ListItem> mListItems;
    private ItemBaseAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void updateContent(Intent i) {
        // The extra is cast without a check, so callers must put a List whose elements are
        // ListItem.
        mListItems = (List<ListItem>) i.getExtras().get(LIST_ITEMS);
    }

    @Override
    public void onSingleClick(View v, long id, int position) {
        super.onSingleClick(v, id, position);
        // Runs after super, so the toolbar already knows about the new selection.
        mToolbarEventHandler.handleClickOnLastButton();
        mToolbarEventHandler.setIsSpeakSelected(mCaption);
    }

    @Override
    protected BaseAdapter getAdapter() {

        // Created once; the loop below runs on every call and disables each disabled item's
        // position again.
        if (mAdapter == null) {
            mAdapter = new ItemBaseAdapter(this, mListItems);
        }
        for (int i = 0; i < mListItems.size(); i++) {
            if (mListItems.get(i).isDisabled()) {
                mAdapter.disablePosition(i);
            }
        }

        return mAdapter;
    }

    @Override
    protected Iterable<ListItem> getItems() {
        return mListItems;
    }


}
