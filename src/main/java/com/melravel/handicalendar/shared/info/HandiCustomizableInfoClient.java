/*
 * Client that builds info data through a flow driven by a HandiInfoCreateData.
 */
package com.melravel.handicalendar.shared.info;

public interface HandiCustomizableInfoClient extends HandiInfoClient {
	void createInfoData(HandiInfoCreateData createData);
}
