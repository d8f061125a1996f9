/*
 * Pulls a display name out of an item's JSON data string. The data is parsed once into a
 * JacksonHolder and handed to the client registered for the class identifier, or to the default
 * name extracter when none is. The registry is a static map shared by all callers, so a client
 * must be registered before extraction for it to take effect.
 */
package com.melravel.handicalendar.sortable.localsortable.extract;

import com.melravel.handicalendar.common.jackson.JacksonHolder;
import com.melravel.handicalendar.common.jackson.JacksonSingleParser;
import com.fasterxml.jackson.core.JsonFactory;

import java.util.HashMap;
import java.util.Map;

public class SortableItemFieldExtracter {
    private static final Map<String, SortableItemFieldExtracterClient> mClients = new HashMap<String, SortableItemFieldExtracterClient>();
    private static final SortableItemFieldExtracterClient mDefaultClient = new SortableItemNameExtracter();
    
    public static void addNewClient(String clientId, SortableItemFieldExtracterClient client) {
        // Registering again under the same id replaces the earlier client.
        mClients.put(clientId, client);
    }
    
    public static String extractNameFromDataString(String correspondingClassIdentifier, String data, JsonFactory factory) {
        // Parsing happens before the lookup, so it runs even when the default client is used.
        JacksonHolder jacksonHolder = new JacksonSingleParser(factory, data).getJacksonHolder();
        if(mClients.containsKey(correspondingClassIdentifier)){
            return mClients.get(correspondingClassIdentifier).extractName(jacksonHolder);
        }else {
            return mDefaultClient.extractName(jacksonHolder);    
        }
    }
}
