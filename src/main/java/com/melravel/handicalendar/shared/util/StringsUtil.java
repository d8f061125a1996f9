package com.melravel.handicalendar.shared.util;

import java.util.Locale;

public class StringsUtil {

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * True for whole numbers only, such as "42" or "-7", so the text can be given to
     * Integer.parseInt or Long.parseLong.
     */
    public static boolean isNumeric(String str) {
        return str != null && str.matches("-?\\d+");
    }

    /**
     * Upper-cases the first character only, e.g. "monday 3 may" gives "Monday 3 may".
     */
    public static String capitalizeString(String str) {
        if (isNullOrEmpty(str)) {
            return str;
        }
        return str.substring(0, 1).toUpperCase(Locale.getDefault()) + str.substring(1);
    }

    /**
     * The text up to the first line break, or all of it when there is none.
     */
    public static String getFirstLine(String str) {
        if (str == null) {
            return null;
        }
        int end = str.indexOf('\n');
        return end < 0 ? str : str.substring(0, end);
    }

    /**
     * E.g. 1500000 gives "1.5 MB" with si, or "1.4 MiB" without.
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.getDefault(), "%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }
}
