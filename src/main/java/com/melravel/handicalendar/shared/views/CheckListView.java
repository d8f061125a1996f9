/*
 * Check-list screen whose items come from the LIST_ITEMS extra as an ArrayList of CheckListItem
 * and are shown through a CheckListAdapter. Toolbar button 4 copies the adapter's check states
 * into the items and returns the whole list under RESULT with RESULT_OK before closing. When
 * speaking is selected, a click reads the selected item's text aloud. getItems exposes the items
 * as ListItem for the base class's default-selection search.
 */
package com.melravel.handicalendar.shared.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melravel.handicalendar.shared.data.BaseAdapter;
import com.melravel.handicalendar.shared.data.CheckListAdapter;
import com.melravel.handicalendar.shared.data.CheckListItem;
import com.melravel.handicalendar.shared.data.ListItem;
import com.melravel.handicalendar.shared.util.TextSpeaker;
import com.melravel.handicalendar.shared.widgets.Toolbar;

import java.util.ArrayList;
import java.util.Iterator;

public class CheckListView extends AbsHandiListView {

    private CheckListAdapter mAdapter;
    private ArrayList<CheckListItem> mCheckListItems;

    @Override
    public void onToolbarClick(Toolbar toolbar, int buttonId) {
        // The base class handles the click first; only button 4 adds anything here.
        super.onToolbarClick(toolbar, buttonId);
        switch (buttonId) {
            case 4:
                sendResults();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSingleClick(View v, long id, int position) {
        super.onSingleClick(v, id, position);
        if (mToolbarEventHandler.mIsSpeakSelected) {
            ListItem i = getSelectedItem();
            TextSpeaker.getInstance().speakText(i.getText(this));
        }
    }

    @Override
    protected void updateContent(Intent i) {
        mCheckListItems = (ArrayList<CheckListItem>) i.getExtras().get(LIST_ITEMS);

        // Show the empty text only when there are no items
        if (mCheckListItems.size() == 0) {
            toogleTextVisibility(Visibility.Visible);

        } else {
            toogleTextVisibility(Visibility.Gone);

        }
    }

    private void sendResults() {
        Intent resultIntent = new Intent();
        // Writes each position's check state back into the same item objects, so the list put in
        // the result matches what the user ticked, in the same order.
        for (int i = 0; i < mCheckListItems.size(); i++) {
            if (mAdapter.isChecked(i)) {
                mCheckListItems.get(i).setChecked(true);
            } else {
                mCheckListItems.get(i).setChecked(false);
            }
        }
        resultIntent.putExtra(RESULT, mCheckListItems);
        this.setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    protected BaseAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new CheckListAdapter(this, mCheckListItems);
        }
        return mAdapter;
    }

    @Override
    protected Iterable<ListItem> getItems() {
        // Wraps the iterator because an ArrayList of CheckListItem is not an Iterable of ListItem
        // under Java generics; next and remove go straight to the backing list.
        return new Iterable<ListItem>() {

            @Override
            public Iterator<ListItem> iterator() {
                return new Iterator<ListItem>() {
                    private final Iterator<CheckListItem> mIterator = mCheckListItems.iterator();

                    @Override
                    public void remove() {
                        mIterator.remove();
                    }

                    @Override
                    public ListItem next() {
                        return mIterator.next();
                    }

                    @Override
                    public boolean hasNext() {
                        return mIterator.hasNext();
                    }
                };
            }
        };
    }

}
