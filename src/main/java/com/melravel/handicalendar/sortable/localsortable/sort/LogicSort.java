/*
 * Sort rule that orders items alphabetically by name, ignoring case, and shows them without
 * groups.
 */
package com.melravel.handicalendar.sortable.localsortable.sort;

import com.melravel.handicalendar.sortable.localsortable.LocalSortable;

import java.util.Locale;

public class LogicSort extends SortRule {
    public LogicSort(SortOrder sortOrder) {
        super(sortOrder);
    }
    
    @Override
    public String[] getPropertiesToSortBy() {
        return new String[]{ "name", "sort_order" };
    }
    
    @Override
    public String getSortOrderPropertyFor(LocalSortable localSortable) {
        return localSortable.getName().toLowerCase(Locale.ENGLISH);
    }
    
    @Override
    public boolean shouldDisplayGroups() {
        return false;
    }
}
