package com.melravel.handicalendar.shared.util;

import com.melravel.handicalendar.BuildConfig;

/**
 * Version of the installed app, read from BuildConfig.
 */
public class VersionInfo {
    private static final String NAME = "Calendar";

    public String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    public int getVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    /**
     * The app name that RootApplication appends to the package name for its version.ini section.
     */
    public String getName() {
        return NAME;
    }
}
