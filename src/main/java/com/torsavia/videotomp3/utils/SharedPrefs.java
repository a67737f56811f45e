package com.torsavia.videotomp3.utils;

/** unnamed.PrefUtils under the name these callers import, with the names they call. */
public class SharedPrefs extends unnamed.PrefUtils {

    public static boolean getBoolean2(String key, boolean defaultValue) {
        return getBoolean(key, defaultValue);
    }

    public static void putBoolean2(String key, boolean value) {
        putBoolean(key, value);
    }

    public static boolean contains2(String key) {
        return contains(key);
    }
}
