/*
 * Three visibility levels, each carrying a fixed integer code returned by getValue.
 */
package com.melravel.handicalendar.calendarbase.model;

public enum AvailableForType {
    ONLY_ME(1),
    SELECTED_SUPPORT_PERSONS(2),
    EVERYONE(3);

    private final int value;

    AvailableForType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
