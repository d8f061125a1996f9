/*
 * Base for sort rules: a Comparator over LocalSortable items that compares one string per item,
 * supplied by each subclass, in ascending or descending order. Subclasses also name the properties
 * they sort by and say whether groups are shown. getAscendingVersion rebuilds a rule in ascending
 * order through its SortOrder constructor.
 */
package com.melravel.handicalendar.sortable.localsortable.sort;

import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.sortable.localsortable.LocalSortable;

import java.util.Comparator;

@SuppressWarnings("ALL")
public abstract class SortRule implements Comparator<LocalSortable> {
    
    public enum SortOrder {
        Ascending,
        Descending,
    }
    
    private SortOrder mSortOrder;
    
    public SortRule(SortOrder sortOrder) {
        mSortOrder = sortOrder;
    }
    
    /**
     * Returns property names only; compare does not use them.
     */
    public abstract String[] getPropertiesToSortBy();
    
    protected abstract String getSortOrderPropertyFor(LocalSortable localSortable);
    public abstract boolean shouldDisplayGroups();
    
    public boolean isSortOrderAscending() {
        return mSortOrder.equals(SortOrder.Ascending);
    }

    @Override
    public int compare(LocalSortable v1, LocalSortable v2) {
        LocalSortable firstLocalSortable, secondLocalSortable;

        // Sort the items in ascending order
        if ( isSortOrderAscending() ) {
            firstLocalSortable = v1;
            secondLocalSortable = v2;
        // Sort the items in descending order
        } else {
            firstLocalSortable = v2;
            secondLocalSortable = v1;
        }

        String value1 = getSortOrderPropertyFor(firstLocalSortable);
        String value2 = getSortOrderPropertyFor(secondLocalSortable);

        // Null values count as empty strings, so they sort first in ascending order and last in
        // descending order.
        if (value1 == null) {
            value1 = "";
        }

        if (value2 == null) {
            value2 = "";
        }

        return value1.compareTo(value2);
    }

    public SortRule getAscendingVersion() {
        if (isSortOrderAscending()) {
            return this;
        } else {
            try {
                // getConstructor finds only a public constructor taking a SortOrder, which
                // LastModifiedSort, LogicSort, ManualSort and ManualFolderSort each have; on
                // failure Logg.logAndCrasch is called and null is returned.
                return this.getClass().getConstructor(SortOrder.class).newInstance(SortOrder.Ascending);
            } catch (Exception e) {
                Logg.logAndCrasch("");
                return null;
            }
        }
    }
}
