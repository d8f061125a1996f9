/*
 * Helpers for manual sort orders. One tests whether an item can fit between two neighbours. The
 * other is a repair pass that loads all items of a type in ascending manual order, makes their
 * sort orders strictly increasing, saves them and reports the run to analytics.
 */
package com.melravel.handicalendar.sortable.localsortable.sort;

import com.melravel.handicalendar.common.log.Analytics;
import com.melravel.handicalendar.sortable.localsortable.CommonSortableItemFactory;
import com.melravel.handicalendar.sortable.localsortable.LocalSortable;
import com.melravel.handicalendar.sortable.localsortable.db.SortableItemDb;

import java.util.List;

public class SortUtil {

    public static boolean canPlaceItemBetween(String preSibling, String postSibling) {
        // Only inequality is checked; equal neighbours leave no string between them.
        return !preSibling.equals(postSibling);
    }

    public static void recalculateSortOrderForType(String itemType, SortRule manualSort) {
        // Forced to ascending so that the pass below can rely on each item coming after its
        // predecessor.
        manualSort = manualSort.getAscendingVersion();

        CommonSortableItemFactory sortableItemFactory = new CommonSortableItemFactory();
        List<LocalSortable> sortedItems = setNewSortOrder(SortableItemDb.getItems(sortableItemFactory, itemType, 0L, manualSort));
        SortableItemDb.saveAll(sortableItemFactory, sortedItems);
        Analytics.trackUnexpectedBehavior("SortUtil", "recalculateSortOrderForType executed on type: "
                + itemType + ". " + sortedItems.size() + " items affected. "
                + " Sort rule: " + manualSort.toString());
    }

    private static List<LocalSortable> setNewSortOrder(List<LocalSortable> sortedItems) {
        if (sortedItems.size() > 0)
            sortedItems.get(0).setSortOrder(SortAlgorithm.getStartSortOrder());
        for (int i = 1 ; i < sortedItems.size() ; i++) {
            LocalSortable previousItem = sortedItems.get(i-1);
            LocalSortable currentItem = sortedItems.get(i);
            // The first item always gets the start key. Later items already above their
            // predecessor keep their order; the others get the next key after it. For example,
            // "O","O","A" becomes "O","P","Q".
            if (previousItem.getSortOrder().compareTo(currentItem.getSortOrder()) >= 0) {
                String newSortOrder = SortAlgorithm.calculateSortOrderAfter(previousItem.getSortOrder());
                currentItem.setSortOrder(newSortOrder);
            }
        }
        return sortedItems;
    }
}
