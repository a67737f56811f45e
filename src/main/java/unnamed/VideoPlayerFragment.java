/*
 * Plays one video file with IjkMediaPlayer on a TextureView, limited to a startTime to endTime
 * range. onCreate reads the range and video info, and onViewCreated binds the views, prepares the
 * player asynchronously and shows a still frame. While playing, ProgressHandler polls the position
 * every 50 ms; this drives the seek bar, the Listener and an end-of-range completion that pauses
 * and rewinds to startTime. When the surface is gone or the user drags through startTouch,
 * onSeekProgress and stopTouch, a frame loaded by Glide is shown in coverImage, and uiHandler
 * messages keep only one cover load running at a time. onDestroyView releases the player, the
 * surface and the progress handler.
 */
package unnamed;

import com.torsavia.videotomp3.utils.customglide.CoverModel;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.torsavia.videotomp3.application.App;
import com.torsavia.videotomp3.application.BaseFragment;
import com.torsavia.videotomp3.bean.VideoFileInfo;

import java.lang.ref.WeakReference;

import mp3videoconverter.videotomp3.videotomp3converter.R;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Two seek paths exist: the SeekBar callbacks seek on every user change, while startTouch,
 * onSeekProgress and stopTouch update only the cover until the drag ends.
 */
public class VideoPlayerFragment extends BaseFragment implements PlayerControl,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnVideoSizeChangedListener, TextureView.SurfaceTextureListener, IMediaPlayer.OnSeekCompleteListener {

    /**
     * Set in onAttach when the host context implements it and cleared in onDetach; it receives
     * absolute player positions, not positions relative to startTime.
     */
    public interface Listener {
        void onPlaybackTimeChanged(long progress);
    }

    private View rootView;
    /**
     * startTime and endTime are absolute player positions, and the seek bar shows progress
     * relative to startTime. When maxSize is above 0 it bounds the height in onInfo; otherwise the
     * screen width is used.
     */
    private int startTime, endTime, maxSize;
    private VideoFileInfo videoInfo;
    private ImageView coverImage, playButton;

    private TextureView textureView;
    private View controlBar, seekBarContainer;

    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private IjkMediaPlayer mediaPlayer;//播放器
    private ProgressHandler progressHandler;
    private Listener listener;
    private Surface surface;
    private int mode;


    /**
     * Set in startTouch and read by onSeekComplete and stopTouch to decide whether to resume and
     * whether to show controls.
     */
    private boolean wasPlayingBeforeSeek = false;
    /**
     * Applied again on every startPlayer and replay, so a speed chosen through applySpeed lasts
     * across pauses.
     */
    private float playbackSpeed = 1.0f;

    private long savedPosition; // 用于保存Surface销毁前的播放位置
    private boolean prepared;//播放器是否准备好
    private boolean seeking;//是否在拖动进度条
    /**
     * Passed to seekTo unchanged in stopTouch, and reset to 0 by startTouch and after that seek.
     */
    private long seekProgress; // 拖动进度条时的进度
    /**
     * Bound to the main looper, so cover loading and hiding run on the UI thread. Messages are
     * dropped while isActive() returns false.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (!isActive()) return;
            // what 1 carries the path in obj and the 500 ms bucket in arg1; what 2 hides the
            // cover.
            switch (msg.what) {
                case 1:
                    loadCover((String) msg.obj, msg.arg1);
                    break;
                case 2:
                    hideCover();
                    break;
            }
        }
    };

    // 封面加载状态
    private WeakReference<Bitmap> fallbackBitmapRef;
    /**
     * True while a Glide request is in flight; while it is true, loadCover only records the latest
     * request in the two pending fields.
     */
    private boolean coverLoading;
    /**
     * Starts at -1 so that bucket 0 still loads; -1 in pendingCoverPosition and null in
     * pendingPath mean nothing is waiting.
     */
    private int lastCoverPosition = -1;
    private int pendingCoverPosition = -1;
    private String pendingPath;

