package unnamed;

/**
 * Stand-in for the remote config SDK: no value is ever fetched, so each flag is the SDK's default
 * for a missing key (false). Its logEvent is the analytics client's, which records nothing.
 */
public class RemoteConfigHelper extends Analytics {
    public static boolean getBoolean(String key) {
        return false;
    }
}
