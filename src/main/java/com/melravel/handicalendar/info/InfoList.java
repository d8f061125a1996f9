/*
 * List activity that shows the ListItem objects passed in the "handiBaseListViewItems" extra and
 * returns the user's choice. A tap, or toolbar function 4 with a selection, calls sendResults. An
 * item with its own intent is launched for a result, and that result is passed on with RESULT_OK
 * once it returns. Any other item returns its result id under "handiBaseListViewResult". Toolbar
 * function 4 with nothing selected finishes with RESULT_FIRST_USER instead.
 */
package com.melravel.handicalendar.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melravel.handicalendar.shared.data.BackgroundSelectedBaseAdapter;
import com.melravel.handicalendar.shared.data.ItemBaseAdapter;
import com.melravel.handicalendar.shared.data.ListItem;
import com.melravel.handicalendar.shared.views.AbsHandiListView;
import com.melravel.handicalendar.shared.widgets.Toolbar;

import java.util.List;

public class InfoList extends AbsHandiListView {
    /**
     * Request code for the activity launched from an item's intent; onActivityResult matches on
     * it.
     */
    private static final int INFO_LIST_RESULT = 3;

    private List<ListItem> mListItems;
    private ItemBaseAdapter mAdapter;

    @Override
    public void onToolbarClick(Toolbar toolbar, int buttonFunction) {
        super.onToolbarClick(toolbar, buttonFunction);
        if (buttonFunction == 4) {
            if (getSelectedItem() == null) {
                setResult(RESULT_FIRST_USER);
                finish();
            } else {
                sendResults();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void updateContent(Intent intent) {
        // The intent must carry extras holding a List of ListItem under this key, because the cast
        // is not checked.
        mListItems = (List<ListItem>) intent.getExtras().get("handiBaseListViewItems");
    }

    /**
     * Requires a selected item, since getSelectedItem is used without a null check. While a
     * launched item intent runs, this activity stays open and finishes only in onActivityResult.
     */
    private void sendResults() {
        if (getSelectedItem().hasIntent()) {
            startActivityForResult(getSelectedItem().getIntent(), INFO_LIST_RESULT);
            return;
        }
        Intent returnIntent = new Intent();
        returnIntent.putExtra("handiBaseListViewResult",
                getSelectedItem().getResultId());
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onSingleClick(View v, long id, int position) {
        super.onSingleClick(v, id, position);
        sendResults();
    }

    @Override
    protected BackgroundSelectedBaseAdapter getAdapter() {
        // Built once from whatever mListItems holds at the first call, so updateContent must have
        // run by then; later updateContent calls do not rebuild it.
        if (mAdapter == null) {
            mAdapter = new ItemBaseAdapter(this, mListItems);
        }
        return mAdapter;
    }

    @Override
    protected Iterable<ListItem> getItems() {
        return mListItems;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child activity leaves this list open so the user can choose again.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
        case INFO_LIST_RESULT:
            // Passes the child's data straight through as this activity's result.
            setResult(RESULT_OK, data);
            finish();
            break;
        default:
            break;
        }
    }


}
