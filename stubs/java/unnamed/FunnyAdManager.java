package unnamed;

/** Stand-in for the ad SDK's full-screen "funny" native ad: no fill, so there is never an ad. */
public class FunnyAdManager {
    public static AdUnitConfig adId = AdUnitConfig.DEFAULT;
    private static final FunnyAdManager instance = new FunnyAdManager();

    public static FunnyAdManager getInstance() {
        return instance;
    }

    public FunnyAd getAd() {
        return null;
    }
}
