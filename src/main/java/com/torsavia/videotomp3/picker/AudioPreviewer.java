/*
 * Previews audio files from a list one at a time through a single MediaPlayer, and mirrors its
 * state on the tapped row's icon, wave animation, progress view, seek bar and time labels. A tap
 * or a drag on another file's seek bar stops the player and prepares the new file asynchronously.
 * onPrepared applies any pending start position and begins playback. The row's extra widgets come
 * from keyed tags on its icon view, and bindView reattaches them whenever a recycled row shows the
 * current file again. While audio plays, a handler refreshes progress every 80 ms until pause,
 * completion, stop or release.
 */
package com.torsavia.videotomp3.picker;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torsavia.videotomp3.application.App;
import com.torsavia.videotomp3.utils.widget.BarView;
import com.torsavia.videotomp3.utils.widget.ProgressView;

import java.io.File;
import java.lang.ref.WeakReference;

import mp3videoconverter.videotomp3.videotomp3converter.R;

import unnamed.MessageUtils;
import unnamed.TimeFormatUtil;

public class AudioPreviewer implements View.OnClickListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener {

    /**
     * Callbacks to the owner: a switch from one previewed file to another, and any failure to open
     * or play a file.
     */
    public interface PreviewListener {
        void onFileSwitched(MediaFileInfo previous, MediaFileInfo current);
        void onPlaybackFailed(MediaFileInfo file);
    }

    private PreviewListener listener;
    private MediaPlayer mediaPlayer;

    /**
     * Set false at the start of each prepare and true only in onPrepared; it gates toggling,
     * seek-bar seeking, speed changes and the restored row state in bindView.
     */
    private boolean prepared;

    private MediaFileInfo currentFile;
    private ImageView iconView;
    private BarView waveView;
    private ProgressView progressView;

    private ProgressHandler progressHandler;

    private SeekBar seekBar;
    private TextView currentTimeView, durationView;

    /**
     * Start position in seconds, applied once the player is prepared; taps pass 0 and seek-bar
     * drags pass the dragged second.
     */
    private int pendingSeekSeconds;
    /**
     * Kept so each new player starts at the chosen speed; it is stored and applied only on API 23
     * and later.
     */
    private float speed = 1.0f;
    /**
     * Limits reporting in onError: reports happen while the count is 0 to 3, so at most four per
     * file. play resets it, and so does a tap before preparation finishes.
     */
    private int errorCount = 0;

    private boolean showErrorToast;

    public AudioPreviewer(PreviewListener listener) {
        this(listener, true);
    }

    public AudioPreviewer(PreviewListener listener, boolean showErrorToast) {
        this.listener = listener;
        this.showErrorToast = showErrorToast;
    }

    /**
     * Uses equals, so an equal but distinct MediaFileInfo bound to a recycled row still counts as
     * the current file.
     */
    private boolean isCurrentFile(MediaFileInfo file) {
        return currentFile != null && currentFile.equals(file);
    }

