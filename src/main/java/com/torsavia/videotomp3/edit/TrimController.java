package com.torsavia.videotomp3.edit;

import android.graphics.drawable.LevelListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.torsavia.videotomp3.bean.AudioCutterBean;
import com.torsavia.videotomp3.edit.widget.AudioCutSeekBar;
import com.torsavia.videotomp3.edit.widget.RangeSeekBar;
import com.torsavia.videotomp3.edit.widget.VideoTimeDragView;

import mp3videoconverter.videotomp3.videotomp3converter.R;

import unnamed.MessageUtils;
import unnamed.TimeFormatUtil;

/**
 * Keeps an audio cut's range (start and end, ms) in step with the handles of the waveform bar,
 * the start, end and length texts, the ±100 ms buttons (tags: start pair, step, pair background),
 * the play-position handle and the preview player. Start and end stay at least minGap apart.
 */
public class TrimController implements View.OnTouchListener, RangeSeekBar.RangeSeekBarListener,
        VideoTimeDragView.DragListener {

    private final AudioCutterBean bean;
    private final AudioCutSeekBar seekBar;
    private final AudioCutterPlayer player;
    private final TextView startText;
    private final TextView endText;
    private final TextView lengthText;
    private final VideoTimeDragView dragView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int minGap;

    public TrimController(AudioCutterBean bean, AudioCutSeekBar seekBar, AudioCutterPlayer player, TextView startText,
                          TextView endText, TextView lengthText, VideoTimeDragView dragView, int position) {
        this.bean = bean;
        this.seekBar = seekBar;
        this.player = player;
        this.startText = startText;
        this.endText = endText;
        this.lengthText = lengthText;
        this.dragView = dragView;
        seekBar.setOnSeekBarChangeListener(this);
        dragView.setLeftMargin(seekBar.getLeftMargin());
        showRange();
        updatePosition(position);
    }

    /** Lets the play-position handle be dragged. */
    public void setDragging(boolean dragging) {
        dragView.setPlayerSeekDragListener(dragging ? this : null);
    }

    public void setMinGap(int minGap) {
        this.minGap = minGap;
    }

    /** Puts the start at the play position. */
    public void moveLeft() {
        if (!setTime(true, (int) player.getCurrentPosition())) {
            MessageUtils.showToast(R.string.audio_cut_too_short);
        }
    }

    /** Puts the end at the play position. */
    public void moveRight() {
        if (!setTime(false, (int) player.getCurrentPosition())) {
            MessageUtils.showToast(R.string.audio_cut_too_short);
        }
    }

    /** Moves the play-position handle and the bar's time label to the playback time. */
    public void updatePosition(long time) {
        int x = seekBar.setTimeLabel(time, TimeFormatUtil.formatTime(time, true));
        if (x >= 0) {
            dragView.setPosition(x);
        }
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.destroy();
        dragView.setPlayerSeekDragListener(null);
    }

    /** Sets one end of the range when it keeps minGap to the other; the player goes there. */
    private boolean setTime(boolean isStart, int time) {
        if (isStart ? time < 0 || time > bean.getEndTime() - minGap
                : time > bean.getDuration() || time < bean.getStartTime() + minGap) {
            return false;
        }
        if (isStart) {
            bean.setStartTime(time);
        } else {
            bean.setEndTime(time);
        }
        showRange();
        player.seekTo(time);
        return true;
    }

    @Override
    public void onStartTrackingTouch(RangeSeekBar bar, int thumbIndex) {
    }

    /** A handle follows the finger and stops minGap short of the other; a tap (3) moves the play position. */
    @Override
    public void onProgressChanged(RangeSeekBar bar, int thumbIndex, float progress) {
        int time = Math.round(progress * bean.getDuration());
        if (thumbIndex == 1) {
            bean.setStartTime(Math.max(0, Math.min(time, bean.getEndTime() - minGap)));
        } else if (thumbIndex == 2) {
            bean.setEndTime((int) Math.min(bean.getDuration(), Math.max(time, bean.getStartTime() + minGap)));
        } else {
            player.seekTo(time);
            return;
        }
        showRange();
    }

    @Override
    public void onStopTrackingTouch(RangeSeekBar bar, int thumbIndex) {
        if (thumbIndex == 1 || thumbIndex == 2) {
            player.seekTo(thumbIndex == 1 ? bean.getStartTime() : bean.getEndTime());
        }
    }

    @Override
    public void onDragStart() {
    }

    @Override
    public void onDragMove(float position, boolean byUser) {
        updatePosition(timeAt(position));
    }

    @Override
    public void onDragEnd(float position) {
        player.seekTo(timeAt(position));
    }

    /** A ±100 ms button: one step on press, then one every 100 ms while it is held. */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final boolean isStart = Boolean.TRUE.equals(v.getTag(R.id.audio_cut_tag_start));
        final int step = (Integer) v.getTag(R.id.audio_cut_tag_step);
        LevelListDrawable background = (LevelListDrawable) v.getTag(R.id.audio_cut_tag_legend);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                background.setLevel(step > 0 ? 2 : 3);
                setTime(isStart, (isStart ? bean.getStartTime() : bean.getEndTime()) + step);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setTime(isStart, (isStart ? bean.getStartTime() : bean.getEndTime()) + step);
                        handler.postDelayed(this, 100);
                    }
                }, 400);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                background.setLevel(1);
                handler.removeCallbacksAndMessages(null);
                break;
        }
        return false;
    }

    private int timeAt(float fraction) {
        return (int) Math.max(0, Math.min(bean.getDuration(), Math.round(fraction * bean.getDuration())));
    }

    private void showRange() {
        long duration = bean.getDuration();
        seekBar.setLeftProgress(bean.getStartTime() / (float) duration);
        seekBar.setRightProgress(bean.getEndTime() / (float) duration);
        startText.setText(TimeFormatUtil.formatTime(bean.getStartTime(), true));
        endText.setText(TimeFormatUtil.formatTime(bean.getEndTime(), true));
        lengthText.setText(TimeFormatUtil.formatTime(bean.getSelectedDuration(), true));
    }
}
