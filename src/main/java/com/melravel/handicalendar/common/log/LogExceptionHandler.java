/*
 * Installs a process-wide uncaught-exception hook that writes the crash through Logg, then passes
 * it to the handler that was installed before.
 */
package com.melravel.handicalendar.common.log;

public class LogExceptionHandler implements
        Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler mDefaultExceptionHandler;
    private static LogExceptionHandler mInstance;

    private LogExceptionHandler() {

    }

    public static void registerExceptionHandler() {
        // Guarded so a second call does not install the handler again, where it would capture
        // itself as the previous handler and call itself without end.
        if (mInstance == null) {
            mInstance = new LogExceptionHandler();
            mInstance.register();
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Logg.logFatal(ex);
        mDefaultExceptionHandler.uncaughtException(thread, ex);
    }

    private void register() {
        mDefaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

}
