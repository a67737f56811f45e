/*
 * Plays one video file whose path arrives as an intent extra, and offers share, mute, rotate,
 * speed and a menu of editing tools. onCreate reads the path, sets up the controls and fullscreen
 * mode, then loads the media info through the base class. onMediaInfoLoaded checks the parsed info
 * and either attaches the player fragment or takes the failure path. Tapping the player area
 * toggles fullscreen, which hides the toolbar, the buttons and the seek bar together. The raw info
 * string kept in mediaName goes to each tool screen, and the registrations made in onCreate are
 * undone in onDestroy.
 */
package com.torsavia.videotomp3.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.torsavia.videotomp3.BaseEditActivity;
import com.torsavia.videotomp3.ConvertActivity;
import com.torsavia.videotomp3.CutterActivity;
import com.torsavia.videotomp3.MediaFormatActivity;
import com.torsavia.videotomp3.VolumeKeyReceiver;
import com.torsavia.videotomp3.application.AppActivity;
import com.torsavia.videotomp3.bean.MultiSelectVideoInfo;
import com.torsavia.videotomp3.bean.PlayerBean;
import com.torsavia.videotomp3.compress.VideoCompressActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import mp3videoconverter.videotomp3.videotomp3converter.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.Analytics;
import unnamed.DensityUtil;
import unnamed.FileUtils;
import unnamed.MediaConverter;
import unnamed.MediaPlayerInitEvent;
import unnamed.MediaUtils;
import unnamed.MediaUtils2;
import unnamed.PopupMenuHelper;
import unnamed.ShareUtils;
import unnamed.SpeedChangeListener;
import unnamed.SpeedPopup;
import unnamed.VideoPlayerFragment2;

/**
 * Video Player Activity
 *
 * Integration guide:
 *
 * 1. Launch from any Activity:
 *    VideoPlayerActivity.launch(this, videoPath);
 *
 * 2. Or start manually with the video path:
 *    Intent intent = new Intent(this, VideoPlayerActivity.class);
 *    intent.putExtra("ex4g0pVM", videoPath);
 *    startActivity(intent);
 */
public class VideoPlayerActivity extends BaseEditActivity<PlayerBean> implements View.OnClickListener {

    private Context context;
    private Toolbar toolbar;
    @Nullable
    private VideoPlayerFragment2 playerFragment;

    private ImageView rotateButton;
    private ImageView muteButton;
    private TextView speedButton;
    private String videoPath;
    /**
     * Holds the raw info string given to onMediaInfoLoaded, not a display name. It goes out with
     * tool intents and is parsed again when the format-converter entry is built.
     */
    private String mediaName;
    private View moreAnchor;
    private VolumeKeyReceiver volumeKeyReceiver;
    /**
     * Holds the platform orientation constant requested from the system. toggleRotation swaps it
     * between portrait (1) and landscape (0).
     */
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    /**
     * Holds either 1 (sound on) or 0 (muted); the mute button only toggles between these two
     * values.
     */
    private float volume = 1f;
    /**
     * Holds the last value given to setFullscreen, so true means the controls are hidden;
     * toggleFullscreen inverts it.
     */
    private boolean controlsVisible = true;

    /**
     * Stays 0 on devices without a navigation bar. In landscape, it is used as the right margin of
     * the more button.
     */
    private int navBarHeight;
    /**
     * Set when the share sheet opens, so onResume can toggle playback once the user returns.
     */
    private boolean shareInProgress;

    private SpeedPopup speedPopup;
    private float playbackSpeed = 1f;
    /**
     * Captured when the speed popup opens. If the player was playing, playback restarts after a
     * speed is picked.
     */
    private boolean wasPlaying;

    private final SpeedChangeListener speedListener = new SpeedChangeListener() {
        @Override
        public void onSpeedChanged(float speed) {
            playbackSpeed = speed;
            String speedText = playbackSpeed + "x";
            // Whole numbers drop the fraction: 2.0 shows "2x", while 1.25 shows "1.25x".
            if (playbackSpeed == (int) playbackSpeed) {
                speedText = (int) playbackSpeed + "x";
            }
            speedButton.setText(speedText);
            int textSize;
            // Example: 1.5 gets 13sp text, while 1 or 2 gets 17sp.
            if (playbackSpeed == 0.5f || playbackSpeed == 0.75f || playbackSpeed == 1.25f || playbackSpeed == 1.5f) {
                textSize = 13;
            } else {
                textSize = 17;
            }
            speedButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            if (playerFragment == null) {
                return;
            }

            playerFragment.setSpeed(speed);

            if (wasPlaying) {
                // Cleared first, so a later speed change made without reopening the popup does not
                // restart playback again.
                wasPlaying = false;
                playerFragment.startPlayback();
            }

        }

        @Override
        public void onDismissed() {
            // Brings the controls back, undoing the setFullscreen(true) done when the popup
            // opened.
            setFullscreen(false);
        }
    };

