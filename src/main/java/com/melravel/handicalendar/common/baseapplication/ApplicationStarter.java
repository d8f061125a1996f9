package com.melravel.handicalendar.common.baseapplication;

/**
 * All application starters should implement this interface. They get a callback
 * on app start in the appropriate application process that they can use to start
 * relevant functionality.
 */
public interface ApplicationStarter {

    /**
     * This function will be called every time a new process for the application is started by
     * android. It is called before any activity is started for the process.
     * @param processName the name of the process
     * @param isMainProcess true if the started process is the app's main process
     */
    void onProcessStart(String processName, boolean isMainProcess);
}
