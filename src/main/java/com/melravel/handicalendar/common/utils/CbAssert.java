/*
 * Static assertion helpers: the first four pass straight through to HandiAssert, while the last
 * two make their own checks and throw AssertionError themselves.
 */
package com.melravel.handicalendar.common.utils;

import com.melravel.handicalendar.shared.util.HandiAssert;

/**
 * Same checks as HandiAssert (a failing check throws AssertionError), plus isNotNullOrEmpty and a
 * static two-argument equals.
 */
public class CbAssert {
    public static void isTrue(boolean test, String msg) {
        HandiAssert.isTrue(test, msg);
    }

    public static void isFalse(boolean test, String msg) {
        HandiAssert.isFalse(test, msg);
    }

    public static void isNull(Object obj, String msg) {
        HandiAssert.isNull(obj, msg);
    }

    public static void isNotNull(Object obj, String msg) {
        HandiAssert.isNotNull(obj, msg);
    }

    public static void isNotNullOrEmpty(String str, String msg) {
        // Only the length is checked, so an empty string fails like null, but a string of spaces
        // such as " " passes.
        if (str == null || str.length() == 0) {
            throw new AssertionError(msg);
        }
    }

    public static void equals(Object expected, Object actual) {
        // Two nulls count as equal, and a null expected with a non-null actual fails; otherwise
        // the result comes from expected.equals(actual), never from actual.equals(expected).
        if (expected == null ? actual != null : !expected.equals(actual)) {
            throw new AssertionError(expected + " != " + actual);
        }
    }
}
