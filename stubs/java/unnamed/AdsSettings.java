package unnamed;

/** Stand-in for the ads SDK's settings handed to AdsManager.init; none is given. */
public interface AdsSettings {
}
