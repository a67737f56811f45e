package unnamed;

/**
 * EventBus event: a preview player finished preparing, or failed to.
 */
public class MediaPlayerInitEvent {

    private final boolean initialized;

    public MediaPlayerInitEvent(boolean initialized) {
        this.initialized = initialized;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
