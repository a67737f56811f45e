/*
 * Shows a start bar and an end bar, both measured in ms across the whole file, and reports each
 * change to the host activity. The activity must implement Listener, because listener() casts it.
 * Moving the start reports onProgressUpdate, moving the end reports onSeekBarChanged, and
 * releasing the start seeks playback there; touching either bar pauses playback. The
 * onProgressChanged guards keep the start strictly before the end, and the bundle carries only
 * duration, position, start and end.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torsavia.videotomp3.bean.ConvertBean;

import mp3videoconverter.videotomp3.videotomp3converter.R;

/**
 * Cut panel of the convert page: a start bar and an end bar over the whole file, the current
 * position, and confirm/cancel. The host applies each change to the player and the bean.
 */
public class CutFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    public interface Listener {
        void onProgressUpdate(int start);

        void onSeekBarChanged(int end);

        void onSeekTo(long position, boolean fromUser);

        long getPlayPosition();

        void pause();

        void onCutConfirmed();

        void cutCancelled();
    }

    private SeekBar startBar;
    private SeekBar endBar;
    private TextView startText;
    private TextView endText;
    private TextView positionText;

    /**
     * width, height and rotation come from the media info; start and end are the range in ms.
     */
    public static CutFragment newInstance(ConvertBean bean, int position, int width, int height, int rotation, int start, int end) {
        CutFragment fragment = new CutFragment();
        Bundle args = new Bundle();
        args.putLong("duration", bean.getDuration());
        args.putInt("position", position);
        args.putInt("start", start);
        args.putInt("end", end);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.convert_cut, container, false);
        Bundle args = getArguments();
        startBar = view.findViewById(R.id.convert_cut_start);
        endBar = view.findViewById(R.id.convert_cut_end);
        startText = view.findViewById(R.id.convert_cut_start_text);
        endText = view.findViewById(R.id.convert_cut_end_text);
        positionText = view.findViewById(R.id.convert_cut_position);
        // Bars count milliseconds, so the long duration is cast to int for the maximum.
        startBar.setMax((int) args.getLong("duration"));
        endBar.setMax((int) args.getLong("duration"));
        resetRange(args.getInt("start"), args.getInt("end"));
        setPosition(args.getInt("position"));
        // Listeners are attached only after the first resetRange and setPosition, so the starting
        // values aren't reported back to the host.
        startBar.setOnSeekBarChangeListener(this);
        endBar.setOnSeekBarChangeListener(this);
        view.findViewById(R.id.convert_cut_ok).setOnClickListener(v -> listener().onCutConfirmed());
        view.findViewById(R.id.convert_cut_cancel).setOnClickListener(v -> listener().cutCancelled());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The play position may have changed while the panel was hidden, so it is read again from
        // the host.
        setPosition(listener().getPlayPosition());
    }

    private Listener listener() {
        // An activity that doesn't implement Listener fails this cast on the first callback.
        return (Listener) requireActivity();
    }

    public void resetRange(int start, int end) {
        // The end is opened first so that the start never collides with the old end.
        endBar.setProgress(endBar.getMax());
        startBar.setProgress(start);
        // Calls made after onCreateView reach onProgressChanged and so the host, because listeners
        // are then attached.
        endBar.setProgress(end);
        startText.setText(TimeFormatUtil.format(start));
        endText.setText(TimeFormatUtil.format(end));
    }

    public void setPosition(long position) {
        positionText.setText(TimeFormatUtil.format(position));
    }

    /**
     * The start stays before the end.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == startBar) {
            // With the end at 5000, a start moved to 5000 is set back to 4999; that setProgress
            // call comes back through here and passes, and the return skips the rejected value.
            if (progress >= endBar.getProgress()) {
                seekBar.setProgress(Math.max(0, endBar.getProgress() - 1));
                return;
            }
            startText.setText(TimeFormatUtil.format(progress));
            listener().onProgressUpdate(progress);
        } else {
            if (progress <= startBar.getProgress()) {
                // The end goes to one ms past the start, so the two never meet.
                seekBar.setProgress(startBar.getProgress() + 1);
                return;
            }
            endText.setText(TimeFormatUtil.format(progress));
            listener().onSeekBarChanged(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Either bar pauses playback while it is dragged.
        listener().pause();
    }

    /**
     * After moving the start, playback goes to the new start.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == startBar) {
            listener().onSeekTo(seekBar.getProgress(), true);
        }
    }
}
