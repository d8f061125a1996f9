/*
 * Alarm client that fires at the stored license expiration date and then tries to fetch licenses.
 * On failure it posts a license message for the configured end date; on success it only logs. Once
 * the expiration date is in the past, updateAlarm in CbAlarmManager ignores it.
 */
package com.melravel.handicalendar.alarm;

import com.melravel.handicalendar.auth.FetchLicencesHelper;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.whale2.WhaleUserData;

public class LicenseExpiredAlarmClient implements AlarmClient, FetchLicencesHelper.FetchLicencesHelperListener {

    @Override
    public void fetchLicensesCompleted() {
        Logg.d("LicenseExpiredAlarmClient: client tried to fetch licenses and successfully found a new license.");
    }

    @Override
    public void fetchLicensesFailed() {
        FetchLicencesHelper.createLicenseMessage(ConfigSettings.WHALE_LICENSE_END_DATE.get());
    }

    @Override
    public long getNextAlarm(long time) {
        return WhaleUserData.getLicenseExpirationDate().getDateTimeInMs();
    }

    @Override
    public void onAlarm(long time) {
        new FetchLicencesHelper(this).startFetchingLicenses();
    }
}
