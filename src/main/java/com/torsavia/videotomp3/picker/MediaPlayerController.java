/*
 * Plays one media file at a time for a list of rows, where each row has a play button, a waveform
 * BarView and a ProgressView. A button's tag holds its MediaFileInfo, and a ProgressView is
 * attached to the button as a tag under R.id.z7. A click or user seek on a row either toggles the
 * current file or opens a new one. Opening runs playFile, then prepareMediaPlayer, then
 * onPrepared, then startPlaying. bindView reconnects a row to the live state when it is bound
 * again. While a player exists, a ProgressHandler polls every 80 ms and pushes the played fraction
 * into the current ProgressView, and the PlaybackListener hears of track changes and errors.
 */
package com.torsavia.videotomp3.picker;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import com.torsavia.videotomp3.application.AppContext;
import unnamed.MessageUtils;
import com.torsavia.videotomp3.utils.widget.BarView;
import com.torsavia.videotomp3.utils.widget.ProgressView;

import java.io.File;
import java.lang.ref.WeakReference;

import mp3videoconverter.videotomp3.videotomp3converter.R;

public class MediaPlayerController implements
        View.OnClickListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, SeekBar.OnSeekBarChangeListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnErrorListener {

    private MediaPlayer mediaPlayer;
    private ImageView playButton;
    private ProgressView progressBar;
    private BarView waveform;
    private ProgressHandler progressHandler;
    private MediaFileInfo currentFile;
    private PlaybackListener listener;
    /**
     * Cleared at the start of prepareMediaPlayer and set in onPrepared; toggling and seeking do
     * nothing while it is false.
     */
    private boolean prepared;
    private boolean showErrorToast = true;
    /**
     * Start offset in seconds, applied once in onPrepared and then reset to 0.
     */
    private int pendingSeekSeconds;

    public MediaPlayerController(@NonNull PlaybackListener listener) {
        this(listener, true);
    }

    public MediaPlayerController(@NonNull PlaybackListener listener, boolean showError) {
        this.listener = listener;
        showErrorToast = showError;
    }

    // Same object, or both present with the same path
    private boolean isCurrentFile(MediaFileInfo mediaFileInfo) {
        return currentFile == mediaFileInfo ||
                (currentFile != null && mediaFileInfo != null
                        && TextUtils.equals(currentFile.getPath(), mediaFileInfo.getPath()));
    }

    public boolean isPlayingFile(MediaFileInfo mediaFileInfo) {
        return isCurrentFile(mediaFileInfo) && mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * The tag set here is what onClick reads back. Only a row showing the current file takes over
     * as the views that playback updates. Any other row is reset to the idle look (iv image, no
     * animation, stopped progress), so it shows no stale playing state.
     */
    public void bindView(@NonNull ImageView playButton, @NonNull BarView waveform, MediaFileInfo mediaFileInfo) {
        playButton.setTag(mediaFileInfo);
        if (isCurrentFile(mediaFileInfo)) {
            currentFile = mediaFileInfo;
            this.playButton = playButton;
            this.waveform = waveform;
            progressBar = (ProgressView) this.playButton.getTag(R.id.z7);
            // With a prepared player, the row copies the real playing or paused state and fills in
            // the progress at once instead of waiting for the next poll.
            if (mediaPlayer != null && prepared) {
                if (mediaPlayer.isPlaying()) {
                    playButton.setImageResource(R.drawable.iu);
                    waveform.startAnimation();
                    progressBar.start();
                } else {
                    playButton.setImageResource(R.drawable.iv);
                    waveform.stopAnimation();
                    progressBar.stop();
                }
                updateProgress();
            } else {
                playButton.setImageResource(R.drawable.iv);
                waveform.stopAnimation();
                if (progressBar != null) {
                    progressBar.stop();
                }
            }
        } else {
            playButton.setImageResource(R.drawable.iv);
            waveform.stopAnimation();
            ProgressView rowProgress = (ProgressView) playButton.getTag(R.id.z7);
            if (rowProgress != null) {
                rowProgress.stop();
            }
        }
    }

    /**
     * Nulling the handler makes prepareMediaPlayer build a fresh one next time.
     */
    public void release() {
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
            progressHandler = null;
        }
        releasePlayer();
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            pausePlaying();
        }
    }

    /**
     * Does nothing for a null path or when no file is current.
     */
    public void releaseIfCurrent(String path) {
        if (currentFile != null && path != null && path.equals(currentFile.getPath())) {
            releasePlayer();
        }
    }

    private void pausePlaying() {
        mediaPlayer.pause();
        stopProgressUpdates();
        if (playButton != null) {
            playButton.setImageResource(R.drawable.iv);
        }
        if (waveform != null) {
            waveform.stopAnimation();
        }
        if (progressBar != null) {
            progressBar.stop();
        }
    }

    private void startPlaying() {
        mediaPlayer.start();
        startProgressUpdates();
        if (playButton != null) {
            playButton.setImageResource(R.drawable.iu);
        }
        if (waveform != null) {
            waveform.startAnimation();
        }
        if (progressBar != null) {
            progressBar.start();
        }
    }

    /**
     * The listener hears of the change only when a file was already current, and before its player
     * is released. currentFile is set after releasePlayer, because releasePlayer clears it.
     */
    private void playFile(@NonNull ImageView playButton, MediaFileInfo mediaFileInfo, int seekSeconds) {
        if (currentFile != null) {
            listener.onTrackChanged(currentFile, mediaFileInfo);
        }
        releasePlayer();
        currentFile = mediaFileInfo;
        this.playButton = playButton;
        pendingSeekSeconds = seekSeconds;
        prepareMediaPlayer();
    }

    private void togglePlayPause() {
        if (prepared) {
            if (mediaPlayer.isPlaying()) {
                pausePlaying();
            } else {
                startPlaying();
            }
        }
    }

    private void releasePlayer() {
        // Once cleared, isCurrentFile matches only a null file, so the next click on any row opens
        // it anew.
        currentFile = null;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void startProgressUpdates() {
        // Removing first keeps at most one poll pending; the first refresh comes 80 ms later.
        progressHandler.removeMessages(0);
        progressHandler.sendEmptyMessageDelayed(0, 80);
    }

    private void stopProgressUpdates() {
        progressHandler.removeMessages(0);
    }

    private void updateProgress() {
        // Skips the update when the bound button's tag is no longer the same object as
        // currentFile, so a row now showing another file gets no progress from this player.
        if (mediaPlayer == null || currentFile != playButton.getTag()) return;
        int duration = mediaPlayer.getDuration();
        int position = mediaPlayer.getCurrentPosition();
        // Bounds the position to the duration; for example, a duration of 200000 ms and a position
        // of 50000 ms give 0.25.
        if (duration <= 0) return;
        if (position < 0) {
            position = 0;
        }
        if (position > duration) {
            position = duration;
        }
        if (progressBar != null) {
            progressBar.setCurrentProgress(position * 1.0f / duration);
        }
    }

    @Override
    public void onClick(View view) {
        MediaFileInfo mediaFileInfo = (MediaFileInfo) view.getTag();
        if (isCurrentFile(mediaFileInfo) && mediaPlayer != null) {
            // Taking the tag object keeps the identity that updateProgress compares against.
            currentFile = mediaFileInfo;
            togglePlayPause();
        } else {
            playFile((ImageView) view, mediaFileInfo, 0);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

        if (this.mediaPlayer != null) {
            stopProgressUpdates();
            // The player is kept and rewound, so the next toggle plays again from the start.
            this.mediaPlayer.seekTo(0);
            playButton.setImageResource(R.drawable.iv);
            if (waveform != null) {
                waveform.stopAnimation();
            }
            if (progressBar != null) {
                progressBar.stop();
            }
        }

    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        if (showErrorToast) {
            MessageUtils.showToast(R.string.dg);
        }
        listener.onPlaybackError(currentFile);
        if (waveform != null) {
            waveform.stopAnimation();
        }
        if (progressBar != null) {
            progressBar.stop();
        }
        // Returning false lets MediaPlayer go on to call onCompletion, which rewinds the player
        // and resets the button.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        // No info events are handled.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (this.mediaPlayer != null) {
            prepared = true;
            if (pendingSeekSeconds > 0) {
                // Converts seconds to milliseconds; for example, a pending seek of 30 becomes
                // seekTo(30000).
                this.mediaPlayer.seekTo(pendingSeekSeconds * 1_000);
                pendingSeekSeconds = 0;
            }
            startPlaying();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags act; progress is in seconds.
        if (fromUser) {
            MediaFileInfo mediaFileInfo = (MediaFileInfo) seekBar.getTag();
            if (isCurrentFile(mediaFileInfo) && mediaPlayer != null) {
                if (prepared) {
                    // Polling stops until onSeekComplete, so the bar is not moved back to the old
                    // position mid-seek.
                    mediaPlayer.seekTo(progress * 1_000);
                    stopProgressUpdates();
                }
            } else {
                // Another row's seek bar opens that file and starts it at the dragged second once
                // prepared. The button comes from a tag on the seek bar.
                playFile((ImageView) seekBar.getTag(2131296862), mediaFileInfo, progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        if (this.mediaPlayer != null) {
            stopProgressUpdates();
            // Shows the new position at once, then resumes polling only if the player is still
            // playing.
            updateProgress();
            if (this.mediaPlayer.isPlaying()) {
                startProgressUpdates();
            }
        }
    }

    private void prepareMediaPlayer() {
        prepared = false;
        // A leftover player blocks a new one; playFile releases the old player before calling
        // here.
        if (mediaPlayer != null) {
            return;
        }
        if (currentFile == null) {
            return;
        }
        // The handler is created lazily and reused across files until release.
        if (progressHandler == null) {
            progressHandler = new ProgressHandler(MediaPlayerController.this);
        }

        try {
            // MediaPlayer.create returns null when it cannot open the file, so the next call then
            // throws and lands in the catch block below.
            mediaPlayer = MediaPlayer.create(AppContext.getApplication(),
                    Uri.fromFile(new File(currentFile.getPath())));
            mediaPlayer.setOnErrorListener(MediaPlayerController.this);
            mediaPlayer.setOnPreparedListener(MediaPlayerController.this);
            mediaPlayer.setOnSeekCompleteListener(MediaPlayerController.this);
            mediaPlayer.setOnCompletionListener(MediaPlayerController.this);
            mediaPlayer.setOnInfoListener(MediaPlayerController.this);
            // create() returns a prepared player, so onPrepared is called here.
            onPrepared(mediaPlayer);
        } catch (Exception e) {
            e.printStackTrace();
            //Same behavior to onError()
            if (showErrorToast) {
                MessageUtils.showToast(R.string.dg);
            }
            listener.onPlaybackError(currentFile);
            if (waveform != null) {
                waveform.stopAnimation();
            }
            if (progressBar != null) {
                progressBar.stop();
            }
        }
    }

    public interface PlaybackListener {
        /**
         * Called with the file that failed, from onError or from a failed create.
         */
        void onPlaybackError(MediaFileInfo currentFile);

        /**
         * Gets the previous file and the new one before the previous player is released.
         */
        void onTrackChanged(MediaFileInfo oldFile, MediaFileInfo currentTrack);
    }

    // Refreshes the progress every 80 ms while a player exists
    private static class ProgressHandler extends Handler {

        /**
         * Holds the controller weakly, so a queued message does not keep it reachable.
         */
        private WeakReference<MediaPlayerController> playerRef;

        ProgressHandler(MediaPlayerController controller) {
            playerRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            MediaPlayerController controller = playerRef.get();
            if (controller != null) {
                // Reschedules only while a player exists, so releasing the player ends the polling
                // loop on its next tick.
                if (controller.mediaPlayer != null) {
                    controller.updateProgress();
                    sendEmptyMessageDelayed(0, 80);
                }
            }
        }
    }
}
