/*
 * Plays the video of a PlayerBean from the fragment arguments through an IjkMediaPlayer drawn into
 * a TextureView, with a play button, 10-second skip buttons, a seek bar and time labels.
 * onViewCreated binds the views and creates the handler, then builds the player and prepares it
 * asynchronously. onPrepared and onSurfaceTextureAvailable each attach the Surface once the other
 * side is ready. A PlayerHandler loop refreshes the seek bar every 50 ms during playback, and its
 * message 1 resumes playback after a skip. onDestroyView releases the player, the surface and all
 * queued messages, so most methods check player for null first.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.torsavia.videotomp3.application.App;
import com.torsavia.videotomp3.application.BaseFragment;
import com.torsavia.videotomp3.bean.PlayerBean;

import java.lang.ref.WeakReference;

import mp3videoconverter.videotomp3.videotomp3converter.R;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoPlayerFragment2 extends BaseFragment implements PlayerControl, View.OnClickListener, SeekBar.OnSeekBarChangeListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnVideoSizeChangedListener, TextureView.SurfaceTextureListener, IMediaPlayer.OnSeekCompleteListener {

    /**
     * Source video (path, duration, size, rotation) read in onCreate; bindViews and resizeVideo
     * use it directly.
     */
    private PlayerBean videoBean;
    /**
     * Exists from bindViews until onDestroyView; scheduleProgress and cancelProgress do nothing
     * while it is null.
     */
    private PlayerHandler handler;
    private IjkMediaPlayer player;
    /**
     * Wraps the TextureView's SurfaceTexture; created when the texture becomes available and
     * released when it is destroyed or the view goes away.
     */
    private Surface surface;
    /**
     * Frame captured in onPause, shown over the video when the texture is destroyed, and recycled
     * when the cover is hidden or the view is destroyed.
     */
    private Bitmap coverBitmap;
    /**
     * Set in onPrepared and never reset; it gates surface attachment when a texture arrives and
     * the position reads in syncProgress.
     */
    private boolean prepared;
    /**
     * Position read as the texture is destroyed, sought back to when a new texture arrives after
     * preparation.
     */
    private long savedPosition;
    /**
     * Navigation bar height in pixels, or 0 when there is no navigation bar.
     */
    private int bottomMarginPx;
    /**
     * Set by seekRelative; the handler in onSeekComplete() consumes it to resume playback 200 ms later.
     */
    private boolean wasPlaying;
    /**
     * True when a seek-bar drag or startTouch paused running playback, so that the matching stop
     * call restarts it.
     */
    private boolean resumeAfterSeek = false;
    /**
     * Rate passed to the player before every start.
     */
    private float speed = 1.0F;

    private View rootView;
    private View controlsView;
    private View seekContainer;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView durationView;
    private ImageView playButton;
    private ImageView coverView;
    private TextureView textureView;

    public static VideoPlayerFragment2 newInstance(PlayerBean data) {
        Bundle bundle = new Bundle();
        // This key must match the one read back in onCreate.
        bundle.putParcelable("g5amg6na", data);
        VideoPlayerFragment2 fragment = new VideoPlayerFragment2();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public long getCurrentPosition() {
        // Returns 0 before the player exists and after onDestroyView has released it.
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public void setStartTime(int position) {
        // Pausing first stops the progress loop, so onSeekComplete refreshes the seek bar once and
        // does not restart ticking.
        pausePlayer();
        seekToPosition(position);
    }

    // Seeks 500 ms before the given position when possible.
    @Override
    public void setEndTime(int position) {
        pausePlayer();
        // Example: 3000 seeks to 2500, while 500 or less is sought to as given.
        seekToPosition(position > 500 ? position - 500 : position);
    }

    @Override
    public void play() {
        startPlayback();
        // updateIconForState maps 5 to the playing icon and 4 to the paused one.
        updateIconForState(5);
    }

    @Override
    public void pause() {
        pausePlayer();
        updateIconForState(4);
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public void stopTouch() {
        // Pairs with startTouch, which records whether the player was running before it paused it.
        if (resumeAfterSeek) {
            startPlayback();
        }
        resumeAfterSeek = false;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Uses the same key that newInstance writes.
        videoBean = (PlayerBean) getArguments().getParcelable("g5amg6na");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cp, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recycleCover();
        if (player != null) {
            // Listeners are detached before reset and release, and nulling player makes the guards
            // in onCompletion, onSeekComplete and PlayerHandler return early.
            player.resetListeners();
            player.reset();
            player.release();
            player = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (handler != null) {
            // A null token removes every queued tick and resume message; nulling the handler then
            // turns scheduleProgress and cancelProgress into no-ops.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void setMinDuration(long duration) {
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayer();
        updateIconForState(4);
        // Keeps the current frame so that showCoverFrame can display it if the texture is later
        // destroyed.
        captureFrame();
    }

    @Override
    public void onPrepared(IMediaPlayer player) {
        prepared = true;
        // The parameter shadows the field, so this.player is used; if no texture exists yet,
        // onSurfaceTextureAvailable attaches the surface later.
        if (surface != null) {
            this.player.setSurface(surface);
        }
        // State 3 shows the non-playing icon until playback actually starts.
        updateIconForState(3);
    }

    @Override
    public void onCompletion(IMediaPlayer player) {
        Logger.info("IJKMEDIAPlayer", "onCompletion");
        // Returns early if onDestroyView has already released the player. Otherwise it rewinds to 0 and shows
        // the non-playing icon.
        if (this.player == null) return;
        pausePlayer();
        seekToPosition(0);
        updateIconForState(6);
    }

    @Override
    public boolean onInfo(IMediaPlayer player, int code, int extra) {
        Logger.info("IJKMEDIAPlayer", "info, what=" + code + ", extra=" + extra);
        // Code 3 starts the 50 ms progress loop and shows the playing icon; 10001, logged as a
        // rotation change, refits the TextureView to the screen size.
        if (code == 3) {
            scheduleProgress();
            updateIconForState(5);
        } else if (code == 10001) {
            Logger.info("IJKMEDIAPlayer", "MEDIA_INFO_VIDEO_ROTATION_CHANGED");
            Point size = DensityUtil.getScreenSize(App.getContext());
            resizeVideo(size.x, size.y);
        }
        return true;
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer player, int w, int h, int sarNum, int sarDen) {
    }

    @Override
    public void onSeekComplete(IMediaPlayer player) {
        if (this.player == null) return;
        // Drops any queued tick, then refreshes the seek bar and time label once so they show the
        // new position even while paused; ticking resumes only if the player is running.
        cancelProgress();
        syncProgress();
        if (this.player.isPlaying()) {
            scheduleProgress();
        }
        if (wasPlaying) {
            wasPlaying = false;
            if (handler != null) {
                // Removing an earlier message 1 first leaves only one resume queued when skips are
                // repeated quickly.
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 200);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views and the handler must exist before initPlayer, because player callbacks update them
        // and queue ticks.
        bindViews();
        initPlayer();
    }

    private IjkMediaPlayer createPlayer() {
        IjkMediaPlayer player = new IjkMediaPlayer();
        DebugFlag.enabled = true;
        DebugFlag.enabled = false;
        IjkMediaPlayer.native_setLogLevel(6);
        // Options are set on the new player before initPlayer gives it a data source.
        player.setOption(4, "mediacodec", 1);
        player.setOption(4, "mediacodec-all-videos", 1);
        player.setOption(4, "mediacodec-auto-rotate", 1);
        player.setOption(4, "opensles", 0);
        // 842225234 is the "RV32" pixel format code
        player.setOption(4, "overlay-format", 842225234L);
        player.setOption(4, "framedrop", 1);
        player.setOption(4, "start-on-prepared", 1);
        player.setOption(2, "skip_loop_filter", 8);
        player.setOption(4, "soundtouch", 1);
        return player;
    }

    private void captureFrame() {
        try {
            if (textureView != null) {
                // The frame is copied as a mutable RGB_565 bitmap, at 2 bytes per pixel; any
                // failure, including a missing bitmap, leaves coverBitmap null.
                coverBitmap = textureView.getBitmap().copy(Bitmap.Config.RGB_565, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            coverBitmap = null;
        }
    }

    private void recycleCover() {
        // Recycling frees the pixels, so the field is cleared and showCoverFrame also checks
        // isRecycled.
        if (coverBitmap != null) {
            coverBitmap.recycle();
            coverBitmap = null;
        }
    }

    private void initPlayer() {
        // Listeners are set before prepareAsync so that onPrepared is not missed; a failure is
        // only printed, which leaves an unprepared player in the field.
        player = createPlayer();
        try {
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnInfoListener(this);
            player.setOnVideoSizeChangedListener(this);
            player.setOnSeekCompleteListener(this);
            player.setDataSource(videoBean.getInputPath());
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startPlayback() {
        // Unlike startPlaybackAtSpeed, this also starts the 50 ms progress loop.
        if (player == null) return;
        try {
            player.setSpeed(speed);
            player.start();
            scheduleProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pausePlayer() {
        // Does nothing when the player is already paused; otherwise it stops the progress loop
        // along with the player.
        if (player != null && player.isPlaying()) {
            try {
                player.pause();
                cancelProgress();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void pauseTicking() {
        // Pauses but keeps the progress loop running, and drops any resume still queued from an
        // earlier skip.
        if (player != null && player.isPlaying()) {
            try {
                player.pause();
                if (handler != null) {
                    handler.removeMessages(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void startPlaybackAtSpeed() {
        // Called from the handler, which queues the next tick itself.
        if (player == null) return;
        try {
            player.setSpeed(speed);
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void seekToPosition(long position) {
        // Negative positions are ignored; any upper bound is left to callers such as seekRelative.
        if (player != null && position >= 0) {
            try {
                player.seekTo(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void bindViews() {
        controlsView = rootView.findViewById(R.id.o2);
        // Lifts the controls above the navigation bar; without one, bottomMarginPx stays 0.
        if (DensityUtil.hasNavigationBar(getContext())) {
            bottomMarginPx = DensityUtil.getNavigationBarHeight(getContext());
            setBottomMargin((ViewGroup.MarginLayoutParams) controlsView.getLayoutParams(), bottomMarginPx);
        }

        playButton = rootView.findViewById(R.id.su);
        playButton.setOnClickListener(this);
        rootView.findViewById(R.id.lr).setOnClickListener(this);
        rootView.findViewById(R.id.ls).setOnClickListener(this);

        seekContainer = rootView.findViewById(R.id.p2);
        seekBar = rootView.findViewById(R.id.t3);
        seekBar.setOnSeekBarChangeListener(this);

        currentTimeView = rootView.findViewById(R.id.a32);
        durationView = rootView.findViewById(R.id.a1v);
        // Created on the thread running onViewCreated, whose Looper then delivers its messages.
        handler = new PlayerHandler(this);

        coverView = rootView.findViewById(R.id.l1);
        textureView = rootView.findViewById(R.id.a0j);
        textureView.setSurfaceTextureListener(this);

        // Controls start hidden. The seek bar range is the duration, in the same units the player
        // reports positions, because progress values are passed straight to seekTo.
        setSeekBarVisibility(View.GONE);
        seekBar.setProgress(0);
        seekBar.setMax((int) videoBean.getDuration());
        updateProgress(0);
        durationView.setText(TimeFormatUtil.formatTime(videoBean.getDuration(), true));
    }

    private void setBottomMargin(ViewGroup.MarginLayoutParams params, int bottomMargin) {
        params.bottomMargin = bottomMargin;
    }

    @Override
    public void onClick(View v) {
        if (!isActive()) return;
        switch (v.getId()) {
            // Clicks on lr seek back 10000 and clicks on ls seek forward 10000 through
            // seekRelative, which reads player without checking it.
            case R.id.lr:
                if (player == null) return;
                seekRelative(true);
                break;
            case R.id.ls:
                if (player == null) return;
                seekRelative(false);
                break;
            case R.id.su:
                // Hiding the cover also recycles the captured frame before playback is toggled.
                hideCover();
                togglePlayPause();
                break;
        }
    }

    @Override
    public void onSeekProgress(long position, boolean fromUser) {
        // Seeks for every reported position, whereas onProgressChanged ignores changes the user
        // did not make.
        seekToPosition(position);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            seekToPosition(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Records whether playback was running so that onStopTrackingTouch restarts only what the
        // drag paused; unlike startTouch, pause() also switches the icon.
        resumeAfterSeek = isPlaying();
        if (resumeAfterSeek) {
            pause();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (resumeAfterSeek) {
            resumeAfterSeek = false;
            // play() restarts the progress loop and restores the playing icon.
            play();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Logger.debug("IJKMEDIAPlayer", "onSurfaceTextureAvailable");
        if (player == null) return;
        // If not yet prepared, onPrepared() attaches this surface later, and savedPosition is not applied.
        this.surface = new Surface(surface);
        if (prepared) {
            player.setSurface(this.surface);
            // Returns to where the previous texture was destroyed; savedPosition starts at 0.
            if (savedPosition >= 0) {
                seekToPosition(savedPosition);
            }
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Logger.debug("IJKMEDIAPlayer", "onSurfaceTextureDestroyed");
        // Shows the frame captured in onPause while there is no surface to draw on.
        showCoverFrame();
        savedPosition = getCurrentPosition();
        if (player != null) {
            player.setSurface(null);
        }
        if (this.surface != null) {
            this.surface.release();
        }
        this.surface = null;
        // Returning true lets the TextureView release the SurfaceTexture, since the Surface
        // wrapping it has already been released.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void startTouch(boolean fromUser) {
        Logger.info("IJKMEDIAPlayer", "startTouch");
        if (player != null) {
            // Works like onStartTrackingTouch but leaves the icon unchanged; stopTouch resumes
            // only if this paused a running player.
            resumeAfterSeek = player.isPlaying();
            pausePlayer();
        }
    }

    public void setVolume(float volume) {
        if (player != null) {
            // Sets the same level for the left and right channels.
            player.setVolume(volume, volume);
        }
    }

    public void setSpeed(float speed) {
        // Only stored here; the next startPlayback or startPlaybackAtSpeed applies it.
        this.speed = speed;
    }

    public void setSeekBarVisibility(int visibility) {
        if (!isActive()) return;
        // Shows or hides the whole controls container, not only the seek bar, and ignores calls
        // while isActive() is false.
        controlsView.setVisibility(visibility);
    }

    public void resizeVideo(int width, int height) {
        Rect rect = new Rect(0, 0, width, height);
        // Width over height, for example 1920 by 1080 gives about 1.78; the float cast makes this
        // a fractional division.
        float ratio = (float) videoBean.getWidth() / videoBean.getHeight();
        rect = DensityUtil.fitRect(rect, ratio);
        int w = rect.width();
        int h = rect.height();

        // Swap the dimensions for videos rotated by 90 or 270 degrees
        ViewGroup.LayoutParams params = textureView.getLayoutParams();
        // Example: rotation 90 gives 90 % 180 = 90, so a fitted 1080 by 608 rect becomes 608 wide
        // and 1080 high; rotation 0 or 180 keeps the fitted size.
        params.width = videoBean.getRotation() % 180 != 0 ? h : w;
        params.height = videoBean.getRotation() % 180 != 0 ? w : h;
        textureView.setLayoutParams(params);

        // The cover gets the same size, so the captured frame lines up with the video.
        ViewGroup.LayoutParams coverParams = coverView.getLayoutParams();
        coverParams.width = params.width;
        coverParams.height = params.height;
        coverView.setLayoutParams(coverParams);
    }


    /**
     * Style 2 sets a 9 dp seek bottom margin, 18 dp controls padding, thumb fv and 12 dp thumb
     * padding, adds the navigation bar height to the 16 dp right margin and drops the controls'
     * bottom margin. Every other style uses 20 dp, 24 dp, thumb fu and 8 dp, with the navigation
     * bar height as the controls' bottom margin. Example: style 2 with a 126 px bar gives a right
     * margin of dp(16) + 126 and a controls margin of 0.
     */
    public void updateSeekBarStyle(int style) {
        int startOffset = DensityUtil.dpToPx(App.getContext(), 20.0F);
        int paddingV = DensityUtil.dpToPx(App.getContext(), 24.0F);
        int paddingH = bottomMarginPx;
        Drawable thumbDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.fu, null);
        int thumbPadding = DensityUtil.dpToPx(App.getContext(), 8.0F);
        int startOffsetEnd = DensityUtil.dpToPx(App.getContext(), 16.0F);
        if (style == 2) {
            startOffset = DensityUtil.dpToPx(App.getContext(), 9.0F);
            paddingV = DensityUtil.dpToPx(App.getContext(), 18.0F);
            paddingH = 0;
            thumbDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.fv, null);
            thumbPadding = DensityUtil.dpToPx(App.getContext(), 12.0F);
            startOffsetEnd = startOffsetEnd + bottomMarginPx;
        }

        ViewGroup.MarginLayoutParams seekParams = (ViewGroup.MarginLayoutParams) seekContainer.getLayoutParams();
        seekParams.bottomMargin = startOffset;
        seekParams.rightMargin = startOffsetEnd;
        setBottomMargin((ViewGroup.MarginLayoutParams) controlsView.getLayoutParams(), paddingH);
        controlsView.setPadding(0, 0, 0, paddingV);
        seekBar.setThumb(thumbDrawable);
        seekBar.setPadding(thumbPadding, 0, thumbPadding, 0);
    }

    private void updateProgress(long position) {
        // Narrowing to int matches the int range the seek bar gets from the duration in bindViews.
        seekBar.setProgress((int) position);
        currentTimeView.setText(TimeFormatUtil.formatTime(position, true));
    }

    private void hideCover() {
        // Acts only while the cover is visible, so later play clicks leave it alone.
        if (coverView != null && coverView.getVisibility() != View.GONE) {
            coverView.setVisibility(View.GONE);
            recycleCover();
        }
    }

    private void showCoverFrame() {
        if (coverView != null && coverBitmap != null && !coverBitmap.isRecycled()) {
            coverView.setVisibility(View.VISIBLE);
            coverView.setImageBitmap(coverBitmap);
        }
    }

    private void updatePlayIcon(boolean playing) {
        playButton.setImageResource(playing ? R.drawable.jw : R.drawable.jx);
    }

    public void togglePlayPause() {
        if (player == null) return;
        if (player.isPlaying()) {
            pausePlayer();
            updateIconForState(4);
        } else {
            startPlayback();
            updateIconForState(5);
        }
    }

    private void seekRelative(boolean backward) {
        // Callers must check player first. A negative current position counts as 0. Example: going
        // back from 4000 gives -6000, which is clamped to 0; going forward from 55000 with a 60000
        // duration gives 65000, which is clamped to 60000.
        wasPlaying = player.isPlaying();
        if (wasPlaying) {
            pauseTicking();
        }
        long current = player.getCurrentPosition();
        if (current < 0) current = 0;
        long target = current + (backward ? -10000 : 10000);
        if (target < 0) target = 0;
        if (target > videoBean.getDuration()) target = (int) videoBean.getDuration();
        seekToPosition(target);
    }

    private void scheduleProgress() {
        if (handler != null) {
            // Removing first keeps at most one tick queued, 50 ms ahead.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 50);
        }
    }

    private void cancelProgress() {
        if (handler != null) {
            handler.removeMessages(0);
        }
    }

    private void syncProgress() {
        // Does nothing until onPrepared. Example: a position of -1 shows as 0, and 61000 with a
        // 60000 duration shows as 60000.
        if (!prepared || player == null) return;
        long pos = player.getCurrentPosition();
        if (pos < 0) pos = 0;
        if (pos > videoBean.getDuration()) pos = videoBean.getDuration();
        updateProgress(pos);
    }

    private void updateIconForState(int state) {
        // States 3, 4 and 6 show the non-playing icon and state 5 the playing one; any other value
        // changes nothing.
        switch (state) {
            case 3:
            case 6:
                updatePlayIcon(false);
                break;
            case 5:
                updatePlayIcon(true);
                break;
            case 4:
                updatePlayIcon(false);
                break;
        }
    }

    // Message 0 refreshes the progress, message 1 also resumes playback after a seek.
    private static class PlayerHandler extends Handler {
        /**
         * The reference is weak, so a queued message does not keep the fragment reachable.
         */
        private WeakReference<VideoPlayerFragment2> ownerRef;

        public PlayerHandler(VideoPlayerFragment2 owner) {
            this.ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every handled message, tick or resume, refreshes progress and queues the next tick,
            // so the loop runs until cancelProgress removes message 0 or the fragment or its
            // player is gone.
            VideoPlayerFragment2 fragment = ownerRef.get();
            if (fragment == null || fragment.player == null) return;
            if (msg.what == 1) {
                fragment.startPlaybackAtSpeed();
            }
            fragment.syncProgress();
            removeMessages(0);
            sendEmptyMessageDelayed(0, 50);
        }
    }
}
