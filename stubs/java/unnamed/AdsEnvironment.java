package unnamed;

import android.app.Application;

/** Stand-in for the ads SDK's environment set-up; no ad network, nothing to set up. */
public class AdsEnvironment {
    public static void init(Application application) {}
}
