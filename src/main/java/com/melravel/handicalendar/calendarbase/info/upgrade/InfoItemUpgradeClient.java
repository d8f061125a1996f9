/*
 * Contract for converting a legacy BaseInfoItem into current InfoData, given the item's start
 * date.
 */
package com.melravel.handicalendar.calendarbase.info.upgrade;

import com.melravel.handicalendar.calendarbase.info.InfoData;
import com.melravel.handicalendar.shared.info.BaseInfoItem;

public interface InfoItemUpgradeClient {
	public InfoData upgradeFrom(BaseInfoItem infoItem, long startDate);
}
