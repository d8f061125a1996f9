/*
 * Gives the app's version name by asking a new VersionInfo on each call.
 */
package com.melravel.handicalendar.common.utils;

import com.melravel.handicalendar.shared.util.VersionInfo;

public class ApplicationUtil {

    public static String getVersionName() {
        return new VersionInfo().getVersionName();
    }
}
