/*
 * Contract to reset sync settings, report the last successful sync, and start a sync.
 */
package com.melravel.handicalendar.whale2.push;

public interface SyncSettings {

    void resetSettings();

    long lastSuccessfulSync();

    void initiateSync();
}
