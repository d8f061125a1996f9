/*
 * Builds a ContactInfoData by passing the raw key-value map to its public constructor, giving
 * InfoDataClient callers a typed wrapper for contact entries.
 */
package com.melravel.handicalendar.calendarbase.info.clients;

import com.melravel.handicalendar.calendarbase.info.InfoData;
import com.melravel.handicalendar.calendarbase.info.InfoDataClient;
import com.melravel.handicalendar.calendarbase.info.data.ContactInfoData;

import java.util.Map;

public class ContactInfoDataClient implements InfoDataClient {
    @Override
    public InfoData generateFrom(Map<String, Object> data) {
        return new ContactInfoData(data);
    }
}
