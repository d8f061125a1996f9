/*
 * Checked IOException that carries an InternetStatus.Status and reports it as its message.
 */
package com.melravel.handicalendar.whale2.exceptions;

import com.melravel.handicalendar.common.net.status.InternetStatus;

import java.io.IOException;

public class InternetStatusException extends IOException {
    private InternetStatus.Status mStatus;

    public InternetStatusException(InternetStatus.Status status) {
        mStatus = status;
    }

    public InternetStatus.Status getStatus() {
        return mStatus;
    }

    /**
     * Built from the status's toString on each call, so the status must not be null.
     */
    @Override
    public String getMessage() {
        return mStatus.toString();
    }

}
