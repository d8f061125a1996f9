/*
 * Declares a two-way conversion between a raw string and its formatted form, with both directions
 * supplied by subclasses.
 */
package com.melravel.handicalendar.shared.util;

public abstract class Formatter {
    public abstract String getFormatedToRaw(String formatedValue);

    public abstract String getRawToFormated(String rawValue);
}
