/*
 * Unchecked exception carrying only a detail message, with no added fields.
 */
package com.melravel.handicalendar.whale2.exceptions;

public class ExpiredLicenseException extends RuntimeException {
    public ExpiredLicenseException(String detailMessage) {
        super(detailMessage);
    }
}
