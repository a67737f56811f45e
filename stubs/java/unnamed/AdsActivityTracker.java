package unnamed;

import android.app.Activity;

/** Stand-in for the ads SDK's tracker of the current activity; no ad needs it. */
public class AdsActivityTracker {
    public static void track(Activity activity) {}
}
