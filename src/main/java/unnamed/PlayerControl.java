package unnamed;

/**
 * What a cut controller asks of the preview player. Times are in milliseconds.
 */
public interface PlayerControl {

    void play();

    void pause();

    boolean isPlaying();

    long getCurrentPosition();

    /** The range start moved there: playback pauses at it. */
    void setStartTime(int startTime);

    /** The range end moved there: playback pauses before it. */
    void setEndTime(int endTime);

    void setMinDuration(long minDuration);

    /** A drag begins; playback pauses until stopTouch. */
    void startTouch(boolean isStartTrackingTouch);

    /** The drag is at this position. */
    void onSeekProgress(long position, boolean isStopTrackingTouch);

    /** The drag ended: the player goes to the last position given. */
    void stopTouch();
}
