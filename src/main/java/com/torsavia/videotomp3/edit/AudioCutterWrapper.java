/*
 * Wraps a MediaPlayer that the constructor starts preparing asynchronously; onPrepared sets
 * prepared, and until then play does nothing and seekTo only records and reports the position.
 * play moves the position into the kept audio, starts playback and posts tick, which runs every 50
 * ms to stop at the range end in keep mode or jump over the range in remove mode. pause and stop
 * cancel tick, onCompletion rewinds, and release cancels tick and frees the player.
 */
package com.torsavia.videotomp3.edit;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.torsavia.videotomp3.bean.AudioCutterBean;

import unnamed.Logger;

/**
 * Plays the audio cutter's preview with a MediaPlayer: the range in keep mode (cut mode 0), the
 * file around the range in remove mode. The play button starts and pauses it and is selected
 * while it plays; the listener hears the position every 50 ms while it plays and on each seek.
 */
public class AudioCutterWrapper implements AudioCutterPlayer, View.OnClickListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    /**
     * In ms. In keep mode with start 10000 and end 12000, previewEnd seeks to max(10000, 9000) =
     * 10000, so a short range plays from its start.
     */
    private static final int PREVIEW_LENGTH = 3000;

    private final AudioCutterBean bean;
    private final ImageView playButton;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MediaPlayer player = new MediaPlayer();
    private boolean prepared;
    private long position;
    private ProgressListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            int now = player.getCurrentPosition();
            // In keep mode, reaching the end pauses and rewinds to the start; the return skips the
            // repost, so the tick chain ends.
            if (bean.getCutMode() == 0 && now >= bean.getEndTime()) {
                stop(bean.getStartTime());
                return;
            }
            // In remove mode, a position inside the range jumps to its end, and the reported
            // position follows.
            if (bean.getCutMode() != 0 && now >= bean.getStartTime() && now < bean.getEndTime()) {
                // the removed part is skipped
                player.seekTo(bean.getEndTime());
                now = bean.getEndTime();
            }
            notifyPosition(now);
            handler.postDelayed(this, 50);
        }
    };

    public AudioCutterWrapper(AudioCutterBean bean, ImageView playButton) {
        this.bean = bean;
        this.playButton = playButton;
        playButton.setOnClickListener(this);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        try {
            player.setDataSource(bean.getInputPath());
            // If this throws, prepared stays false, so play, the player branch of pause and the
            // button do nothing, while seekTo still reports positions.
            player.prepareAsync();
        } catch (Exception e) {
            // the cut works without a preview
            Logger.log("AudioCutterWrapper", "no preview of " + bean.getInputPath() + ": " + e);
        }
    }

    @Override
    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void previewStart() {
        // In remove mode the preview starts up to 3 s before the removed range, e.g. start 2000
        // gives max(0, -1000) = 0.
        seekTo(bean.getCutMode() == 0 ? bean.getStartTime() : Math.max(0, bean.getStartTime() - PREVIEW_LENGTH));
        play();
    }

    @Override
    public void previewEnd() {
        seekTo(bean.getCutMode() == 0 ? Math.max(bean.getStartTime(), bean.getEndTime() - PREVIEW_LENGTH) : bean.getEndTime());
        play();
    }

    /** Starts inside what the cut keeps. */
    private void play() {
        if (!prepared) {
            return;
        }
        int now = player.getCurrentPosition();
        // Keep mode outside [start, end) restarts at the start; remove mode inside [start, end)
        // resumes at the end.
        if (bean.getCutMode() == 0 && (now < bean.getStartTime() || now >= bean.getEndTime())) {
            player.seekTo(bean.getStartTime());
        } else if (bean.getCutMode() != 0 && now >= bean.getStartTime() && now < bean.getEndTime()) {
            player.seekTo(bean.getEndTime());
        }
        player.start();
        playButton.setSelected(true);
        // Removing before posting keeps a single tick chain when play is called while already
        // playing.
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    @Override
    public void pause() {
        handler.removeCallbacks(tick);
        playButton.setSelected(false);
        // Checked against prepared first, so pause can be called before preparation ends or after
        // release.
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    private void stop(long at) {
        pause();
        seekTo(at);
    }

    @Override
    public void seekTo(long position) {
        if (prepared) {
            player.seekTo((int) position);
        }
        notifyPosition(position);
    }

    @Override
    public long getCurrentPosition() {
        // Before preparation this is the last position passed to notifyPosition.
        return prepared ? player.getCurrentPosition() : position;
    }

    @Override
    public void release() {
        handler.removeCallbacks(tick);
        // Cleared before release so later seekTo, play and onClick calls skip the freed player.
        prepared = false;
        player.release();
    }

    private void notifyPosition(long position) {
        this.position = position;
        if (listener != null) {
            listener.onPlaybackPosition(position);
        }
    }

    @Override
    public void onClick(View v) {
        if (prepared && player.isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // In remove mode playback runs to the end of the file, so it rewinds to 0; in keep mode it
        // rewinds to the range start.
        stop(bean.getCutMode() == 0 ? bean.getStartTime() : 0);
    }
}
