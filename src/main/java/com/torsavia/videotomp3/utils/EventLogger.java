package com.torsavia.videotomp3.utils;

import unnamed.Logger;

/** unnamed.Logger under the name these callers import; their "events" are debug lines. */
public class EventLogger extends Logger {

    public static void logEvent(String tag, String message) {
        debug(tag, message);
    }
}