    /**
     * Returns early while a player exists, so callers must run stopPlayer first, as play does. On
     * any setup exception the half-built player is released, the listener is told and the
     * animations stop, leaving prepared false.
     */
    private void prepare() {
        prepared = false;
        if (mediaPlayer != null) {
            return;
        }
        if (currentFile == null) {
            return;
        }
        // Created lazily and on the calling thread, since the no-argument Handler constructor
        // binds to that thread's looper; after release nulls it, the next prepare makes a new one.
        if (progressHandler == null) {
            progressHandler = new ProgressHandler(this);
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(App.getAppContext(), Uri.fromFile(new File(currentFile.getPath())));
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnInfoListener(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (showErrorToast) {
                MessageUtils.showToast(R.string.dg);
            }
            listener.onPlaybackFailed(currentFile);
            if (waveView != null) {
                waveView.stopAnimation();
            }
            if (progressView != null) {
                progressView.stop();
            }
        }
    }

    /**
     * Rows with a progress view use one pair of play/pause drawables and rows without one use
     * another; startPlayback, onCompletion and bindView pick from the same pairs.
     */
    private void pausePlayback() {
        mediaPlayer.pause();
        stopProgressUpdates();
        if (iconView != null) {
            if (progressView != null) {
                iconView.setImageResource(R.drawable.lp);
            } else {
                iconView.setImageResource(R.drawable.iv);
            }
        }
        if (waveView != null) {
            waveView.stopAnimation();
        }
        if (progressView != null) {
            progressView.stop();
        }
    }

    private void startPlayback() {
        mediaPlayer.start();
        startProgressUpdates();
        if (iconView != null) {
            if (progressView != null) {
                iconView.setImageResource(R.drawable.mc);
            } else {
                iconView.setImageResource(R.drawable.iu);
            }
        }
        if (waveView != null) {
            waveView.startAnimation();
        }
        // Updates once at once, so the widgets show the position before the first 80 ms tick
        // arrives.
        updateProgress();
        if (progressView != null) {
            progressView.start();
        }
    }

    /**
     * Before preparation completes it only resets the error count; onPrepared starts playback
     * anyway.
     */
    private void togglePlayback() {
        if (prepared) {
            if (mediaPlayer.isPlaying()) {
                pausePlayback();
            } else {
                startPlayback();
            }
        } else {
            errorCount = 0;
        }
    }

    /**
     * The listener is told before stopPlayer, because stopPlayer clears currentFile. Only the icon
     * view is replaced here; the other widget fields keep their last binding until bindView runs
     * for the new file's row.
     */
    private void play(ImageView imageView, MediaFileInfo file, int position) {
        if (currentFile != null) {
            listener.onFileSwitched(currentFile, file);
        }
        stopPlayer();
        currentFile = file;
        iconView = imageView;
        pendingSeekSeconds = position;
        errorCount = 0;
        prepare();
    }

    /**
     * Removing first keeps at most one pending tick, so repeated starts do not speed up refreshes.
     */
    private void startProgressUpdates() {
        progressHandler.removeMessages(0);
        progressHandler.sendEmptyMessageDelayed(0, 80);
    }

    private void stopProgressUpdates() {
        progressHandler.removeMessages(0);
    }

    /**
     * Skips when the icon row has been rebound to another file (identity check against its tag) or
     * when the duration is unknown. The position is clamped to [0, duration] and the seek bar
     * works in whole seconds; for example, a duration of 125400 ms and a position of 61900 ms give
     * a seek max of 125, a progress of 61 and a progress fraction of about 0.494.
     */
    private void updateProgress() {
        if (mediaPlayer == null || currentFile != iconView.getTag()) {
            return;
        }
        int duration = mediaPlayer.getDuration();
        int currentPosition = mediaPlayer.getCurrentPosition();
        if (duration <= 0) {
            return;
        }
        if (currentPosition < 0) {
            currentPosition = 0;
        }
        if (currentPosition > duration) {
            currentPosition = duration;
        }
        if (progressView != null) {
            progressView.setCurrentProgress(currentPosition * 1.0f / duration);
        }
        ProgressBar bar = seekBar;
        if (bar != null) {
            if (bar.getMax() != duration / 1000) {
                seekBar.setMax(duration / 1000);
            }
            seekBar.setProgress(currentPosition / 1000);
        }
        if (durationView != null) {
            durationView.setText(TimeFormatUtil.formatTime(duration));
        }
        if (currentTimeView != null) {
            currentTimeView.setText(TimeFormatUtil.formatTime(currentPosition));
        }
    }

    public void onFileDeleted(String path) {
        if (currentFile != null && path != null && path.equals(currentFile.getPath())) {
            stopPlayer();
        }
    }

    public boolean isPlayingFile(MediaFileInfo file) {
        return isCurrentFile(file) && mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            pausePlayback();
        }
    }

    /**
     * Always tags the icon with its file so clicks and updateProgress can match the row. Only the
     * current file's row takes over the widget fields, and its play state is restored only once
     * prepared; every other case falls through to the idle display.
     */
    public void bindView(ImageView imageView, BarView waveView, MediaFileInfo file) {
        imageView.setTag(file);
        if (isCurrentFile(file)) {
            currentFile = file;
            iconView = imageView;
            this.waveView = waveView;
            // The seek bar also gets the file as its tag, which onProgressChanged uses to tell a
            // drag on this row from a drag on another.
            seekBar = (SeekBar) imageView.getTag(R.id.z8);
            if (seekBar != null) {
                seekBar.setOnSeekBarChangeListener(this);
                seekBar.setTag(file);
            }
            progressView = (ProgressView) iconView.getTag(R.id.z7);
            currentTimeView = (TextView) iconView.getTag(R.id.z4);
            durationView = (TextView) iconView.getTag(R.id.za);

            if (mediaPlayer != null && prepared) {
                if (mediaPlayer.isPlaying()) {
                    // The first drawable is replaced when a progress view exists, matching the
                    // pairs used in startPlayback.
                    imageView.setImageResource(R.drawable.iu);
                    if (this.waveView != null) {
                        waveView.startAnimation();
                    }
                    if (progressView != null) {
                        progressView.start();
                        imageView.setImageResource(R.drawable.mc);
                    }
                } else {
                    imageView.setImageResource(R.drawable.iv);
                    if (this.waveView != null) {
                        waveView.stopAnimation();
                    }
                    if (progressView != null) {
                        progressView.stop();
                        imageView.setImageResource(R.drawable.lp);
                    }
                }
                updateProgress();
                return;
            }
        }
        // Any row that isn't the current, prepared file is shown idle, with its own widgets.
        imageView.setImageResource(R.drawable.iv);
        if (waveView != null) {
            waveView.stopAnimation();
        }
        // Uses this row's own progress view from its tag rather than the field, which may belong
        // to the current file's row.
        ProgressView rowProgress = (ProgressView) imageView.getTag(R.id.z7);
        if (rowProgress != null) {
            rowProgress.stop();
            imageView.setImageResource(R.drawable.lp);
        }
    }

