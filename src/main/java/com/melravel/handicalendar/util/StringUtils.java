/*
 * Short wrappers around StringsUtil and TextUtils for capitalizing and joining text.
 */
package com.melravel.handicalendar.util;

import android.text.TextUtils;

import com.melravel.handicalendar.shared.util.StringsUtil;

import java.util.List;

public class StringUtils {

    public static String capitalize(String str) {
        return StringsUtil.capitalizeString(str);
    }

    /**
     * E.g. [30, 5] and ";" give "30;5".
     */
    public static String join(List<?> list, String separator) {
        // Each element becomes text through its toString, and an empty list gives an empty string.
        return TextUtils.join(separator, list);
    }
}
