/*
 * Shows a pick list of base activities and returns the chosen one's id to the caller. When the
 * caller sets SHOW_NO_BASEACTIVITY_BUTTON, NoBaseActivityAdapter adds a "no base activity" entry
 * and the item at adapter position 0 is preselected. Choosing the dummy entry returns RESULT_OK
 * without an id, which lets the caller tell the two cases apart.
 */
package com.melravel.handicalendar.calendar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.data.BaseActivityAdapter;
import com.melravel.handicalendar.sortable.localsortable.LocalSortable;
import com.melravel.handicalendar.sortable.localsortable.dummy.DummyLocalSortable;
import com.melravel.handicalendar.sortable.localsortable.dummy.DummyLocalSortableItemSet;
import com.melravel.handicalendar.sortable.localsortable.gui.AbsLocalSortableItemList;
import com.melravel.handicalendar.sortable.localsortable.gui.LocalSortableItemList;

public class BaseActivitiesListView extends LocalSortableItemList {

    public static final String SHOW_NO_BASEACTIVITY_BUTTON = "baseActivitiesListViewShowNoActivityButton";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final BaseActivityAdapter adapter;
        if (showNoActivityButton()) {
            adapter = new NoBaseActivityAdapter(this);
            // Preselects the id of adapter item 0, and does so before init hands the adapter to
            // the list.
            selectItem(((LocalSortable) adapter.getItem(0)).getId());
        } else {
            adapter = new BaseActivityAdapter(this);
        }

        init(adapter, R.string.pickactivity, R.drawable.base_activity_icn, true);
        confSetListType(AbsLocalSortableItemList.ListType.List);
    }

    private boolean showNoActivityButton() {
        return getIntent().getBooleanExtra(SHOW_NO_BASEACTIVITY_BUTTON, false);
    }

    @Override
    public void onNextOk(LocalSortable itemChosed) {
        final Intent result = new Intent();
        // A dummy choice means no activity, so the result intent then carries no
        // selected_data_item_id extra.
        if (!(itemChosed instanceof DummyLocalSortable)) {
            result.putExtra("selected_data_item_id", itemChosed.getId());
        }
        setResult(RESULT_OK, result);
        finish();
    }

    private static class NoBaseActivityAdapter extends BaseActivityAdapter {

        public NoBaseActivityAdapter(Context context) {
            super(context);

            // Wraps the manager's current item set, adds the dummy entry to the wrapper and
            // installs the wrapper as the item set.
            final DummyLocalSortableItemSet set = new DummyLocalSortableItemSet(getSortableManager().getSortableItemSet());
            set.add(new DummyLocalSortable(context.getString(R.string.no_baseactivity), R.drawable.no_baseactivity));

            getSortableManager().setSortableItemSet(set);
        }

        @Override
        public View getDataItemView(View view, LocalSortable item) {
            final View v = super.getDataItemView(view, item);

            // Dummy rows get their own icon drawn into icon_background, while real rows keep the
            // base rendering.
            if (item instanceof DummyLocalSortable) {
                final ImageView background = v.findViewById(R.id.icon_background);
                background.setImageResource(((DummyLocalSortable) item).getIconResource());
            }

            return v;
        }
    }
}
