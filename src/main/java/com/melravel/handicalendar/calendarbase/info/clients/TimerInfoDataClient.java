/*
 * Builds a TimerInfoData by passing the raw key-value map to its public constructor, giving
 * InfoDataClient callers a typed wrapper for timer entries.
 */
package com.melravel.handicalendar.calendarbase.info.clients;

import com.melravel.handicalendar.calendarbase.info.InfoData;
import com.melravel.handicalendar.calendarbase.info.InfoDataClient;
import com.melravel.handicalendar.calendarbase.info.data.TimerInfoData;

import java.util.Map;

public class TimerInfoDataClient implements InfoDataClient {

    @Override
    public InfoData generateFrom(Map<String, Object> data) {
        return new TimerInfoData(data);
    }
}
