package com.framework.util;

public class CommonUtils {

    public static boolean isEmpty(String str) {
        // Only null and "" count as empty; a string of spaces such as " " does not.
        return str == null || str.length() == 0;
    }

    /**
     * The string, or "" when it is null.
     */
    public static String checkIsNull(String str) {
        return str == null ? "" : str;
    }

    /**
     * The object, or defaultObj when it is null.
     */
    public static <T> T checkIsNull(T obj, T defaultObj) {
        return obj == null ? defaultObj : obj;
    }
}
