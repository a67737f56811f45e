package com.torsavia.videotomp3.utils;

/** unnamed.PrefUtils under the name these callers import. */
public class AppPrefs extends unnamed.PrefUtils {
}
