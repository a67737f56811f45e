package unnamed;

/** Stand-in for the ads SDK's callbacks handed to AdsManager.init; none is given. */
public interface AdsCallbacks {
}
