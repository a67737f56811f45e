package unnamed;

/** Stand-in for the ad SDK's exit (home back press) native ad: no fill, so there is never an ad. */
public class ExitAdLoader {
    private static final ExitAdLoader instance = new ExitAdLoader();

    public static ExitAdLoader getInstance() {
        return instance;
    }

    public ExitAd getAd() {
        return null;
    }

    public void load() {}
}
