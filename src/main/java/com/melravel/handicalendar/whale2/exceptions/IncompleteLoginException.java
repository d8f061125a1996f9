/*
 * Unchecked exception carrying only a message, with no added fields or behavior.
 */
package com.melravel.handicalendar.whale2.exceptions;

public class IncompleteLoginException extends RuntimeException {
    public IncompleteLoginException(String message) {
        super(message);
    }
}
