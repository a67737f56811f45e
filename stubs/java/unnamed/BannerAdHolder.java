package unnamed;

import android.view.ViewGroup;

/** Stand-in for the ad SDK's shared banner: no banner was ever loaded, so it sits in no container. */
public class BannerAdHolder {
    private static final BannerAdHolder instance = new BannerAdHolder();

    public static BannerAdHolder getInstance() {
        return instance;
    }

    public ViewGroup getContainer() {
        return null;
    }
}
