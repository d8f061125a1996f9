package com.melravel.handicalendar.common.log;

import android.util.Log;

/**
 * A class used to log messages.
 */
public class Logg {
    /**
     * Created when this class is first loaded, so RootProject must already supply a context and
     * process name at that point.
     */
    private static LogWriter mLogWriter = new LogWriter();
    private static boolean mDevelopmentMode = false;

    private static String mLogPrefix = "Melravel";

    public static void setLogPrefix(String logPrefix) {
        mLogPrefix = logPrefix;
    }

    public static void setDevelopmentMode(boolean isDevelopmentMode) {
        mDevelopmentMode = isDevelopmentMode;
    }

    public static boolean isDevelopmentMode() {
        return mDevelopmentMode;
    }

    /**
     * Log a d message to the log.
     *
     * @param message The message to log.
     */
    public static void d(final String message) {
        // Each debug message goes both to logcat, under the current prefix, and to the log file.
        Log.d(mLogPrefix, message);
        if (mLogWriter != null) {
            mLogWriter.writeLog(message);
        }
    }

    /**
     * Log an Exception to the log.
     *
     * @param throwable The Throwable to log.
     */
    public static void exception(final Throwable throwable) {
        exception(throwable, null);
    }

    /**
     * Log an Exception to the log.
     *
     * @param throwable The Throwable to log.
     */
    public static void exception(final Throwable throwable, final String message) {
        Log.w(mLogPrefix, "Exception: " + throwable + " " + (message == null ? "" : message));
        // The exception reaches logcat, analytics as non-fatal, and the log file.
        throwable.printStackTrace();
        Analytics.trackException(throwable, false);
        if (mLogWriter != null) {
            // The message argument is not passed on, so the file gets no caller text, only the
            // stack trace.
            mLogWriter.writeCaughtException(null, throwable);
        }
    }

    /**
     * This method should only be used if a critical error has occurred during
     * runtime and the program needs to be aborted.
     *
     * @param message The reason for the crash.
     */
    public static void logAndCrasch(final String message) {
        logAndCrasch(message, null);
    }

    /**
     * This method should only be used if a critical error has occurred during
     * runtime and the program needs to be aborted. This will still stop the app
     * from running.
     *
     * @param message The reason for the crash.
     */
    public static void logAndCrasch(final String message, final Throwable throwable) {
        // A null throwable is allowed; logcat then shows only the message.
        String errorMessage = throwable != null ? throwable.getMessage() : "";
        Log.e(mLogPrefix, "Fatal error: " + message + " " + errorMessage);
        Analytics.trackException(throwable, true);
        if (mLogWriter != null) {
            mLogWriter.writeError(message, throwable);
        }
        // Always throws, so code after a call never runs. The throwable becomes the cause when
        // present.
        if (throwable != null) {
            throw new RuntimeException(message, throwable);
        } else {
            throw new RuntimeException(message);
        }
    }

    /**
     * Used by the uncaught-exception handler. Unlike logAndCrasch it does not throw; the crash
     * itself is left to the caller.
     */
    static void logFatal(final Throwable throwable) {
        Analytics.trackException(throwable, true);
        if (mLogWriter != null) {
            mLogWriter.writeError("Fatal: ", throwable);
        }
    }
}
