package com.melravel.handicalendar.util;

import android.os.Build;
import android.provider.Settings;

import com.melravel.handicalendar.common.baseapplication.RootProject;

public class DeviceUtil {

    /**
     * The ANDROID_ID of the device, or null when the app context is not set yet.
     */
    public static String getDeviceId() {
        if (RootProject.getContext() == null) {
            return null;
        }
        return Settings.Secure.getString(RootProject.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }
}
