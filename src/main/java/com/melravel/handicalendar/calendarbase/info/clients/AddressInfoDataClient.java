/*
 * Builds an AddressInfoData from a raw key-value map through its fromData factory, so code holding
 * any InfoDataClient can turn stored data into this typed wrapper.
 */
package com.melravel.handicalendar.calendarbase.info.clients;

import com.melravel.handicalendar.calendarbase.info.InfoData;
import com.melravel.handicalendar.calendarbase.info.InfoDataClient;
import com.melravel.handicalendar.calendarbase.info.data.AddressInfoData;

import java.util.Map;

public class AddressInfoDataClient implements InfoDataClient {

    @Override
    public InfoData generateFrom(Map<String, Object> data) {
        return AddressInfoData.fromData(data);
    }
}
