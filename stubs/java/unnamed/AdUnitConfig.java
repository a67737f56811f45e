package unnamed;

/** Stand-in for the ad SDK's ad unit ids of one placement (a name and three ids). */
public class AdUnitConfig {
    public static final AdUnitConfig DEFAULT = new AdUnitConfig("", "", "", "");

    public AdUnitConfig(String name, String highId, String mediumId, String id) {
    }
}
