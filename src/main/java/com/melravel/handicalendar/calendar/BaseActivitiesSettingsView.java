/*
 * Settings screen for arranging base activities, backed by BaseActivityAdapter in list layout with
 * a "new base activity" option. Adding and editing both open CreateBaseActivityView through
 * createEditIntent.
 */
package com.melravel.handicalendar.calendar;

import android.content.Intent;
import android.os.Bundle;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.data.BaseActivityAdapter;
import com.melravel.handicalendar.sortable.localsortable.LocalSortable;
import com.melravel.handicalendar.sortable.localsortable.gui.AbsLocalSortableItemList;
import com.melravel.handicalendar.sortable.localsortable.gui.ArrangeLocalSortableItemView;

public class BaseActivitiesSettingsView extends ArrangeLocalSortableItemView {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(new BaseActivityAdapter(this), "baseactivity");

        confAddNewItemOption(R.string.new_base_activity, R.drawable.new_baseactivities_icn);
        confSetListType(AbsLocalSortableItemList.ListType.List);
    }

    @Override
    protected Intent getEditItemIntent(LocalSortable item) {
        // The item argument is not used, so the edit screen opens exactly as it does for a new
        // item.
        return createEditIntent();
    }

    @Override
    protected Intent getAddItemIntent() {
        return createEditIntent();
    }

    private Intent createEditIntent() {
        return new Intent(BaseActivitiesSettingsView.this, CreateBaseActivityView.class);
    }
}
