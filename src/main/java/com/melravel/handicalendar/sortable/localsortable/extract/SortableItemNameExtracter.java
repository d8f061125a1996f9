/*
 * Reads the name key, falls back to the title key, and returns null when neither is present.
 */
package com.melravel.handicalendar.sortable.localsortable.extract;

import com.melravel.handicalendar.common.jackson.JacksonHolder;

public class SortableItemNameExtracter implements SortableItemFieldExtracterClient {
    private final static String DATA_ITEM_NAME_FIELD_NAME = "name";
    private final static String DATA_ITEM_NAME_FIELD_TITLE = "title";
    
    @Override
    public String extractName(JacksonHolder jacksonHolder) {
        // When both keys exist, name wins.
        if(jacksonHolder.containsKey(DATA_ITEM_NAME_FIELD_NAME)){
            // The empty string is passed as the default for getStringValue.
            return jacksonHolder.getStringValue(DATA_ITEM_NAME_FIELD_NAME, ""); 
        }else if(jacksonHolder.containsKey(DATA_ITEM_NAME_FIELD_TITLE)){
            return jacksonHolder.getStringValue(DATA_ITEM_NAME_FIELD_TITLE, ""); 
        }else{
            return null;
        }
    }
}
