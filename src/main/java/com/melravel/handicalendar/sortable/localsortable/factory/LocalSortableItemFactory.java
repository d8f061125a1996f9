/*
 * Contract for building items or groups from a JSON data string and for writing an item's data
 * field back as JSON.
 */
package com.melravel.handicalendar.sortable.localsortable.factory;

import com.melravel.handicalendar.sortable.localsortable.LocalSortable;

public interface LocalSortableItemFactory {
    LocalSortable createItem(String jsonDataString);

    LocalSortable createGroup(String jsonDataString);

    String createJsonForDataField(LocalSortable localSortable);
}
