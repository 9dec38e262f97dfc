/*
 * Checks phone numbers and passwords with regular expressions, and compares string starts and ends
 * ignoring case; every check returns false for a null string.
 */
package com.dorsanix.client.component.utils;

public class StringUtils {

    /** 11 digits starting with 1. */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }

    /** 8-20 visible ASCII characters with at least one letter and one digit. */
    public static boolean isStrongPasswd(String pwd) {
        // The two lookaheads require a letter and a digit, and the range excludes spaces, so
        // "abc12345" passes while "abcdefgh" fails.
        return pwd != null && pwd.matches("(?=.*[A-Za-z])(?=.*\\d)[\\x21-\\x7E]{8,20}");
    }

    public static boolean startsWithIgnoreCase(String str, String prefix) {
        return str != null && str.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    public static boolean endsWithIgnoreCase(String str, String suffix) {
        // regionMatches returns false when the region falls outside either string, so a string
        // shorter than the suffix gives a negative offset and false.
        return str != null && str.regionMatches(true, str.length() - suffix.length(), suffix, 0, suffix.length());
    }
}
