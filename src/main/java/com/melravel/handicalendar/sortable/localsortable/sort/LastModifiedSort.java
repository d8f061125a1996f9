/*
 * Sort rule that orders items by their local timestamp and shows them without groups.
 */
package com.melravel.handicalendar.sortable.localsortable.sort;

import com.melravel.handicalendar.sortable.localsortable.LocalSortable;

public class LastModifiedSort extends SortRule {
    
    public LastModifiedSort(SortOrder sortOrder) {
        super(sortOrder);
    }
    
    @Override
    public String[] getPropertiesToSortBy() {
        return new String[]{ "modified_date", "sort_order" };
    }
    
    @Override
    public String getSortOrderPropertyFor(LocalSortable localSortable) {
        // String concatenation turns the timestamp into decimal text, which SortRule.compare then
        // compares as a string.
        return "" + localSortable.getLocalTimestamp();
    }
    
    @Override
    public boolean shouldDisplayGroups() {
        return false;
    }
}