    /**
     * Gives coverImage the same size as textureView, so the still frame covers the video area
     * exactly.
     */
    private void applyVideoSize(int width, int height) {
        ViewGroup.LayoutParams lp = textureView.getLayoutParams();
        int codec = videoInfo.getCodec();
        // A codec value of 90 swaps the sizes, so 1080x600 becomes 600x1080; a value of 0 or 180
        // keeps them.
        if (codec % 180 != 0) {
            int temp = width;
            width = height;
            height = temp;
        }
        lp.width = width;
        lp.height = height;
        textureView.setLayoutParams(lp);

        ViewGroup.LayoutParams coverLp = coverImage.getLayoutParams();
        coverLp.width = width;
        coverLp.height = height;
        coverImage.setLayoutParams(coverLp);
    }

    public static VideoPlayerFragment newInstance(int startTime, int endTime, VideoFileInfo info, int maxSize) {
        // Uses mode 1, which hides the seek bar container.
        return newInstance(startTime, endTime, info, maxSize, 1);
    }

    public static VideoPlayerFragment newInstance(int startTime, int endTime, VideoFileInfo info, int maxSize, int mode) {
        final Bundle args = new Bundle();
        // These keys must match the ones read in onCreate, onViewCreated and onSaveInstanceState.
        args.putParcelable("g5amg6na", info);
        args.putInt("fqYUZNzE", startTime);
        args.putInt("ARguhbbJ", endTime);
        args.putInt("6na5samg", maxSize);
        args.putInt("6gh7sa0gG", mode);//mode=1时没有进度条等控件；mode=2时有进度条控件
        final VideoPlayerFragment fragment = new VideoPlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private IjkMediaPlayer createPlayer() {
        // Each new player gets the same option set. Because start-on-prepared is 0, preparing
        // alone does not start playback; playback starts through play, togglePlayPause or replay.
        IjkMediaPlayer mediaPlayer = new IjkMediaPlayer();
        DebugFlag.enabled = true;
        DebugFlag.enabled = false;
        IjkMediaPlayer.native_setLogLevel(6);
        mediaPlayer.setOption(4, "mediacodec", 1L);//开启硬解
        mediaPlayer.setOption(4, "mediacodec-all-videos", 1L);
        mediaPlayer.setOption(4, "mediacodec-auto-rotate", 1L);
        mediaPlayer.setOption(4, "opensles", 0L);
        mediaPlayer.setOption(4, "overlay-format", 842225234L);
        mediaPlayer.setOption(4, "framedrop", 1L);
        mediaPlayer.setOption(4, "start-on-prepared", 0L);
        mediaPlayer.setOption(4, "enable-accurate-seek", 1L);
        mediaPlayer.setOption(2, "skip_loop_filter", 8L);
        mediaPlayer.setOption(4, "soundtouch", 1L);
        return mediaPlayer;
    }

    private void hideCover() {
        if (coverImage != null && coverImage.getVisibility() != View.GONE) {
            Logger.debug("IJKMEDIAPlayer", "hideCover");
            coverImage.setVisibility(View.GONE);
        }
    }

    private void scheduleHideCover() {
        // Removing the queued hide first makes repeated clicks restart the 300 ms delay instead of
        // stacking several hides.
        uiHandler.removeMessages(2);
        Message msg = uiHandler.obtainMessage(2);
        uiHandler.sendMessageDelayed(msg, 300);
    }

    /**
     * Listeners are registered before the data source is set and before prepareAsync() runs. Exceptions are
     * only printed; mediaPlayer stays assigned and prepared stays false.
     */
    private void preparePlayer() {
        mediaPlayer = createPlayer();
        try {
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            //设置输入源
            mediaPlayer.setDataSource(videoInfo.getPath());

            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        controlBar = rootView.findViewById(R.id.a4u);
        rootView.findViewById(R.id.su).setOnClickListener(this);
        rootView.findViewById(R.id.ug).setOnClickListener(this);
        seekBarContainer = rootView.findViewById(R.id.wm);
        coverImage = rootView.findViewById(R.id.l1);
        playButton = rootView.findViewById(R.id.sv);
        playButton.setOnClickListener(this);

        seekBar = rootView.findViewById(R.id.t3);
        seekBar.setOnSeekBarChangeListener(this);
        currentTimeText = rootView.findViewById(R.id.a32);
        totalTimeText = rootView.findViewById(R.id.a1v);
        progressHandler = new ProgressHandler(this);

        textureView = rootView.findViewById(R.id.a0j);
        textureView.setOnClickListener(this);
        textureView.setSurfaceTextureListener(this);

        if (mode == 1) {
            seekBarContainer.setVisibility(View.GONE);
        } else if (mode == 2) {
            seekBar.setProgress(0);
            // Example: with startTime 2000 and endTime 7000 the bar runs from 0 to 5000.
            seekBar.setMax((int) endTime - startTime);
            updateProgress(0, endTime - startTime);
            seekBarContainer.setVisibility(View.VISIBLE);
        }
    }

    private void showCover(int position) {
        // coverImage may be looked up again here because showCover can run from surface callbacks.
        if (coverImage == null) {
            View root = rootView;
            if (root != null) {
                coverImage = root.findViewById(R.id.l1);
            }
        }
        if (coverImage == null) return;

        // Example: 1749 and 1500 both map to bucket 1500, while 1250 maps to 1000.
        int bucket = position / 500 * 500;//bucket是以500毫秒为单位，防止一些比较细微的变化会重新加载封面

        // A bucket that is already shown or already waiting for its turn is not requested again.
        if (bucket == lastCoverPosition || bucket == pendingCoverPosition) return;
        if (coverImage.getVisibility() == View.GONE) {
            coverImage.setVisibility(View.VISIBLE);
        }
        // Only the newest queued load survives, so fast dragging posts at most one load message.
        uiHandler.removeMessages(1);
        uiHandler.obtainMessage(1, bucket, 0, videoInfo.getPath()).sendToTarget();
    }

    private void loadCover(String path, int position) {
        // While a load is running, only the most recent request is kept; finishLoad sends it once
        // the current load ends.
        if (coverLoading) {
            pendingPath = path;
            pendingCoverPosition = position;
            return;
        }

        // A position already loaded, or a path that no longer matches the current video, is
        // dropped.
        if (position == lastCoverPosition || !videoInfo.getPath().equals(path)) return;

        lastCoverPosition = position;
        coverLoading = true;

        // 获取缓存 bitmap，复制后作为 placeholder
        Bitmap cached = coverBitmapRef == null ? null : coverBitmapRef.get();
        BitmapDrawable placeholder = null;
        // The previous fallback bitmap is recycled only after the view's drawable is cleared, so
        // the view no longer refers to it when it is recycled.
        if (cached != null && !cached.isRecycled()) {
            Bitmap old = fallbackBitmapRef == null ? null : fallbackBitmapRef.get();
            if (old != null && !old.isRecycled()) {
                coverImage.setImageDrawable(null);
                old.recycle();
            }
            Bitmap fallbackBitmap = null;
            try {
                // If the copy runs out of memory, fallbackBitmap stays null and the placeholder
                // wraps a null bitmap.
                fallbackBitmap = cached.copy(Bitmap.Config.RGB_565, false);
            } catch (OutOfMemoryError ignored) {
            }
            placeholder = new BitmapDrawable(getResources(), fallbackBitmap);
            fallbackBitmapRef = new WeakReference<>(fallbackBitmap);
        }

        // Both caches are bypassed, so each bucket is decoded fresh from the file.
        Glide.with(getActivity())
                .asBitmap()
                .load(new CoverModel(videoInfo.getPath(), 0L, position))
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .placeholder(placeholder)
                .listener(new RequestListener<Bitmap>() {

                    // Runs on the main thread. The re-posted message is handled only after this
                    // callback returns, by which time coverLoading is already false, so the
                    // pending bucket actually loads.
                    private void finishLoad() {
                        // 如果主线程有新的 pending 位置需要加载
                        if (pendingCoverPosition != -1 && pendingPath != null) {
                            uiHandler.removeMessages(1);
                            uiHandler.obtainMessage(1, pendingCoverPosition, 0, pendingPath)
                                    .sendToTarget();
                            pendingCoverPosition = -1;
                            pendingPath = null;
                        }
                        coverLoading = false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target,
                                                boolean isFirstResource) {
                        Logger.debug("IJKMEDIAPlayer", "onLoadFailed");
                        // Returning false leaves the failure to Glide's normal handling of the
                        // target.
                        finishLoad();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        // finishLoad runs before the checks so that a stale or detached result
                        // never leaves coverLoading stuck at true. Returning true stops Glide from
                        // setting that bitmap on coverImage.
                        finishLoad();
                        if (!isActive()) return true;
                        if (model instanceof CoverModel) {
                            CoverModel coverModel = (CoverModel) model;
                            if (!TextUtils.equals(coverModel.path, path)) {
                                return true;
                            }
                        }
                        // Kept weakly as the source for the next placeholder; once it is
                        // collected, the next load has no placeholder.
                        coverBitmapRef = new WeakReference<>(resource);
                        return false;
                    }
                }).into(coverImage);
    }

    private WeakReference<Bitmap> coverBitmapRef;

    private void pausePlayer() {
        if (mediaPlayer == null) {
            return;
        }
        // Does nothing unless the player is playing; the progress timer stops only when pause
        // succeeds.
        if (mediaPlayer.isPlaying()) {
            try {
                mediaPlayer.pause();
                stopProgressTimer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void startPlayer() {
        if (mediaPlayer == null) {
            return;
        }

        try {
            mediaPlayer.setSpeed(playbackSpeed);
            mediaPlayer.start();
            startProgressTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void replay() {
        if (mediaPlayer == null) {
            return;
        }
        // Playback starts right after the seek call. onSeekComplete then finds the player playing
        // and keeps the progress timer running.
        seekTo(startTime);
        mediaPlayer.setSpeed(playbackSpeed);
        mediaPlayer.start();
        startProgressTimer();
        updatePlayState(5);
    }

    private void seekTo(long position) {
        Logger.debug("IJKMEDIAPlayer", "seekTo=" + position + ", isSeeking=" + seeking);
        if (mediaPlayer == null) {
            return;
        }
        // Negative positions are ignored. Every accepted seek hides the controls, and its result
        // is handled in onSeekComplete.
        if (position < 0) {
            return;
        }

        setControlsVisible(false);

        try {
            mediaPlayer.seekTo(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateProgress(long currentTime, int totalTime) {
        if (mode != 2) {
            return;
        }
        // currentTime here is relative to startTime, and the bar's maximum is the range length.
        seekBar.setProgress((int) currentTime);
        currentTimeText.setText(TimeFormatUtil.formatTime(currentTime, true));
        totalTimeText.setText(TimeFormatUtil.formatTime(totalTime, true));
    }

    private void showCoverIfHidden() {
        if (coverImage != null && coverImage.getVisibility() != View.VISIBLE) {
            coverImage.setVisibility(View.VISIBLE);
        }
    }

    private void updatePlayIcon(boolean playing) {
        if (mode != 2) {
            return;
        }
        playButton.setImageResource(playing ? R.drawable.mc : R.drawable.mg);
    }

    private void setControlsVisible(boolean visible) {
        // Controls exist only in mode 1 and never change while the user is dragging.
        if (mode == 1 && !seeking) {
            DensityUtil.setVisible(controlBar, visible);
        }
    }

    /**
     * Past endTime, while not dragging, the clip counts as finished and goes through onCompletion(). A
     * negative position counts as 0, and the listener hears only positions at or after startTime.
     */
    private void updatePlaybackProgress() {
        if (!prepared || mediaPlayer == null) {
            return;
        }
        long currentTime = mediaPlayer.getCurrentPosition();
        if (currentTime < 0) {
            currentTime = 0;
        }
        if (!seeking && currentTime > endTime) {
            onCompletion(mediaPlayer);
        } else {
            // Example: range 2000 to 7000 at position 3500 shows 1500 of 5000, while the listener
            // hears 3500.
            updateProgress(currentTime - startTime, endTime - startTime);

            if (listener != null && currentTime >= startTime) {
                listener.onPlaybackTimeChanged(currentTime);
            }
        }
    }

    private void togglePlayPause() {
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            pausePlayer();
            updatePlayState(4);
        } else {
            startPlayer();
            updatePlayState(5);
        }
    }

    // 3: 准备完成, 4: 暂停, 5: 播放中, 6: 播放完成
    private void updatePlayState(int state) {
        // States 3 and 6 show the controls without changing the icon; unknown states change
        // nothing.
        switch (state) {
            case 3:
            case 6:
                setControlsVisible(true);
                break;
            case 4:
                updatePlayIcon(false);
                setControlsVisible(true);
                break;
            case 5:
                updatePlayIcon(true);
                setControlsVisible(false);
                break;
        }
    }

    @Override
    public void pause() {
        pausePlayer();
        updatePlayState(4);
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public void play() {
        startPlayer();
        updatePlayState(5);
    }

    @Override
    public void setStartTime(int startTime) {
        Logger.debug("IJKMEDIAPlayer", "setStartTimeWithSeek=" + startTime);
        this.startTime = startTime;

        if (mode == 2 && seekBar != null) {
            seekBar.setProgress(0);
            seekBar.setMax(endTime - startTime);
            updateProgress(0, endTime - startTime);
        }
        pausePlayer();
    }

    @Override
    public void setEndTime(int endTime) {
        this.endTime = endTime;
        if (mode == 2 && seekBar != null) {
            seekBar.setProgress(0);
            seekBar.setMax(endTime - startTime);
            updateProgress(0, endTime - startTime);
        }
        pausePlayer();
    }

    @Override
    public void setMinDuration(long minDuration) {
    }

    public void setVolume(float volume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /** Back to the range start, where the next applySpeed plays from. */
    public void beginSeek() {
        seekTo(startTime);
    }

    public void applySpeed(float speed) {
        playbackSpeed = speed;
        // Goes through play, so a paused player also starts, at the new speed.
        play();
    }

    @Override
    public long getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cs, container, false);
        rootView = view;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mode = getArguments().getInt("6gh7sa0gG", 1);
        initViews();
        preparePlayer();
        showCover(0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("fqYUZNzE", startTime);
        outState.putInt("ARguhbbJ", endTime);
        outState.putInt("6na5samg", maxSize);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Listener) {
            listener = (Listener) context;
        }
    }

    /**
     * The three ints saved in the state bundle take priority over the arguments; videoInfo and mode always come
     * from the arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            startTime = savedInstanceState.getInt("fqYUZNzE");
            endTime = savedInstanceState.getInt("ARguhbbJ");
            maxSize = savedInstanceState.getInt("6na5samg");
        } else {
            startTime = getArguments().getInt("fqYUZNzE");
            endTime = getArguments().getInt("ARguhbbJ");
            maxSize = getArguments().getInt("6na5samg");
        }
        videoInfo = (VideoFileInfo) getArguments().getParcelable("g5amg6na");
    }

    @Override
    public void onClick(View v) {
        if (!isActive()) {
            return;
        }
        switch (v.getId()) {
            case R.id.su:
            case R.id.a0j:
            case R.id.sv:
                togglePlayPause();
                scheduleHideCover();
                break;
            case R.id.ug:
                replay();
                scheduleHideCover();
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user changes seek, at once. Progress is relative, so with startTime 2000 a progress
        // of 1500 seeks to 3500.
        if (fromUser) {
            seekTo(startTime + progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        pause();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * The Surface is created even before preparation; onPrepared() attaches it then. Once prepared, the new
     * surface is attached and the player seeks back to the position saved when the old one was
     * destroyed.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Logger.info("IJKMEDIAPlayer", "onSurfaceTextureAvailable");
        if (mediaPlayer == null) {
            return;
        }
        this.surface = new Surface(surface);
        if (prepared) {
            // 重新连接Surface
            mediaPlayer.setSurface(this.surface);

            if (savedPosition >= 0) {
                seekTo(savedPosition);
                setControlsVisible(true);
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Logger.info("IJKMEDIAPlayer", "onSurfaceTextureDestroyed");
        savedPosition = getCurrentPosition();
        // 显示封面
        showCoverIfHidden();
        if (savedPosition != lastCoverPosition) {
            showCover((int) savedPosition);
        }

        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        if (this.surface != null) {
            this.surface.release();
        }
        this.surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mediaPlayer != null) {
            mediaPlayer.resetListeners();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (surface != null) {
            surface.release();
            surface = null;
        }

        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
            progressHandler = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        Logger.debug("IJKMEDIAPlayer", "onCompletion");
        if (mediaPlayer == null) {
            return;
        }
        pausePlayer();
        seekTo(startTime);

        updatePlayState(6);
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayer();
        updatePlayState(4);
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        if (mediaPlayer == null) {
            return;
        }
        long position = mediaPlayer.getCurrentPosition();
        Logger.debug("IJKMEDIAPlayer", "onSeekComplete, isSeeking=" + seeking + ",isPlayingWhenSeek=" + wasPlayingBeforeSeek);
        // Outside a drag, a landing outside the range is pulled back to startTime; position 0 is
        // exempt. Example: range 2000 to 7000 landing at 1800 seeks again to 2000.
        if (!seeking && position > 0 && (position < startTime || position > endTime)) {
            seekTo(startTime);
            setControlsVisible(true);
            return;
        }

        // Refreshes the progress once for the new position, then restarts the timer only if the
        // player is playing.
        stopProgressTimer();
        updatePlaybackProgress();

        if (mediaPlayer.isPlaying()) {
            startProgressTimer();
        } else if (wasPlayingBeforeSeek) {
            startPlayer();
            hideCover();
            wasPlayingBeforeSeek = false;
        }
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        switch (what) {
            // what 3 starts progress polling and switches to the playing state.
            case 3:
                startProgressTimer();
                updatePlayState(5);
                break;
            case 10001:
                // The video is fitted into a box as wide as the screen and maxSize tall, or square
                // when maxSize is 0, using the ratio of getIndex to getCount.
                int width = DensityUtil.getScreenWidth(App.getContext());

                int maxSize = this.maxSize > 0 ? this.maxSize : width;
                Rect rect = DensityUtil.fitRect(new Rect(0, 0, width, maxSize), videoInfo.getIndex() / (float) videoInfo.getCount());
                applyVideoSize(rect.width(), rect.height());
                break;
        }
        // Every info code, handled or not, is reported back to the player as handled.
        return true;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // If the surface already exists it is attached here; otherwise onSurfaceTextureAvailable
        // attaches it later. The listener then hears startTime.
        prepared = true;
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
        updatePlayState(3);
        if (listener != null) {
            listener.onPlaybackTimeChanged(startTime);
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {

    }

    @Override
    public void onSeekProgress(long currentPosition, boolean isStopTrackingTouch) {
        // During a drag only the cover changes; the player seeks once, in stopTouch.
        seekProgress = currentPosition;
        showCover((int) seekProgress);
    }

    /**
     * Records whether playback was running so stopTouch and onSeekComplete() can decide whether to resume.
     * seeking is set last: setControlsVisible(false) does nothing while seeking is true.
     */
    @Override
    public void startTouch(boolean isStartTrackingTouch) {
        seekProgress = 0;
        if (mediaPlayer != null) {
            wasPlayingBeforeSeek = mediaPlayer.isPlaying();
            pausePlayer();
            setControlsVisible(false);
        }
        seeking = true;
    }

    @Override
    public void stopTouch() {
        Logger.debug("IJKMEDIAPlayer", "stopTouch, seekProgress=" + seekProgress + ",isPlayingWhenSeek=" + wasPlayingBeforeSeek);
        // Seeks only when startTouch came first. Controls are shown afterwards only if playback
        // was not running before the drag.
        if (seeking) {
            seekTo(seekProgress);
            seekProgress = 0;
        }

        seeking = false;
        setControlsVisible(!wasPlayingBeforeSeek);
    }

    protected void startProgressTimer() {
        // Clearing any pending tick first keeps exactly one tick queued; the first tick fires
        // after 50 ms.
        if (progressHandler != null) {
            progressHandler.removeMessages(0);
            progressHandler.sendEmptyMessageDelayed(0, 50);
        }
    }

    protected void stopProgressTimer() {
        if (progressHandler != null) {
            progressHandler.removeMessages(0);
        }
    }

    /**
     * Bound to the looper of the thread that creates it, which is the main thread in initViews. It
     * holds the fragment weakly, so queued ticks do not keep it alive.
     */
    private static class ProgressHandler extends Handler {
        private WeakReference<VideoPlayerFragment> owner;

        public ProgressHandler(VideoPlayerFragment playerView) {
            owner = new WeakReference<>(playerView);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoPlayerFragment playerView = owner.get();
            if (playerView == null || playerView.mediaPlayer == null) {
                return;
            }
            playerView.updatePlaybackProgress();
            // Each tick queues the next one 50 ms later, until stopProgressTimer removes it or the
            // player is gone.
            removeMessages(0);
            sendEmptyMessageDelayed(0, 50);
        }
    }
}
