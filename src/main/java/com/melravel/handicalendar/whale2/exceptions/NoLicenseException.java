/*
 * Unchecked exception that wraps a message and adds nothing else.
 */
package com.melravel.handicalendar.whale2.exceptions;

public class NoLicenseException extends RuntimeException {
    public NoLicenseException(String message) {
        super(message);
    }
}
