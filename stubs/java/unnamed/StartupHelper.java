package unnamed;

import android.app.Activity;

/** Stand-in for a start-up check of an SDK on the home screen (consent or update prompt); nothing to do. */
public class StartupHelper {
    public static void check(Activity activity, Object callback) {}
}
