/*
 * Sends problems to Crashlytics as recorded exceptions. Unexpected behaviour becomes a new
 * Throwable labelled with the file name, and each exception is preceded by a log line saying
 * whether it was fatal.
 */
package com.melravel.handicalendar.common.log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class Analytics {

    public static void trackUnexpectedBehavior(String fileName, String message) {
        FirebaseCrashlytics.getInstance().recordException(new Throwable(fileName + ": " + message));
    }

    public static void trackException(Throwable throwable, boolean fatal) {
        FirebaseCrashlytics.getInstance().log("uncaught:" + fatal);
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }
}
