/*
 * Static checks that throw AssertionError, with or without a caller message, when a boolean, null
 * or nonzero-integer test fails; checks that pass return silently. They build and throw the error
 * themselves, so they fire whether or not JVM assertions are enabled.
 */
package com.melravel.handicalendar.shared.util;

public class HandiAssert {
    public static void isTrue(boolean test) {
        if (!test) {
            throw new AssertionError();
        }
    }

    public static void isTrue(boolean test, String msg) {
        if (!test) {
            throw new AssertionError(msg);
        }
    }

    public static void isFalse(boolean test) {
        if (test) {
            throw new AssertionError();
        }
    }

    public static void isFalse(boolean test, String msg) {
        if (test) {
            throw new AssertionError(msg);
        }
    }

    public static void isNotNull(Object object) {
        // Null is detected by dereferencing, so this overload throws NullPointerException rather
        // than AssertionError.
        object.getClass();
    }

    public static void isNotNull(Object obj, String msg) {
        if (obj == null) {
            throw new AssertionError(msg);
        }
    }

    public static void isNull(Object obj, String msg) {
        if (obj != null) {
            throw new AssertionError(msg);
        }
    }

    public static void isNull(Object obj) {
        if (obj != null) {
            throw new AssertionError();
        }
    }

    public static void isNotZero(int object) {
        if (object == 0) {
            throw new AssertionError();
        }
    }

    public static void isNotZero(int object, String msg) {
        if (object == 0) {
            throw new AssertionError(msg);
        }
    }
}
