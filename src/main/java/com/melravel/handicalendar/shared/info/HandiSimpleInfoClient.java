/*
 * Client that returns its info data directly from createInfoData.
 */
package com.melravel.handicalendar.shared.info;

import com.melravel.handicalendar.calendarbase.info.InfoData;

public interface HandiSimpleInfoClient extends HandiInfoClient {
	InfoData createInfoData();
}
