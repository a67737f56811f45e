package unnamed;

/** Stand-in for the ads SDK's analytics hooks handed to AdsManager.init; none is given. */
public interface AdsAnalytics {
}
