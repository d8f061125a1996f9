package com.melravel.handicalendar.shared.util;

import com.melravel.handicalendar.util.DeviceUtil;

public class StorageUtil {

    /**
     * Same id as DeviceUtil.getDeviceId, null when it is not known.
     */
    public static String getDeviceIdentifier() {
        return DeviceUtil.getDeviceId();
    }
}
