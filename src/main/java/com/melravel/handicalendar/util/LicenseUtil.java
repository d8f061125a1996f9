/*
 * Tells whether the license end time, a millisecond timestamp compared with
 * System.currentTimeMillis, is already past.
 */
package com.melravel.handicalendar.util;

import com.melravel.handicalendar.common.settings.ConfigSettings;

public class LicenseUtil {

    public static boolean licenseExpired() {
        Long expirationTime = ConfigSettings.WHALE_LICENSE_END_DATE.get();
        return licenseExpired(expirationTime);
    }

    public static boolean licenseExpired(final long endDate) {
        // An end time equal to the current millisecond still counts as valid.
        return endDate < System.currentTimeMillis();
    }
}
