/*
 * Owns one MediaPlayer per view for the given path and prepares it asynchronously in onCreateView.
 * A successful prepare, a playback error and a setDataSource failure each post a
 * MediaPlayerInitEvent. The seek bar's range is the duration in milliseconds; a 200 ms tick moves
 * it while playing, and the user's drags seek the player. The button toggles play and pause once
 * the player is prepared, playback pauses in onPause, and the player is released in onDestroyView.
 */
package unnamed;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torsavia.videotomp3.bean.VideoFileInfo;

import org.greenrobot.eventbus.EventBus;

import mp3videoconverter.videotomp3.videotomp3converter.R;

/**
 * Plays the saved audio on the result page. Whether the player could be prepared is posted as a
 * MediaPlayerInitEvent.
 */
public class PreviewFragment extends Fragment implements SeekBar.OnSeekBarChangeListener, Runnable {

    private MediaPlayer player;
    /**
     * Set once prepared and cleared on error or teardown; toggling, seeking and the time text wait
     * for it.
     */
    private boolean prepared;
    private ImageView playButton;
    private SeekBar seekBar;
    private TextView timeText;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static PreviewFragment newInstance(String path) {
        PreviewFragment fragment = new PreviewFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        fragment.setArguments(args);
        return fragment;
    }

    /** The form the compress screen uses: the preview plays the file the info names. */
    public static PreviewFragment newInstance(int startTime, int endTime, VideoFileInfo info, int maxSize, int mode) {
        // Only the info's path is used; the other arguments do not change what the preview plays.
        return newInstance(info.getPath());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.convert_preview, container, false);
        playButton = view.findViewById(R.id.convert_preview_play);
        seekBar = view.findViewById(R.id.convert_preview_seek);
        timeText = view.findViewById(R.id.convert_preview_time);
        seekBar.setOnSeekBarChangeListener(this);
        playButton.setOnClickListener(v -> toggle());
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            // The bar works in milliseconds, so a progress value can go straight to seekTo.
            seekBar.setMax(mp.getDuration());
            timeText.setText(TimeFormatUtil.format(mp.getDuration()));
            EventBus.getDefault().post(new MediaPlayerInitEvent(true));
        });
        // On completion only the button and the tick are reset; the bar stays where playback
        // ended.
        player.setOnCompletionListener(mp -> showPlaying(false));
        player.setOnErrorListener((mp, what, extra) -> {
            prepared = false;
            showPlaying(false);
            EventBus.getDefault().post(new MediaPlayerInitEvent(false));
            // Returning true marks the error handled, so onCompletion is not called as well.
            return true;
        });
        try {
            player.setDataSource(getArguments().getString("path"));
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            EventBus.getDefault().post(new MediaPlayerInitEvent(false));
        }
        return view;
    }

    private void toggle() {
        if (!prepared) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
        showPlaying(player.isPlaying());
    }

    private void showPlaying(boolean playing) {
        playButton.setImageResource(playing ? R.drawable.md : R.drawable.mh);
        // Removing first keeps at most one tick chain pending.
        handler.removeCallbacks(this);
        if (playing) {
            handler.post(this);
        }
    }

    @Override
    public void run() {
        seekBar.setProgress(player.getCurrentPosition());
        // There is no stop condition here; the chain ends only when showPlaying(false) or
        // onDestroyView removes it.
        handler.postDelayed(this, 200);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only user drags seek. setProgress from the tick also lands here with fromUser false and
        // must not seek the player back.
        if (fromUser && prepared) {
            player.seekTo(progress);
        }
        if (prepared) {
            // Shows the progress and the bar's maximum, in that order, joined by " / ".
            timeText.setText(TimeFormatUtil.format(progress) + " / " + TimeFormatUtil.format(bar.getMax()));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onPause() {
        super.onPause();
        if (prepared && player.isPlaying()) {
            player.pause();
            showPlaying(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The tick is removed before release so run() never reads a released player.
        handler.removeCallbacks(this);
        player.release();
        prepared = false;
    }
}
