/*
 * Interface for an indexed, refreshable view over sortable items with position lookup, single-item
 * put and save-all, implemented here by the manager's visible set.
 */
package com.melravel.handicalendar.sortable.localsortable.localsortableset;

import com.melravel.handicalendar.sortable.localsortable.LocalSortable;

import java.util.List;

public interface SortableItemSet {

    public int getCount();

    public boolean isEmpty();

    public LocalSortable getItem(int i);

    public int getItemPosition(String itemId);

    public boolean needsRefresh();

    public void refresh();
    public void saveAll();
    public void put(LocalSortable item);
    public List<LocalSortable> getAll();

    public LocalSortable getItemFromId(String id);
}
