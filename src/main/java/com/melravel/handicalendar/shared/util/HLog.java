/*
 * Gives deprecated static logging calls that forward to Logg. d, w and l all log at debug level,
 * the e variants go to Logg.logAndCrasch, and exception goes to Logg.exception.
 */
package com.melravel.handicalendar.shared.util;

import com.melravel.handicalendar.common.log.Logg;

public class HLog {

    @Deprecated
    public static void d(String message) {
        Logg.d(message);
    }

    /**
     * Warnings are logged through Logg.d, the same as debug messages.
     */
    @Deprecated
    public static void w(String message) {
        Logg.d(message);
    }

    @Deprecated
    public static void l(String message) {
        Logg.d(message);
    }

    /**
     * An empty message is passed along with the throwable.
     */
    @Deprecated
    public static void e(Throwable e) {
        Logg.logAndCrasch("", e);
    }

    @Deprecated
    public static void e(String message) {
        Logg.logAndCrasch(message);
    }

    @Deprecated
    public static void e(Throwable e, String message) {
        Logg.logAndCrasch(message, e);
    }

    @Deprecated
    public static void exception(Throwable e) {
        Logg.exception(e);
    }

    @Deprecated
    public static void exception(Throwable e, String message) {
        Logg.exception(e, message);
    }
}
