package unnamed;

/** Stand-in for the ads SDK's analytics logger handed to AdsManager.init; none is given. */
public interface AnalyticsLogger {
}
