package unnamed;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the ad SDK's interstitial and splash ads (also InterstitialManager and the
 * placements of InterstitialAds): the network has no fill, so no ad can be shown and nothing loads.
 */
public class InterstitialAdManager {
    public static AdUnitConfig sDefaultConfig = AdUnitConfig.DEFAULT;
    public static AdUnitConfig sRewardedConfig = AdUnitConfig.DEFAULT;
    private static final InterstitialAdManager instance = new InterstitialAdManager();

    InterstitialAdManager() {
    }

    public static InterstitialAdManager getInstance() {
        return instance;
    }

    public static InterstitialAdManager getInterstitialInstance() {
        return instance;
    }

    public boolean canShowAd() {
        return false;
    }

    public SplashAd createSplashAd(Context context, SplashAd.Listener listener) {
        return new SplashAd(listener);
    }

    public void preload() {}
    public void load(Activity activity) {}
    public void show(Activity activity) {}
}
