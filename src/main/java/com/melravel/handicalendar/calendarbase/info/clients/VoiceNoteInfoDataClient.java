/*
 * Builds a VoiceNoteInfoData by passing the raw key-value map to its public constructor, giving
 * InfoDataClient callers a typed wrapper for voice notes.
 */
package com.melravel.handicalendar.calendarbase.info.clients;

import com.melravel.handicalendar.calendarbase.info.InfoData;
import com.melravel.handicalendar.calendarbase.info.InfoDataClient;
import com.melravel.handicalendar.calendarbase.info.data.VoiceNoteInfoData;

import java.util.Map;

public class VoiceNoteInfoDataClient implements InfoDataClient {

    @Override
    public InfoData generateFrom(Map<String, Object> data) {
        return new VoiceNoteInfoData(data);
    }
}
