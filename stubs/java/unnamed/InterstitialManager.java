package unnamed;

/** Stand-in: another name of the interstitial ads {@link InterstitialAdManager}; nothing loads. */
public class InterstitialManager extends InterstitialAdManager {
}
