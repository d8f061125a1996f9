/*
 * Converts a group's name, icon path and icon file id to and from JSON through the Jackson holder.
 * Both directions share the same three key constants, so reading and writing stay in step.
 */
package com.melravel.handicalendar.sortable.localsortable.parser;

import com.melravel.handicalendar.common.jackson.JacksonHolder;
import com.melravel.handicalendar.common.jackson.JacksonSingleParser;
import com.melravel.handicalendar.sortable.localsortable.LocalSortableGroup;
import com.fasterxml.jackson.core.JsonFactory;

public class SortableItemGroupParser {

    private static final String JSON_FIELD_NAME = "name";
    private static final String JSON_FIELD_ICON = "icon";
    private static final String JSON_FIELD_ICON_ID = "fileId";


    public static LocalSortableGroup deserializeItem(JsonFactory jackFactory, String jsonData) {
        JacksonHolder holder = new JacksonSingleParser(jackFactory, jsonData).getJacksonHolder();
        // Each field is read with an empty string as the fallback argument. Only these three
        // fields are read, so the group's other state stays as the constructor sets it.
        String name = holder.getStringValue(JSON_FIELD_NAME, "");
        String icon = holder.getStringValue(JSON_FIELD_ICON, "");
        String iconId = holder.getStringValue(JSON_FIELD_ICON_ID, "");

        LocalSortableGroup group = new LocalSortableGroup();
        group.setRelativeIconPath(icon);
        group.setIconId(iconId);
        group.setName(name);
        return group;
    }

    /**
     * Writes the same three keys that deserializeItem reads, so name and icon data survive a round
     * trip; other group state is not written.
     */
    public static JacksonHolder serializeItem(LocalSortableGroup group) {
        JacksonHolder holder = new JacksonHolder();
        holder.put(JSON_FIELD_NAME, group.getName());
        holder.put(JSON_FIELD_ICON, group.getRelativeIconPath());
        holder.put(JSON_FIELD_ICON_ID, group.getIconId());
        return holder;
    }
}