    /**
     * Launch video player from another activity
     *
     * @param context   Activity context
     * @param videoPath Path to the video file
     */
    public static void launch(Context context, String videoPath) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        // This key must match the one onCreate reads back.
        intent.putExtra("ex4g0pVM", videoPath);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.ar);

        // Guarded because EventBus throws when a subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        videoPath = getIntent().getStringExtra("ex4g0pVM");
        // A missing or empty path stops setup here, before the views, the volume receiver and the
        // nav bar height are set up; onDestroy's null check on the receiver covers this case.
        if (TextUtils.isEmpty(videoPath)) {
            onLoadFailed();
            return;
        }

        initViews();

        setFullscreen(true);
        setRequestedOrientation(orientation);

        // Creates a bean only if the base class has not already supplied one, then points it at
        // the video path.
        if (mediaBean == null) {
            mediaBean = new PlayerBean();
            mediaBean.setInputPath(videoPath);
        }

        // The loaded info arrives later in onMediaInfoLoaded.
        loadMediaInfo(false);

        registerVolumeReceiver();

        if (DensityUtil.hasNavigationBar(this)) {
            navBarHeight = DensityUtil.getNavigationBarHeight(this);
        }
    }

    @Override
    protected PlayerBean createBean() {
        return new PlayerBean();
    }

    /**
     * Reports a single input: the player always works on one file.
     */
    protected boolean hasMultipleInputs() {
        return false;
    }

    @Override
    protected void appendDebugInfo(StringBuilder videoPaths) {
    }

    /**
     * The raw info string is kept as mediaName and forwarded to the tool screens. If parsing
     * returns null, the invalid-media path runs.
     */
    @Override
    protected void onMediaInfoLoaded(String infoMap) {
        mediaName = infoMap;
        Map<String, String> params = MediaConverter.parseInfoMap(infoMap);
        if (params != null) {
            String videoCodec = params.get("DwOxyfPa");
            long duration = MediaUtils2.parseLong(params.get("1UgQUfkN"), 0L);
            String audioCodec = params.get("wszr2sAQ");
            int videoWidth = MediaUtils2.parseInt(params.get("IuHg0EbB"), 0);
            int videoHeight = MediaUtils2.parseInt(params.get("WX6V1ecJ"), 0);
            int rotation = MediaUtils2.parseInt(params.get("1ecJWX6V"), 0);
            // A video codec and a positive duration are both needed to show the player. Anything
            // less counts as invalid media.
            if (videoCodec != null && duration > 0) {
                mediaBean.setDuration(duration);
                mediaBean.setAudioCodec(audioCodec);
                mediaBean.setVideoCodec(videoCodec);
                mediaBean.setWidth(videoWidth);
                mediaBean.setHeight(videoHeight);
                mediaBean.setRotation(rotation);

                showPlayer();
            } else {
                onLoadFailed();
            }
        } else {
            onLoadFailed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMediaPlayerInit(MediaPlayerInitEvent event) {
        // When a new player reports it is ready while muted, the volume resets to 1 and the icon
        // is updated, so each new player starts with sound.
        if (playerFragment != null && volume != 1f) {
            volume = 1f;
            updateVolume(volume);
        }
    }

    private void initViews() {
        toolbar = findViewById(R.id.a0u);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setTitle(FileUtils.getFileName(videoPath));
        findViewById(R.id.lp).setOnClickListener(this);
        moreAnchor = findViewById(R.id.lb);
        moreAnchor.setOnClickListener(this);
        findViewById(R.id.t7).setOnClickListener(this);
        rotateButton = findViewById(R.id.ll);
        rotateButton.setOnClickListener(this);
        muteButton = findViewById(R.id.mc);
        muteButton.setOnClickListener(this);
        speedButton = findViewById(R.id.a3l);
        speedButton.setOnClickListener(this);
    }

    private void registerVolumeReceiver() {
        volumeKeyReceiver = new VolumeKeyReceiver();
        IntentFilter filter = new IntentFilter();
        // Listens for the system volume-changed broadcast; onDestroy unregisters it.
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(volumeKeyReceiver, filter);
    }

    public void setFullscreen(boolean fullscreen) {
        this.controlsVisible = fullscreen;

        // Fullscreen hides the toolbar and the rotate, mute and speed buttons along with the seek
        // bar; leaving fullscreen shows them all again.
        if (fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setControlsVisibility(View.GONE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setControlsVisibility(View.VISIBLE);
        }

        if (playerFragment != null) {
            if (!fullscreen) {
                playerFragment.setSeekBarVisibility(View.VISIBLE);
            } else {
                playerFragment.setSeekBarVisibility(View.GONE);
            }
        }

        int navFlags;
        int sysUiFlags;
        if (fullscreen) {
            // Fullscreen hides the status bar and, where one exists, the navigation bar in sticky
            // immersive mode. The windowed flags still lay content out behind both bars, which
            // pairs with the transparent bar colors set in onResume.
            navFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LOW_PROFILE;
            sysUiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_FULLSCREEN;
        } else {
            navFlags = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            sysUiFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }

        // Navigation bar flags only apply when the device shows a navigation bar
        if (DensityUtil.hasNavigationBar(this)) {
            sysUiFlags |= navFlags;
        }

        getWindow().getDecorView().setSystemUiVisibility(sysUiFlags);
    }

    public void toggleFullscreen() {
        // Example: with controls shown (false), a tap sets fullscreen to true.
        setFullscreen(!controlsVisible);
    }

    private void showPlayer() {
        playerFragment = VideoPlayerFragment2.newInstance(mediaBean);
        // Places the fragment in container t7, the same view whose clicks toggle fullscreen.
        AppActivity.replaceFragment(R.id.t7, getSupportFragmentManager(), playerFragment, false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Copied to a local so the null check and the calls below use one reference. The video is
        // then resized to the new screen size after a rotation.
        VideoPlayerFragment2 fragment = playerFragment;
        if (fragment == null) {
            return;
        }
        fragment.updateSeekBarStyle(newConfig.orientation);

        Point point = DensityUtil.getScreenSize(this);
        int w = point.x;
        int h = point.y;

        fragment.resizeVideo(w, h);
    }

    private void updateVolume(float volume) {
        // Icon mn means sound on, and mo means muted.
        muteButton.setImageResource(volume == 1f ? R.drawable.mn : R.drawable.mo);
        if (playerFragment != null) {
            playerFragment.setVolume(volume);
        }
    }

    @Override
    public void onClick(View v) {
        // The menu ids a1r, a1z, a1m and a1h are not bound in initViews. The popup shown for lb
        // receives this activity as a parameter. The remaining ids are on-screen views wired in
        // initViews.
        switch (v.getId()) {
            case R.id.a1r:
                openToolActivity(CutterActivity.class.getName());
                Analytics.sendEvent("VideoPlayer", "VideoPlay_ClickMore_Trim");
                break;
            case R.id.a1z: // Audio Extractor
                openToolActivity(ConvertActivity.class.getName());
                Analytics.sendEvent("VideoPlayer", "VideoPlay_ClickMore_ExtractAudio");
                break;
            case R.id.a1m:
                openFormatConverter();
                Analytics.sendEvent("VideoPlayer", "VideoPlay_ClickMore_ConvertFormat");
                break;
            case R.id.a1h:
                openToolActivity(VideoCompressActivity.class.getName());
                Analytics.sendEvent("VideoPlayer", "VideoPlay_ClickMore_Compress");
                break;
            case R.id.lp: // Share
                shareInProgress = true;
                ShareUtils.share(this, videoPath, "video/*");
                Analytics.sendEvent("VideoPlayer", "VideoPlay_ClickShare");
                break;
            case R.id.lb:
                PopupMenuHelper.showPopupMenu(context, moreAnchor, this);
                Analytics.sendEvent("VideoPlayer", "VideoPlay_ClickMore");
                break;
            case R.id.t7:
                toggleFullscreen();
                break;
            case R.id.mc:
                // Volume only ever holds 1 or 0, so each tap flips between them; only muting is
                // reported.
                if (volume == 1f) {
                    volume = 0f;
                    Analytics.sendEvent("VideoPlayer", "VideoPlay_ClickMute");
                } else if (volume == 0f) {
                    volume = 1f;
                }
                updateVolume(volume);
                break;
            case R.id.ll: // Rotate
                toggleRotation();
                Analytics.sendEvent("VideoPlayer", "VideoPlay_ClickRotate");
                break;
            case R.id.a3l:
                // Controls stay hidden while the popup is up, and onDismissed brings them back.
                setFullscreen(true);
                if (playerFragment != null) {
                    wasPlaying = playerFragment.isPlaying();
                }
                // The popup is reused unless it reports that it must be rebuilt for the current
                // orientation.
                if (speedPopup == null || speedPopup.needsRecreate(orientation)) {
                    speedPopup = SpeedPopup.create((Activity) context, orientation, speedListener);
                }
                speedPopup.setSpeed(playbackSpeed);
                speedPopup.show();
                Analytics.sendEvent("VideoPlayer", "VideoPlay_ClickSpeed");
                break;
        }
    }

    private void toggleRotation() {
        // Rotating into landscape pushes the more button left by the navigation bar height, and
        // returning to portrait resets that margin to 0.
        int margin = 0;
        if (orientation == 0) {
            orientation = 1;
        } else if (orientation == 1) {
            orientation = 0;
            margin = navBarHeight;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) moreAnchor.getLayoutParams();
        params.rightMargin = margin;
        setRequestedOrientation(orientation);
    }

    private void setControlsVisibility(int visibility) {
        toolbar.setVisibility(visibility);
        rotateButton.setVisibility(visibility);
        muteButton.setVisibility(visibility);
        speedButton.setVisibility(visibility);
    }

    private void openToolActivity(String className) {
        Intent intent = new Intent();
        intent.setClassName(this, className);
        // Tool screens receive the file as a file URI, the raw info string and a true flag; the
        // format converter also receives that flag under the same key.
        intent.putExtra("pWkNRbys", Uri.fromFile(new File(videoPath)));
        intent.putExtra("2dbpsxys", mediaName);
        intent.putExtra("1gjNLro", true);
        startActivity(intent);
    }

    private void openFormatConverter() {
        Intent intent = new Intent(this, MediaFormatActivity.class);
        ArrayList<MultiSelectVideoInfo> list = new ArrayList<>();
        MultiSelectVideoInfo selectVideoInfo = buildSelectedVideoInfo();
        list.add(selectVideoInfo);
        intent.putParcelableArrayListExtra("WQEMbJwu", list);
        // The converter receives a one-element list built from the current file.
        intent.putExtra("Ma42x34F", 5);
        intent.putExtra("1gjNLro", true);
        startActivity(intent);
    }

    private MultiSelectVideoInfo buildSelectedVideoInfo() {
        // Fills the selection entry from the raw info string, which is stored as the MIME type and
        // parsed back. The video codec goes into the file name field, the audio codec into the
        // album field and the formatted file size into the thumbnail path field. These fields stay
        // unset if the string does not parse.
        MultiSelectVideoInfo info = new MultiSelectVideoInfo();
        info.setFilePath(videoPath);
        info.setTitle(FileUtils.getFileName(videoPath));
        info.setMimeType(mediaName);

        Map<String, String> infoMap = MediaConverter.parseInfoMap(info.getMimeType());
        if (infoMap != null) {
            info.setFileName(infoMap.get("DwOxyfPa"));
            info.setAlbumName(infoMap.get("wszr2sAQ"));
            info.setDuration(MediaUtils2.parseLong(infoMap.get("1UgQUfkN"), 0L));
            info.setThumbnailPath(MediaUtils2.formatSize(new File(videoPath).length()));
            int videoWidth = MediaUtils2.parseInt(infoMap.get("IuHg0EbB"), 0);
            int videoHeight = MediaUtils2.parseInt(infoMap.get("WX6V1ecJ"), 0);
            info.setWidth(videoWidth);
            info.setHeight(videoHeight);
        }
        if (MediaUtils.canCopyStream(info, false)) {
            info.setDuration(0L); // reset
        }

        return info;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.sendEvent("VideoPlayer", "VideoPlay_Show");
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyTransparentBars();
        // The flag is cleared only once a player exists, so a share started before the player
        // loaded still toggles playback on a later resume.
        if (shareInProgress) {
            if (playerFragment != null) {
                playerFragment.togglePlayPause();
                shareInProgress = false;
            }
        }
    }

    /**
     * Runs on every resume, so the transparent bars show the content laid out beneath them by the
     * flags in setFullscreen.
     */
    private void applyTransparentBars() {
        Window window = getWindow();
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered unconditionally because registration happens before the early return in
        // onCreate. The receiver is null when onCreate stopped early.
        EventBus.getDefault().unregister(this);
        if (volumeKeyReceiver != null) {
            unregisterReceiver(volumeKeyReceiver);
        }
    }

}
