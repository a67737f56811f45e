/*
 * Wires three inputs into one bean range: the range bar's thumb callbacks, the play-position drag
 * view and the held ±100 ms buttons. During a thumb drag, onProgressChanged clamps the time and
 * writes only the bean; onStopTrackingTouch then pushes the final end to the player through
 * applyRange. Button presses and moveToCurrent go through canSetTime and setCutTime instead, which
 * update bean and player together. Every path ends in showRange, which redraws the thumbs and the
 * three texts from the bean. release must be called when the screen goes away, to stop a pending
 * button repeat and detach the seek bar.
 */
package unnamed;

import android.graphics.drawable.LevelListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.torsavia.videotomp3.bean.MediaInfoSource;
import com.torsavia.videotomp3.edit.widget.RangeSeekBar;
import com.torsavia.videotomp3.edit.widget.VideoTimeDragView;
import com.torsavia.videotomp3.edit.widget.VideoTimeSeekBar;

import mp3videoconverter.videotomp3.videotomp3converter.R;

/**
 * Keeps a bean's cut range (start and end, ms) in step with the handles of the thumbnail strip,
 * the start, end and length texts, the ±100 ms buttons (tags z1 start pair, z3 step, z4 legend),
 * the play-position handle and the preview player. The range stays at least MIN_LENGTH long.
 */
