package unnamed;

/** Stand-in for the ad SDK's banner placement: holds the unit id it is given; no banner loads. */
public class BannerAdManager {
    public static AdUnitConfig adId = AdUnitConfig.DEFAULT;
}
