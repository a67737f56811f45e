package unnamed;

import android.app.Activity;

/** Stand-in for the store's in-app rating prompt: no store, no prompt. */
public class RateHelper {
    public static void show(Activity activity) {}
}
