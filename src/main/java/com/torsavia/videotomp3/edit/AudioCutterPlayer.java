package com.torsavia.videotomp3.edit;

/**
 * The audio cutter's preview player: it plays what the cut keeps. Times are in milliseconds.
 */
public interface AudioCutterPlayer {

    interface ProgressListener {
        void onPlaybackPosition(long position);
    }

    void setProgressListener(ProgressListener listener);

    /** Plays from the start of the cut. */
    void previewStart();

    /** Plays the last seconds before the end of the cut. */
    void previewEnd();

    void pause();

    /** Moves the play position; playback goes on from there if it was running. */
    void seekTo(long position);

    long getCurrentPosition();

    void release();
}
