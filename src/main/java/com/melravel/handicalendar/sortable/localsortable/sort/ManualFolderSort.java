/*
 * Manual sort by the stored sort order that, unlike ManualSort, asks for groups to be shown.
 */
package com.melravel.handicalendar.sortable.localsortable.sort;

public class ManualFolderSort extends ManualSort {

    public ManualFolderSort(SortOrder sortOrder) {
        super(sortOrder);
    }
    
    @Override
    public boolean shouldDisplayGroups() {
        return true;
    }
}
