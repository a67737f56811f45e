/*
 * Keeps an AudioPlayer, an AudioWaveView and a SeekBar in step for one SpeedBean's audio. The
 * constructor sizes the bar and the wave view to the bean's duration and registers itself with all
 * three. Player time then moves the bar and the time text, while user seeks and wave drags move
 * the player. A drag suspends playback and resumes it afterwards only if it was playing when the
 * drag began.
 */
package com.torsavia.videotomp3.speed;

import android.widget.SeekBar;

import com.torsavia.videotomp3.bean.SpeedBean;

import unnamed.Logger;

public class AudioController implements SeekBar.OnSeekBarChangeListener, AudioPlayer.PlayerCallback, AudioWaveView.DragChangeListener {

    private SpeedBean speedBean;

    private AudioWaveView waveView;
    private AudioPlayer playerController;
    private SeekBar seekBar;

    /**
     * Set in onDragStart and read in onDragEnd, so dragging over a paused track leaves it paused.
     */
    private boolean wasPlayingBeforeDrag;
    private ProgressListener progressListener;

    public AudioController(SpeedBean speedBean, AudioWaveView waveView, AudioPlayer playerController, SeekBar seekBar) {
        this.speedBean = speedBean;
        this.waveView = waveView;
        this.playerController = playerController;
        this.seekBar = seekBar;

        Logger.debug("AudioController", "duration=" + speedBean.getDuration());

        waveView.setAudio(speedBean.getDuration(), speedBean.getInputPath());
        waveView.setTimeText(0);
        waveView.setDragChangeListener(this);

        seekBar.setProgress(0);
        // The bar's range is the duration cast to int, matching the int positions that are passed
        // to seekTo.
        seekBar.setMax((int) speedBean.getDuration());
        seekBar.setOnSeekBarChangeListener(this);

        this.playerController.setCallback(this);
    }

    public void setSpeed(float speed) {
        if (playerController != null) {
            playerController.setSpeed(speed);
        }
    }

    @Override
    public void onPlayerTimeChanged(long progress) {
        Logger.debug("AudioController", "player time changed=" + progress);
        seekBar.setProgress((int) progress);
        waveView.setTimeText(progress);
        if (progressListener != null) {
            progressListener.onTimeChanged(progress);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user moves seek; setProgress from onPlayerTimeChanged arrives with fromUser false,
        // so the player is not sent back to its own position.
        if (fromUser) {
            Logger.debug("AudioController", "seek bar progress changed=" + progress);
            playerController.seekTo(progress);
            waveView.setTimeText(progress);
            if (progressListener != null) {
                progressListener.onTimeChanged(progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void refreshForPath(String filePath) {
        // Only the controller's own input path triggers a redraw; filePath must not be null, since
        // equals is called on it.
        if (speedBean != null && filePath.equals(speedBean.getInputPath())) {
            if (waveView != null) {
                waveView.invalidate();
            }
        }
    }

    @Override
    public void onDragStart() {
        if (playerController != null) {
            wasPlayingBeforeDrag = playerController.isPlaying();
            playerController.suspend();
        }
    }

    @Override
    public void onDragProgress(int progress) {
        if (playerController != null) {
            playerController.seekTo(progress);
        }
        // Drag progress updates only the player and the time text, not the seek bar or
        // progressListener.
        waveView.setTimeText(progress);
    }

    @Override
    public void onDragEnd() {
        if (wasPlayingBeforeDrag && playerController != null) {
            playerController.resume();
        }
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void release() {
        if (playerController != null) {
            playerController.release();
            // Nulled so that setSpeed, pause and the drag callbacks skip the released player.
            playerController = null;
        }
    }

    public void pause() {
        if (playerController != null) {
            playerController.pause();
        }
    }

    public interface ProgressListener {
        void onTimeChanged(long time);
    }

}
