/*
 * Converts between SortableItem and a flat JSON object with the keys id, sortOrder, groupId, data,
 * group and type. deserialize reads those keys from a JacksonHolder and derives the item name from
 * type and data. serialize writes the same keys but never the name, so a round trip recomputes the
 * name instead of storing it.
 */
package com.melravel.handicalendar.configuration.defaultdata;

import com.melravel.handicalendar.common.jackson.JacksonHolder;
import com.melravel.handicalendar.sortable.localsortable.SortableItem;
import com.melravel.handicalendar.sortable.localsortable.extract.SortableItemFieldExtracter;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

public class SortableItemDefaultDataSerializer {

    private static final String ID = "id";
    private static final String SORT_ORDER = "sortOrder";
    private static final String GROUP_ID = "groupId";
    private static final String DATA = "data";
    private static final String GROUP = "group";
    private static final String TYPE = "type";

    /**
     * One factory is reused by SortableItemFieldExtracter on every deserialize call.
     */
    private JsonFactory mFactory;


    public SortableItemDefaultDataSerializer() {
        this.mFactory = new JsonFactory();
    }

    public SortableItem deserialize(JacksonHolder json) {
        // Missing keys default as follows: id, sortOrder and groupId become null, data and type
        // become the empty string, and group becomes false.
        String id = json.getStringValue(ID, null);
        String sortOrder = json.getStringValue(SORT_ORDER, null);
        String groupId = json.getStringValue(GROUP_ID, null);
        String data = json.getStringValue(DATA, "");
        String type = json.getStringValue(TYPE, "");
        boolean isGroup = json.getBooleanValue(GROUP, false);

        String name = SortableItemFieldExtracter.extractNameFromDataString(type, data, mFactory);

        SortableItem result = new SortableItem(isGroup, data);
        result.setId(id)
                .setSortOrder(sortOrder)
                .setGroupId(groupId)
                .setType(type)
                .setName(name)
                .setUnsyncedChanges(true);

        // Called after every setter, including setUnsyncedChanges(true).
        result.resetDirtyFlag();

        return result;
    }

    /**
     * Writes one complete object. The caller owns the generator and decides when to flush or close
     * it.
     */
    public void serialize(SortableItem obj, JsonGenerator jgen) throws IOException {
        jgen.writeStartObject();
        jgen.writeStringField(ID, obj.getId());
        jgen.writeStringField(SORT_ORDER, obj.getSortOrder());
        jgen.writeStringField(GROUP_ID, obj.getGroupId());
        jgen.writeStringField(DATA, obj.getData());
        jgen.writeBooleanField(GROUP, obj.isGroup());
        jgen.writeStringField(TYPE, obj.getType());
        jgen.writeEndObject();
    }

}
