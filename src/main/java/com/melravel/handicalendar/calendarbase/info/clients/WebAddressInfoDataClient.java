/*
 * Builds a WebAddressInfoData from a raw key-value map through its fromData factory, so code
 * holding any InfoDataClient can turn stored data into this typed wrapper.
 */
package com.melravel.handicalendar.calendarbase.info.clients;

import com.melravel.handicalendar.calendarbase.info.InfoData;
import com.melravel.handicalendar.calendarbase.info.InfoDataClient;
import com.melravel.handicalendar.calendarbase.info.data.WebAddressInfoData;

import java.util.Map;

public class WebAddressInfoDataClient implements InfoDataClient {

    @Override
    public InfoData generateFrom(Map<String, Object> data) {
        return WebAddressInfoData.fromData(data);
    }
}
