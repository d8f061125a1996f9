package com.melravel.handicalendar.common.utils;

import android.util.Base64;

/**
 * Base64 without line breaks. android.util.Base64 skips characters outside the alphabet, so the
 * decoders check the text first and throw IllegalArgumentException on text that is not Base64,
 * e.g. plain JSON.
 */
public class Base64Coder {

    public static char[] encode(byte[] in) {
        return Base64.encodeToString(in, Base64.NO_WRAP).toCharArray();
    }

    public static byte[] decode(String s) {
        String base64 = s.replaceAll("\\s", "");
        if (base64.length() % 4 != 0 || !base64.matches("[A-Za-z0-9+/]*={0,2}")) {
            throw new IllegalArgumentException("Base64Coder: Not a Base64 string");
        }
        return Base64.decode(base64, Base64.DEFAULT);
    }

    public static String decodeString(String s) {
        return new String(decode(s));
    }
}
