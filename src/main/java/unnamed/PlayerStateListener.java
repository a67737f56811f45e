package unnamed;

/**
 * What PlayerFragment tells its host about playback.
 */
public interface PlayerStateListener {
    void onPlayStateChanged(boolean playing);

    void onDurationUpdate(long duration);

    void onPlayComplete();

    void onPlaybackStopped();

    /**
     * Whether playback that reached the end goes back to the start of the range.
     */
    boolean canSeek();
}
