package unnamed;

/**
 * EventBus event: the waveform of the audio file at path is in the cache.
 */
public class WaveDataLoadedEvent {

    public final String path;

    public WaveDataLoadedEvent(String path) {
        this.path = path;
    }
}
