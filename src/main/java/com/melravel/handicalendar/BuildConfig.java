package com.melravel.handicalendar;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.melravel.handicalendar";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String GIT_BRANCH = "2.1.9";
    public static final String GIT_HASH = "16217c2e";
    public static final int VERSION_CODE = 129;
    public static final String VERSION_NAME = "2.1.9";
    public static final String MIXPANEL_HANDICALENDAR_ANDROID = "YOUR_MIXPANEL_TOKEN";
    public static final String MIXPANEL_SANDBOX = "YOUR_MIXPANEL_SANDBOX_TOKEN";
}
