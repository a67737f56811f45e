package unnamed;

/** Stand-in for the ad SDK's event callback; the no-fill SDK has no events to report. */
public interface AdCallback {
    void onAdEvent(String placement, String event);
}
