package unnamed;

/** Stand-in for the ads SDK's ad sound control; no ad plays, nothing to mute. */
public class AdsAudioController {
    private static final AdsAudioController instance = new AdsAudioController();

    public static AdsAudioController getInstance() {
        return instance;
    }

    public void updateMute() {}
}
