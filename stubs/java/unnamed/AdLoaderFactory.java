package unnamed;

/** Stand-in for the ad SDK's rewarded ad placement: holds the unit id it is given; no ad loads. */
public class AdLoaderFactory {
    public static AdUnitConfig adId = AdUnitConfig.DEFAULT;
}
