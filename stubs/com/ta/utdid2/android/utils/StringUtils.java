package com.ta.utdid2.android.utils;

/**
 * Stand-in for the device-id SDK's string helper (StringUtils).
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
