/*
 * Validates login input: email addresses are checked against the platform's email pattern, and
 * usernames against a fixed character rule. Both checks reject null.
 */
package com.melravel.handicalendar.common.utils;

import android.util.Patterns;

import java.util.regex.Pattern;

public class LoginUtil {

    /**
     * Allows 3 to 100 characters drawn from the letters a–z and å, ä, ö, digits, underscore and
     * hyphen. Because the pattern is compiled case-insensitively, capitals are accepted too.
     */
    private static final String USERNAME_PATTERN =
            "^[a-zåäöÅÄÖ0-9_-]{3,100}$";

    public static boolean isValidEmail(String email) {
        if(email == null) {
            return false;
        }
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidUsername(String username) {
        if(username == null) {
            return false;
        }

        Pattern pattern = Pattern.compile(USERNAME_PATTERN, Pattern.CASE_INSENSITIVE);
        return pattern.matcher(username).matches();
    }
}
