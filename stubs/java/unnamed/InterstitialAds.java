package unnamed;

/** Stand-in for the interstitial placements of the ad SDK; each is the no-fill InterstitialAdManager. */
public class InterstitialAds {
    public static InterstitialAdManager getReturnAd() { return InterstitialAdManager.getInstance(); }
    public static InterstitialAdManager getOutputAd() { return InterstitialAdManager.getInstance(); }
    public static InterstitialAdManager outputPage() { return InterstitialAdManager.getInstance(); }
    public static InterstitialAdManager exitPage() { return InterstitialAdManager.getInstance(); }
}
