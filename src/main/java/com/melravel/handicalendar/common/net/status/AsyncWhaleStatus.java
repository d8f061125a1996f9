/*
 * Runs the same broadcast-driven checks as its parent, but each one probes the whale service
 * through getWhaleStatus.
 */
package com.melravel.handicalendar.common.net.status;

public class AsyncWhaleStatus extends AsyncInternetStatus {
    @Override
    protected InternetStatus.Status doInBackground() {
        return InternetStatus.getWhaleStatus();
    }
}
