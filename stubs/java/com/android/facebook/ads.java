package com.android.facebook;

import android.app.Activity;

/** Stand-in for an ad SDK hook that MainActivity calls on every resume; it does nothing. */
public class ads {
    public static void get(Activity activity) {}
}
