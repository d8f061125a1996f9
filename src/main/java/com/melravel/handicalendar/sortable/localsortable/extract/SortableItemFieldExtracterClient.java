/*
 * Strategy that turns parsed JSON data into an item's name.
 */
package com.melravel.handicalendar.sortable.localsortable.extract;

import com.melravel.handicalendar.common.jackson.JacksonHolder;

public interface SortableItemFieldExtracterClient {
    String extractName(JacksonHolder jacksonHolder);
}
