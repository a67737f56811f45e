package unnamed;

import android.app.Application;

/** Stand-in for the ads SDK's stored options: ads are not muted and start as soon as asked. */
public class AdsOptions {
    private static final AdsOptions instance = new AdsOptions();

    public static void init(Application application, AnalyticsLogger logger) {}

    public static AdsOptions getInstance() {
        return instance;
    }

    public boolean isMuted() {
        return false;
    }

    public boolean isLazyInit() {
        return false;
    }
}
