/*
 * Lists checklists for arranging by configuring the shared ArrangeLocalSortableItemView with a
 * checklist adapter, the checklist type name and an add-new option. Two preferences drive it: the
 * list layout type applied on each start, and the create mode that picks which editor both add and
 * edit open.
 */
package com.melravel.handicalendar.sortable.checklist;

import android.content.Intent;
import android.os.Bundle;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.sortable.checklist.data.ChecklistListAdapter;
import com.melravel.handicalendar.sortable.localsortable.LocalSortable;
import com.melravel.handicalendar.sortable.localsortable.gui.AbsLocalSortableItemList;
import com.melravel.handicalendar.sortable.localsortable.gui.ArrangeLocalSortableItemView;

public class ArrangeChecklistsView extends ArrangeLocalSortableItemView {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(new ChecklistListAdapter(this), ChecklistLocalSortable.CHECKLIST_TYPE_NAME);
        confAddNewItemOption(R.string.checklist_new, R.drawable.checklist_new);
    }
    
    @Override
    public void onStart() {
        // The stored preference is an index into ListType.values(), so it must be a valid ordinal;
        // the default 0 selects the first type.
        int preferenceListType = HandiPreferences.getInt(this, R.string.setting_checklist_list_type, 0);
        confSetListType(AbsLocalSortableItemList.ListType.values()[preferenceListType]);

        // The list type is configured before super.onStart runs, so the base class starts with the
        // chosen layout.
        super.onStart();
    }

    @Override
    protected Intent getEditItemIntent(final LocalSortable item) {
        // Editing and adding open the same editor, chosen by the create-mode preference.
        return createEditChecklistIntent();
    }

    @Override
    protected Intent getAddItemIntent() {
        return createEditChecklistIntent();
    }

    private Intent createEditChecklistIntent() {
        final int mode = HandiPreferences.getInt(this, R.string.setting_checklist_create_mode, 0);

        // Mode 1 is the advanced editor, anything else the fast one
        if (mode == 1) {
            return new Intent(this, EditChecklistAdvanced.class);
        }
        return new Intent(this, EditChecklistFast.class);
    }
}