    /**
     * After this, prepare would make a new handler, so the previewer can still be reused.
     */
    public void release() {
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
            progressHandler = null;
        }
        stopPlayer();
    }

    /**
     * Clears currentFile first so rows bound afterwards show as idle. stop can throw in some
     * player states, so it is caught to make sure release still runs. The widgets are not reset
     * here.
     */
    public void stopPlayer() {
        currentFile = null;
        if (progressHandler != null) {
            progressHandler.removeMessages(0);
        }
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Values of zero or below are ignored, and so is every call below API 23. When prepared,
     * startPlayback follows, so a paused preview resumes at the new speed.
     */
    public void setSpeed2(float speed) {
        if (speed <= 0) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.speed = speed;
            if (prepared && mediaPlayer != null) {
                try {
                    mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startPlayback();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The tag was set by bindView; only a tap on the current file with a live player toggles,
        // and anything else starts that file from the beginning.
        MediaFileInfo file = (MediaFileInfo) v.getTag();
        if (isCurrentFile(file) && mediaPlayer != null) {
            currentFile = file;
            togglePlayback();
        } else {
            play((ImageView) v, file, 0);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mediaPlayer != null) {
            stopProgressUpdates();
            // Rewinds for the next tap; the resulting onSeekComplete shows position zero and does
            // not restart updates, because the player is no longer playing.
            mediaPlayer.seekTo(0);
            if (progressView != null) {
                iconView.setImageResource(R.drawable.lp);
            } else {
                iconView.setImageResource(R.drawable.iv);
            }
            if (waveView != null) {
                waveView.stopAnimation();
            }
            if (progressView != null) {
                progressView.stop();
            }
        }
    }

    /**
     * Always returns false, so the OnCompletionListener is called as well.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Past four reports, further errors are passed on silently.
        if (errorCount > 3) {
            return false;
        }
        errorCount++;
        listener.onPlaybackFailed(currentFile);
        if (showErrorToast) {
            MessageUtils.showToast(R.string.dg);
        }
        if (waveView != null) {
            waveView.stopAnimation();
        }
        if (progressView != null) {
            progressView.stop();
        }
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mediaPlayer != null) {
            prepared = true;
            // The stored seconds become milliseconds; playback starts without waiting for the
            // seek, and onSeekComplete refreshes the widgets afterwards.
            if (pendingSeekSeconds > 0) {
                mediaPlayer.seekTo(pendingSeekSeconds * 1000);
                pendingSeekSeconds = 0;
            }
            startPlayback();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags act, and progress is in seconds. A drag on the current, prepared file
        // seeks; on an unprepared current file it is ignored. On another file's row, that file
        // plays from the dragged second, with its icon view taken from the seek bar's tag.
        if (fromUser) {
            MediaFileInfo file = (MediaFileInfo) seekBar.getTag();
            if (isCurrentFile(file) && mediaPlayer != null) {
                if (prepared) {
                    mediaPlayer.seekTo(progress * 1000);
                    // Updates pause until onSeekComplete, so a tick cannot move the thumb back to
                    // the old position during the seek.
                    stopProgressUpdates();
                }
            } else {
                play((ImageView) seekBar.getTag(R.id.z2), file, progress);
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
    public void onSeekComplete(MediaPlayer mp) {
        if (mediaPlayer != null) {
            stopProgressUpdates();
            updateProgress();
            // Ticks resume only if audio is still playing, which keeps a completed or paused
            // preview still.
            if (mediaPlayer.isPlaying()) {
                startProgressUpdates();
            }
        }
    }

    /**
     * Holds the previewer weakly, so queued messages do not keep it alive. Each tick reschedules
     * itself while a player exists, and pausing, stopping or releasing breaks the loop by removing
     * message 0.
     */
    private static class ProgressHandler extends Handler {
        private WeakReference<AudioPreviewer> playerRef;

        ProgressHandler(AudioPreviewer player) {
            playerRef = new WeakReference<>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioPreviewer player = playerRef.get();
            if (player != null && player.mediaPlayer != null) {
                player.updateProgress();
                sendEmptyMessageDelayed(0, 80);
            }
        }
    }
}
