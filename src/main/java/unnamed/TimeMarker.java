package unnamed;

import android.widget.TextView;

import com.torsavia.videotomp3.edit.widget.VideoTimeSeekBar;

/**
 * The time of the cut handle being moved: shown in that handle's text and as the label on the
 * thumbnail strip.
 */
public class TimeMarker {

    private final VideoTimeSeekBar seekBar;
    private final TextView startText;
    private final TextView endText;
    private boolean startMarker;
    private int time;

    public TimeMarker(VideoTimeSeekBar seekBar, TextView startText, TextView endText) {
        this.seekBar = seekBar;
        this.startText = startText;
        this.endText = endText;
    }

    public void setStartMarker(boolean startMarker) {
        this.startMarker = startMarker;
    }

    public void setTime(int time, boolean fromUser) {
        this.time = time;
    }

    public void refresh() {
        String text = TimeFormatUtil.formatTime(time, true);
        TextView view = startMarker ? startText : endText;
        if (view != null) {
            view.setText(text);
        }
        seekBar.setTimeLabel(time, text);
    }
}
