/*
 * Sort rule that orders items by their stored sort order string and shows them without groups.
 */
package com.melravel.handicalendar.sortable.localsortable.sort;

import com.melravel.handicalendar.sortable.localsortable.LocalSortable;

public class ManualSort extends SortRule {

    public ManualSort(SortOrder sortOrder) {
        super(sortOrder);
    }

    @Override
    public String[] getPropertiesToSortBy() {
        return new String[]{"sort_order"};
    }

    @Override
    public String getSortOrderPropertyFor(LocalSortable localSortable) {
        // The value is returned as is; SortRule.compare treats null as an empty string, which
        // sorts first in ascending order.
        return localSortable.getSortOrder();
    }
    
    @Override
    public boolean shouldDisplayGroups() {
        return false;
    }
}
