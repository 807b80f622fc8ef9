/*
 * Static emptiness test that treats null the same as "".
 */
package com.melnodex.core.utils;

public class StringUtils {
    private StringUtils() {
    }

    /** True for null and "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
