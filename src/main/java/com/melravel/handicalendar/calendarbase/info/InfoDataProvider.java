/*
 * Turns stored info JSON into an InfoDataCollection, picking each entry's builder by its type
 * string from a static registry that registerInfoParserClient fills.
 */
package com.melravel.handicalendar.calendarbase.info;

import android.text.TextUtils;

import com.melravel.handicalendar.calendarbase.info.data.NotSupportedInfoData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InfoDataProvider {
    private static Map<String, InfoDataClient> mInfoDataClients = new HashMap<String, InfoDataClient>();

    public static void registerInfoParserClient(String type, InfoDataClient infoDataClient) {
        // A second registration for the same type replaces the earlier client.
        mInfoDataClients.put(type, infoDataClient);
    }

    public static InfoDataCollection createInfoDataFrom(String json) {
        final InfoDataCollection infoDataCollection = new InfoDataCollection();
        // Null, empty, or text that fails the quick shape check yields an empty collection.
        if (!TextUtils.isEmpty(json) && InfoDataSerializer.isValidInfoItemJson(json)) {
            final List<InfoDataSerializer.ParsedData> parsedDatas = InfoDataSerializer.deserialize(json);
            for (InfoDataSerializer.ParsedData parsedData : parsedDatas) {
                final InfoDataClient client = mInfoDataClients.get(parsedData.type);
                if (client != null) {
                    infoDataCollection.add(client.generateFrom(parsedData.data));

                } else {
                    // A type with no registered client is kept as NotSupportedInfoData, holding
                    // its type and raw map.
                    infoDataCollection.add(new NotSupportedInfoData(parsedData.type, parsedData.data));
                }
            }
        }
        return infoDataCollection;
    }
}
