/*
 * Contract for a range bar with separate left and right positions: callers set each position, add
 * time labels and give the playback state, and one registered listener hears when touch tracking
 * starts, when progress changes and when tracking stops for a given thumb index.
 */
package com.torsavia.videotomp3.edit.widget;

public interface RangeSeekBar {

    void destroy();

    int getLeftMargin();

    void invalidate();

    int setTimeLabel(long timeOffset, String labelText);

    void setLeftProgress(float fraction);

    void setOnSeekBarChangeListener(RangeSeekBarListener listener);

    void setRightProgress(float fraction);

    void setPlayerState(boolean playing);

    interface RangeSeekBarListener {

        void onStopTrackingTouch(RangeSeekBar seekBar, int thumbIndex);

        void onProgressChanged(RangeSeekBar seekBar, int thumbIndex, float progress);

        void onStartTrackingTouch(RangeSeekBar seekBar, int thumbIndex);

        /** The bar scrolls itself to follow playback (true) or stops doing so (false). */
        default void onPlayerScrollChanged(boolean scrolling) {
        }

    }

}
