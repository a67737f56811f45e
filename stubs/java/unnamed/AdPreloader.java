package unnamed;

import android.app.Activity;

/** Stand-in for the ad SDK's preloader of the picker's ads: no ad network fills, nothing loads. */
public class AdPreloader {
    private static final AdPreloader instance = new AdPreloader();

    public static AdPreloader forCreate() {
        return instance;
    }

    public static AdPreloader forPause() {
        return instance;
    }

    public void preload(Activity activity) {}
}