public class CutController implements View.OnTouchListener, RangeSeekBar.RangeSeekBarListener,
        VideoTimeDragView.DragListener {

    public interface Listener {
        void onPlaybackTimeChanged(long time);
    }

    /**
     * Minimum range length in ms; canSetTime, the thumb clamps in onProgressChanged and the
     * player's own limit all use this one value.
     */
    private static final int MIN_LENGTH = 1000;

    private final MediaInfoSource bean;
    private final VideoTimeSeekBar seekBar;
    private final PlayerControl player;
    private final TextView startText;
    private final TextView endText;
    private final TextView lengthText;
    private final VideoTimeDragView dragView;
    private final TimeMarker marker;
    /**
     * Used only for the press-and-hold repeat of the step buttons; ACTION_UP, ACTION_CANCEL and
     * release each remove all of its callbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds marker only between onStartTrackingTouch and onStopTrackingTouch of a range thumb, so
     * callers can tell whether a thumb drag is in progress.
     */
    private TimeMarker activeMarker;
    private Listener listener;

    public CutController(MediaInfoSource bean, VideoTimeSeekBar seekBar, PlayerControl player, TextView startText,
                         TextView endText, TextView lengthText, VideoTimeDragView dragView, int position) {
        this.bean = bean;
        this.seekBar = seekBar;
        this.player = player;
        this.startText = startText;
        this.endText = endText;
        this.lengthText = lengthText;
        this.dragView = dragView;
        // One marker serves both thumbs; setStartMarker switches it to whichever thumb is being
        // dragged.
        marker = new TimeMarker(seekBar, startText, endText);
        seekBar.setOnSeekBarChangeListener(this);
        if (dragView != null) {
            dragView.setLeftMargin(seekBar.getLeftMargin());
            dragView.setPlayerSeekDragListener(this);
        }
        player.setMinDuration(MIN_LENGTH);
        // The range is drawn from the bean's current start and end before the position handle is
        // placed.
        showRange();
        updateProgress(position);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Moves the play-position handle and the strip's time label to the playback time. */
    public void updateProgress(long time) {
        int x = seekBar.setTimeLabel(time, TimeFormatUtil.formatTime(time, true));
        // The drag handle moves only when setTimeLabel returns a non-negative x.
        if (dragView != null && x >= 0) {
            dragView.setPosition(x);
        }
    }

    /**
     * Writes both ends without checking canSetTime, so the caller must keep end - start at least
     * MIN_LENGTH.
     */
    public void setRange(int start, int end) {
        bean.setStartTime(start);
        bean.setEndTime(end);
        player.setStartTime(start);
        player.setEndTime(end);
        showRange();
    }

    public boolean canSetTime(boolean isStart, int time) {
        // With duration 10000 and end 6000, a start is accepted from 0 to 5000; with start 2000,
        // an end is accepted from 3000 to 10000.
        return isStart ? time >= 0 && time <= bean.getEndTime() - MIN_LENGTH
                : time <= bean.getDuration() && time >= bean.getStartTime() + MIN_LENGTH;
    }

    /** The marker of the handle being dragged, null when none is. */
    public TimeMarker getActiveMarker() {
        return activeMarker;
    }

    /** Sets one end of the range; the player pauses there. */
    public void setCutTime(boolean isStart, int time) {
        applyRange(isStart, time);
        // The seek is wrapped in startTouch(false) and stopTouch, like a short drag, and the final
        // seek passes true where live drags pass false.
        player.startTouch(false);
        player.onSeekProgress(time, true);
        player.stopTouch();
    }

    /** Sets the start (1) or the end (2) to the play position. */
    public void moveToCurrent(int which) {
        // The play position is taken in ms and cast to int; a position that would break the
        // minimum gap shows a toast instead.
        int time = (int) player.getCurrentPosition();
        if (canSetTime(which == 1, time)) {
            setCutTime(which == 1, time);
        } else {
            MessageUtils.showToast(R.string.n8);
        }
    }

    public void release() {
        // Without this, a button still held when the screen closes would keep its runnable
        // re-posting and nudging the bean.
        handler.removeCallbacksAndMessages(null);
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.destroy();
        listener = null;
    }

    @Override
    public void onStartTrackingTouch(RangeSeekBar bar, int thumbIndex) {
        activeMarker = marker;
        // Thumb index 1 is the start, any other index the end.
        marker.setStartMarker(thumbIndex == 1);
        player.startTouch(true);
    }

    /** The dragged handle stops MIN_LENGTH short of the other one; the preview shows its frame. */
    @Override
    public void onProgressChanged(RangeSeekBar bar, int thumbIndex, float progress) {
        long duration = bean.getDuration();
        // The thumb's fraction times the duration, rounded: 0.25 of 8000 ms is 2000; if the end is
        // at 2500 the start is clamped to 1500.
        int time = Math.round(progress * duration);
        if (thumbIndex == 1) {
            time = Math.max(0, Math.min(time, bean.getEndTime() - MIN_LENGTH));
            bean.setStartTime(time);
        } else {
            // The end mirrors the start: with start 3000, a drag to 3500 gives 4000, and it never
            // passes the duration.
            time = (int) Math.min(duration, Math.max(time, bean.getStartTime() + MIN_LENGTH));
            bean.setEndTime(time);
        }
        marker.setTime(time, true);
        showRange();
        marker.refresh();
        // Seeks with false while the thumb moves; only setCutTime and onDragEnd seek with true.
        player.onSeekProgress(time, false);
    }

    @Override
    public void onStopTrackingTouch(RangeSeekBar bar, int thumbIndex) {
        activeMarker = null;
        // The bean already holds the dragged value from onProgressChanged; this step hands it to
        // the player.
        applyRange(thumbIndex == 1, thumbIndex == 1 ? bean.getStartTime() : bean.getEndTime());
        player.stopTouch();
    }

    @Override
    public void onDragStart() {
        player.startTouch(true);
    }

    @Override
    public void onDragMove(float position, boolean byUser) {
        // The play position is kept inside the cut range rather than the whole file.
        int time = timeAt(position);
        player.onSeekProgress(time, false);
        updateProgress(time);
    }

    @Override
    public void onDragEnd(float position) {
        int time = timeAt(position);
        player.onSeekProgress(time, true);
        player.stopTouch();
        updateProgress(time);
        if (listener != null) {
            listener.onPlaybackTimeChanged(time);
        }
    }

    /** A ±100 ms button: one step on press, then one every 100 ms while it is held. */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final boolean isStart = Boolean.TRUE.equals(v.getTag(R.id.z1));
        final int step = (Integer) v.getTag(R.id.z3);
        LevelListDrawable legend = (LevelListDrawable) v.getTag(R.id.z4);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Legend level 2 marks a positive step and 1 a negative one; level 0 is restored
                // on release.
                legend.setLevel(step > 0 ? 2 : 1);
                nudge(isStart, step);
                // The first repeat comes after 400 ms, then the runnable re-posts itself every 100
                // ms: held for 1 s with step 100 it gives 1 + 7 steps, moving the time by 800 ms.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nudge(isStart, step);
                        handler.postDelayed(this, 100);
                    }
                }, 400);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                legend.setLevel(0);
                handler.removeCallbacksAndMessages(null);
                break;
        }
        // Consuming every event ensures the view still receives the ACTION_UP that stops the
        // repeat.
        return true;
    }

    private void nudge(boolean isStart, int step) {
        int time = (isStart ? bean.getStartTime() : bean.getEndTime()) + step;
        // A step that would break the range is dropped, so holding a button at a limit simply
        // stops moving.
        if (canSetTime(isStart, time)) {
            setCutTime(isStart, time);
        }
    }

    private void applyRange(boolean isStart, int time) {
        if (isStart) {
            bean.setStartTime(time);
            player.setStartTime(time);
        } else {
            bean.setEndTime(time);
            player.setEndTime(time);
        }
        showRange();
    }

    private int timeAt(float fraction) {
        // Example: fraction 0.9 of 10000 ms is 9000, clamped to an end of 6000.
        return Math.max(bean.getStartTime(), Math.min(bean.getEndTime(), Math.round(fraction * bean.getDuration())));
    }

    private void showRange() {
        long duration = bean.getDuration();
        // Without a known duration the thumbs can't be placed, but the texts are still set.
        if (duration > 0) {
            seekBar.setLeftProgress(bean.getStartTime() / (float) duration);
            seekBar.setRightProgress(bean.getEndTime() / (float) duration);
        }
        setText(startText, bean.getStartTime());
        setText(endText, bean.getEndTime());
        setText(lengthText, bean.getEndTime() - bean.getStartTime());
    }

    private static void setText(TextView view, long time) {
        if (view != null) {
            view.setText(TimeFormatUtil.formatTime(time, true));
        }
    }
}
