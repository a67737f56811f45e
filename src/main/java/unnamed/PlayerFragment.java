/*
 * Owns a MediaPlayer for the source file and drives it from the play button, the range setters and
 * a position tick every 200 ms. The host activity is cast to both Callback and
 * PlayerStateListener, so it must implement both; preparation, errors, play-state changes and
 * completion are reported through them. The player is prepared asynchronously in onCreateView, and
 * the controls do nothing until onPrepared sets prepared. In mode 1 the tick ends playback at the
 * bean's end time, and a play from outside the range starts again at the range start.
 */
package unnamed;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torsavia.videotomp3.bean.ConvertBean;

import mp3videoconverter.videotomp3.videotomp3converter.R;

/**
 * Plays the source file of the convert page. In cut mode (mode 1) playback stays inside the bean's
 * range, which is shown while the range is visible.
 */
public class PlayerFragment extends Fragment implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, SurfaceHolder.Callback, View.OnClickListener, Runnable {

    /**
     * Hooks on the host activity; onPositionChanged fires with each tick, about every 200 ms while
     * playing.
     */
    public interface Callback {
        void onPlayerPrepared();

        void onPositionChanged(long position);

        void onPlaybackError();

        void onDecodeError(int code);
    }

    /**
     * Set by newInstance, not stored in the arguments; read for the range start and end in mode 1
     * and on completion.
     */
    private ConvertBean bean;
    private MediaPlayer player;
    /**
     * True from onPrepared until an error or onDestroyView; it guards the calls that query or move
     * the player.
     */
    private boolean prepared;
    /**
     * Mode 1 is cut mode: playback is held inside the bean's range, and the range text shows while
     * paused. The host sets it through setMode.
     */
    private int mode;
    private ImageView playButton;
    private TextView positionText;
    private TextView rangeText;
    /**
     * Main-looper handler that reposts this Runnable as the position tick.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static PlayerFragment newInstance(String path, ConvertBean bean) {
        PlayerFragment fragment = new PlayerFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        fragment.setArguments(args);
        fragment.bean = bean;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.convert_player, container, false);
        playButton = view.findViewById(R.id.convert_player_play);
        positionText = view.findViewById(R.id.convert_player_position);
        rangeText = view.findViewById(R.id.convert_player_range);
        playButton.setOnClickListener(this);
        ((SurfaceView) view.findViewById(R.id.convert_player_surface)).getHolder().addCallback(this);
        // A new player is made with each view and released in onDestroyView.
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            player.setDataSource(getArguments().getString("path"));
            // Preparation is asynchronous, and onPrepared or onError follows. A failure in
            // setDataSource skips both and reports onPlaybackError instead.
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            ((Callback) requireActivity()).onPlaybackError();
        }
        return view;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        ((PlayerStateListener) requireActivity()).onDurationUpdate(mp.getDuration());
        ((Callback) requireActivity()).onPlayerPrepared();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        prepared = false;
        showPlaying(false);
        ((Callback) requireActivity()).onDecodeError(what);
        // Returning true marks the error handled, so the player does not also call onCompletion.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        complete();
    }

    /**
     * Shared end of playback, both for natural completion and for the tick passing the range end.
     * It pauses, rewinds to the range start only if the host's canSeek allows it, then reports
     * completion.
     */
    private void complete() {
        player.pause();
        showPlaying(false);
        if (((PlayerStateListener) requireActivity()).canSeek()) {
            player.seekTo(bean.getStartTime());
        }
        ((PlayerStateListener) requireActivity()).onPlayComplete();
    }

    @Override
    public void onClick(View v) {
        if (!prepared) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
        } else {
            // In mode 1 a play from outside the range restarts at its start. For a range of
            // 5000–9000, a position of 9100 seeks to 5000 first, while 6000 plays on from there.
            if (mode == 1 && (getPosition() < bean.getStartTime() || getPosition() >= bean.getEndTime())) {
                player.seekTo(bean.getStartTime());
            }
            player.start();
        }
        // Reads the player's real state rather than assuming the toggle took effect.
        showPlaying(player.isPlaying());
    }

    private void showPlaying(boolean playing) {
        playButton.setImageResource(playing ? R.drawable.md : R.drawable.mh);
        // Removing first keeps a single tick chain alive even if showPlaying(true) is called
        // twice.
        handler.removeCallbacks(this);
        if (playing) {
            handler.post(this);
        }
        if (mode == 1) {
            // The range text is shown while paused and hidden while playing.
            setRangeVisible(!playing);
        }
        ((PlayerStateListener) requireActivity()).onPlayStateChanged(playing);
    }

    /**
     * Position tick while playing.
     */
    @Override
    public void run() {
        int position = getPosition();
        positionText.setText(TimeFormatUtil.format(position));
        ((Callback) requireActivity()).onPositionChanged(position);
        // Passing the range end stops the chain: complete() calls showPlaying(false), which
        // removes the tick, and no repost is made here.
        if (mode == 1 && position >= bean.getEndTime()) {
            complete();
        } else {
            handler.postDelayed(this, 200);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setRangeVisible(boolean visible) {
        // Rebuilds the text from the bean before showing it, so a range written through
        // updateRange with apply appears here.
        rangeText.setText(TimeFormatUtil.format(bean.getStartTime()) + " - " + TimeFormatUtil.format(bean.getEndTime()));
        rangeText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public int getPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    /**
     * apply writes the range into the bean; seek moves playback to position.
     */
    public void updateRange(boolean seek, int start, int end, int position, boolean apply) {
        // Without apply the bean keeps its range, and only the text and the position change.
        if (apply) {
            bean.setStartTime(start);
            bean.setEndTime(end);
        }
        // A position of -1 tells setRange not to seek.
        setRange(start, end, seek ? position : -1);
    }

    public void setRange(int start, int end, int position) {
        rangeText.setText(TimeFormatUtil.format(start) + " - " + TimeFormatUtil.format(end));
        // Seeks only once prepared and only for a non-negative position; the range text is updated
        // in every case.
        if (prepared && position >= 0) {
            player.seekTo(position);
            positionText.setText(TimeFormatUtil.format(position));
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        player.setDisplay(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a playing player is paused, so the host hears onPlaybackStopped only when playback
        // was actually cut off.
        if (isPlaying()) {
            player.pause();
            showPlaying(false);
            ((PlayerStateListener) requireActivity()).onPlaybackStopped();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The tick is removed before release so run() never queries a released player.
        handler.removeCallbacks(this);
        player.release();
        prepared = false;
    }
}
