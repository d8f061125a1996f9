/*
 * Builds a NoteInfoData from a raw key-value map through its fromData factory, so code holding an
 * InfoDataClient can turn stored data into this wrapper.
 */
package com.melravel.handicalendar.calendarbase.info.clients;

import com.melravel.handicalendar.calendarbase.info.InfoData;
import com.melravel.handicalendar.calendarbase.info.InfoDataClient;
import com.melravel.handicalendar.calendarbase.info.data.NoteInfoData;

import java.util.Map;

public class NoteInfoDataClient implements InfoDataClient {
    @Override
    public InfoData generateFrom(Map<String, Object> data) {
        return NoteInfoData.fromData(data);
    }
}
