/*
 * Base factory that converts items to and from JSON with one JsonFactory shared by every call.
 * Groups always go through SortableItemGroupParser, while plain items go through the subclass's
 * deserializeItem and serializeItem. Writing picks the path from isGroup, but createItem and
 * createGroup trust the caller to choose.
 */
package com.melravel.handicalendar.sortable.localsortable.factory;

import com.melravel.handicalendar.common.jackson.JacksonHolder;
import com.melravel.handicalendar.common.jackson.JacksonSerializer;
import com.melravel.handicalendar.sortable.localsortable.LocalSortable;
import com.melravel.handicalendar.sortable.localsortable.LocalSortableGroup;
import com.melravel.handicalendar.sortable.localsortable.parser.SortableItemGroupParser;
import com.fasterxml.jackson.core.JsonFactory;

public abstract class DefaultSortableItemFactory implements LocalSortableItemFactory {
    private final JsonFactory mFactory = new JsonFactory();

    @Override
    public LocalSortable createItem(String jsonDataString) {
        return deserializeItem(mFactory, jsonDataString);
    }

    @Override
    public LocalSortable createGroup(String jsonDataString) {
        // Bypasses the subclass entirely; group parsing is the same for every subclass.
        return SortableItemGroupParser.deserializeItem(mFactory, jsonDataString);
    }

    @Override
    public String createJsonForDataField(LocalSortable localSortable) {
        JacksonHolder jacksonHolder;
        if (localSortable.isGroup()) {
            // The cast throws ClassCastException if isGroup is true on an object that is not a
            // LocalSortableGroup.
            jacksonHolder = SortableItemGroupParser.serializeItem((LocalSortableGroup) localSortable);
        } else {
            jacksonHolder = serializeItem(localSortable);
        }
        return JacksonSerializer.serialize(mFactory, jacksonHolder);
    }

    /**
     * Receives the shared factory so subclasses need not create their own.
     */
    abstract public LocalSortable deserializeItem(JsonFactory factory, String jsonDataString);

    abstract public JacksonHolder serializeItem(LocalSortable localSortable);

}
