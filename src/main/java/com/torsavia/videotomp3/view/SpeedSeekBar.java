/*
 * Maps the seek bar positions 0 to 5 onto SPEEDS. It forwards the bar's own change and tracking
 * events to a SpeedChangeListener, with speeds in place of positions. The bar registers itself as
 * its own change listener. A call to setOnSeekBarChangeListener would replace it and cut off the
 * speed listener.
 */
package com.torsavia.videotomp3.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar that steps through the offered speeds, from 0.5x to 2x; it starts at 1x.
 */
public class SpeedSeekBar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {

    public interface SpeedChangeListener {
        void onSpeedChanged(SeekBar seekBar, float speed, boolean byUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }

    private static final float[] SPEEDS = {0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f};

    private SpeedChangeListener listener;

    public SpeedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The maximum is the last index, so every progress value is a valid index into SPEEDS.
        setMax(SPEEDS.length - 1);
        // Index 2 is 1x. No listener is registered yet at this point, so this initial value is not
        // reported.
        setProgress(2);
        setOnSeekBarChangeListener(this);
    }

    public void setProgressChangeListener(SpeedChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Dropping the listener stops events from reaching it and stops the bar from holding a
     * reference to it.
     */
    public void release() {
        listener = null;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (listener != null) {
            // For example, progress 4 is reported as a speed of 1.5.
            listener.onSpeedChanged(this, SPEEDS[progress], fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onStartTrackingTouch(this);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onStopTrackingTouch(this);
        }
    }
}
