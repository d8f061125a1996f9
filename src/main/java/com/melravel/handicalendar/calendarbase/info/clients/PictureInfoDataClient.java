/*
 * Builds a PictureInfoData from a raw key-value map through its fromData factory, so code holding
 * any InfoDataClient can turn stored data into this typed wrapper.
 */
package com.melravel.handicalendar.calendarbase.info.clients;

import com.melravel.handicalendar.calendarbase.info.InfoData;
import com.melravel.handicalendar.calendarbase.info.InfoDataClient;
import com.melravel.handicalendar.calendarbase.info.data.PictureInfoData;

import java.util.Map;

public class PictureInfoDataClient implements InfoDataClient {

    @Override
    public InfoData generateFrom(Map<String, Object> data) {
        return PictureInfoData.fromData(data);
    }
}
