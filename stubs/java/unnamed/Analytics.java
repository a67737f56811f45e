package unnamed;

/**
 * Stand-in for the analytics SDK client (events, user flows, screens, errors and the extra text of
 * crash reports). It records nothing. Analytics2, EventReporter, EventTracker, ConversionTracker,
 * FlowLogger, FlowTracker, EntranceTracker and RemoteConfigHelper.logEvent are other names for it.
 */
public class Analytics {
    private static final Analytics instance = new Analytics();

    public static Analytics getInstance() {
        return instance;
    }

    public static void event(String name, Object... values) {}
    public static void flowEvent(String name, Object... values) {}
    public static void log(String name, Object... values) {}
    public static void logAction(String name, Object... values) {}
    public static void logCategory(String name, Object... values) {}
    public static void logClick(String name, Object... values) {}
    public static void logEvent(String name, Object... values) {}
    public static void logEventWithValue(String name, Object... values) {}
    public static void logException(Throwable error) {}
    public static void logFlow(String name, Object... values) {}
    public static void logFlowEvent(String name, Object... values) {}
    public static void logPageEvent(String name, Object... values) {}
    public static void logScreen(String name, Object... values) {}
    public static void logUserFlow(String name, Object... values) {}
    public static void report(String name, Object... values) {}
    public static void reportError(String text, Object... values) {}
    public static void sendEvent(String name, Object... values) {}
    public static void trackClick(String name, Object... values) {}
    public static void trackEvent(String name, Object... values) {}
    public static void trackFailure(String name, Object... values) {}
    public static void trackFlow(String name, Object... values) {}
    public static void trackPage(String name, Object... values) {}
    public static void trackScreen(String name, Object... values) {}
    public static void trackStart(String name, Object... values) {}
    public static void trackSuccess(String name, Object... values) {}

    /** Extra text a crash report would carry; there is none. */
    public static String getExtraInfo() {
        return null;
    }

    /** No user flow is ever being tracked. */
    public boolean isTracking(String flow) {
        return false;
    }

    public void record(String flow, String step) {}
    public void finish(String flow) {}
    public void setEntrance(String entrance) {}
}
