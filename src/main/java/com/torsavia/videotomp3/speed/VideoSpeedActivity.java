/*
 * Lets the user pick a playback speed, cut a time range and mute the sound for one video, then
 * queues it with ConvertManager. onCreate restores the SpeedBean or builds one from the launch
 * intent. initViews then either uses the restored bean or loads media info, which
 * onMediaInfoLoaded parses into the bean. The player fragment is created only once its container
 * has a measured height, and the cut views and CutController are built lazily on the first cut
 * toggle. Speed and mute choices stay in fields and are written into the bean only when the save
 * view is clicked.
 */
package com.torsavia.videotomp3.speed;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.torsavia.videotomp3.BaseEditActivity;
import com.torsavia.videotomp3.application.AppActivity;
import com.torsavia.videotomp3.bean.MultiSelectVideoInfo;
import com.torsavia.videotomp3.bean.SpeedBean;
import com.torsavia.videotomp3.bean.VideoFileInfo;
import com.torsavia.videotomp3.edit.widget.VideoTimeDragView;
import com.torsavia.videotomp3.edit.widget.VideoTimeSeekBar;
import com.torsavia.videotomp3.service.ConvertManager;
import com.torsavia.videotomp3.view.SpeedSeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import mp3videoconverter.videotomp3.videotomp3converter.R;
import unnamed.Analytics;
import unnamed.CutController;
import unnamed.DensityUtil;
import unnamed.FileUtils;
import unnamed.MediaConverter;
import unnamed.MediaUtils;
import unnamed.MediaUtils2;
import unnamed.MessageUtils;
import unnamed.PrefUtils;
import unnamed.TimeFormatUtil;
import unnamed.UriUtils;
import unnamed.VideoPlayerFragment;

public class VideoSpeedActivity extends BaseEditActivity<SpeedBean> implements VideoPlayerFragment.Listener, SpeedSeekBar.SpeedChangeListener, CutController.Listener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private VideoPlayerFragment playerFragment;
    private SwitchCompat muteSwitch;

    /**
     * Built only on the first cut toggle and nulled again on release, so hasChanges treats a null
     * controller as no edits.
     */
    private CutController cutController;

    private VideoTimeSeekBar timeSeekBar;
    private VideoTimeDragView timeDragView;

    private View rightPanel;
    private View cutToggle;
    private View cutPanel;
    private View speedPanel;
    private SpeedSeekBar speedSeekBar;

    private TextView titleLabel;
    private TextView currentTimeView;
    private TextView speedTimeView;
    private View speedTimeContainer;
    private TextView totalTimeView;
    private TextView saveView;

    /**
     * Kept from onCreate so that initPlayer, which may run later from a layout callback, can still
     * recover the saved player fragment.
     */
    private Bundle savedBundle;
    /**
     * Last speed reported by the speed bar; 1 means unchanged, and the duration is divided by it
     * for the shown and saved output length.
     */
    private float playbackSpeed = 1f;
    // true while sound is on; checking the switch turns it off
    private boolean muted = true;

    private boolean cutMode;
    /**
     * Each hint is shown at most once per activity instance.
     */
    private boolean showSlowHint = true;
    private boolean showMuteHint = true;

    /**
     * Raw media info string from loading, parsed again when the multi-select list is built.
     */
    private String mediaPath;

    /**
     * Measured height of the player container, kept across recreation; zero or less means it has
     * not been measured yet.
     */
    private int playerHeight;

    // cut range taken from the bean when cut mode is toggled
    private int cutStart, cutEnd;

    /**
     * Runs once: the early return keeps later toggles from rebuilding the seek bar and controller.
     */
    private void initCutView() {
        if (cutController != null) {
            return;
        }
        timeSeekBar = findViewById(R.id.a0l);
        timeSeekBar.setVideo(mediaBean.getInputPath(), mediaBean.getDuration(), mediaBean.getWidth(), mediaBean.getHeight(), mediaBean.getRotation());
        timeSeekBar.setCurrentPositionTextColor(getResources().getColor(R.color.bv));

        timeDragView = findViewById(R.id.t6);
        timeDragView.setDragColor(R.color.c2);

        cutController = new CutController(mediaBean, timeSeekBar, playerFragment, null, null,
                null, timeDragView, 0);
        cutController.setListener(this);

        timeSeekBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                // cutStart and cutEnd are read when this task runs, after onClick has copied the
                // bean's range into them following this call.
                onPlaybackTimeChanged(cutStart);
                cutController.setRange(cutStart, cutEnd);
            }
        }, 100);
    }

    @Override
    public void onPlaybackTimeChanged(long currentTime) {
        // Player callbacks are ignored once the activity is finishing.
        if (isFinishing()) {
            return;
        }

        onProgress(currentTime);
        if (cutController != null) {
            cutController.updateProgress(currentTime);
        }
    }

    private void initPlayer() {
        // A recreated activity reuses the fragment stored in onSaveInstanceState; if the lookup
        // throws or finds nothing, a new one is built below.
        if (savedBundle != null) {
            try {
                playerFragment = (VideoPlayerFragment) getSupportFragmentManager().getFragment(savedBundle, "VideoPlayerFragment");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (playerFragment == null) {
            int start = mediaBean.getStartTime();
            int end = mediaBean.getEndTime();
            // The new player gets the bean's start and end times and the measured container
            // height.
            playerFragment = VideoPlayerFragment.newInstance(start, end, buildVideoInfo(mediaBean), playerHeight, 2);
        }
        AppActivity.replaceFragment(R.id.t7, getSupportFragmentManager(), playerFragment, false);
    }

    private boolean hasChanges(SpeedBean bean) {
        // Edits count only when the cut controller exists and the range is narrower than the full
        // duration. For example, start 0 and end 8000 with duration 10000 counts, while speed or
        // mute changes alone never do.
        return cutController != null
                && (bean.getStartTime() > 0
                || bean.getEndTime() < bean.getDuration());
    }

    @Override
    protected void appendDebugInfo(StringBuilder command) {

    }

    @Override
    protected SpeedBean createBean() {
        return new SpeedBean();
    }

    private void restoreState(Bundle savedInstanceState) {
        // A saved bean takes priority; only when none is restored is a fresh bean built from the
        // Uri in the intent.
        if (savedInstanceState != null) {
            mediaBean = savedInstanceState.getParcelable("NRbpWkys");
            playerHeight = savedInstanceState.getInt("Wkfb3R0p", 0);
        }
        if (mediaBean == null) {
            mediaBean = new SpeedBean();
            Uri data = getIntent().getParcelableExtra("pWkNRbys");
            String path = UriUtils.getPath(this, data, false);
            mediaBean.setInputPath(path);
        }
    }

    private void initPlayerWhenLaidOut() {
        // Without a saved height, the player waits for the container's first global layout; the
        // listener removes itself so the player is built once, and if the observer is not alive no
        // player is created here.
        if (playerHeight <= 0) {
            final View container = findViewById(R.id.t7);
            final ViewTreeObserver observer = container.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override

                    public void onGlobalLayout() {
                        container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        playerHeight = container.getMeasuredHeight();
                        initPlayer();
                    }
                });
            }
        } else {
            initPlayer();
        }
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.a0u);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.p_);
        actionBar.setTitle(R.string.pd);

        titleLabel = findViewById(R.id.a08);
        titleLabel.setText(String.format("%s: ", getString(R.string.d9)));


        currentTimeView = findViewById(R.id.a1v);
        speedTimeView = findViewById(R.id.a3n);
        speedTimeContainer = findViewById(R.id.lu);

        totalTimeView = findViewById(R.id.a3m);

        cutPanel = findViewById(R.id.o9);
        findViewById(R.id.kx).setOnClickListener(this);
        findViewById(R.id.ky).setOnClickListener(this);

        rightPanel = findViewById(R.id.pb);
        muteSwitch = findViewById(R.id.yr);
        muteSwitch.setOnCheckedChangeListener(this);

        speedPanel = findViewById(R.id.p_);
        cutToggle = findViewById(R.id.o8);
        cutToggle.setOnClickListener(this);

        ImageView iconView = findViewById(R.id.l2);
        MediaUtils2.loadImage(iconView, R.drawable.oa);

        speedSeekBar = findViewById(R.id.xw);
        speedSeekBar.setProgressChangeListener(this);

        saveView = findViewById(R.id.vn);
        saveView.setOnClickListener(this);

        // A bean restored with a video codec and a positive duration already holds its media info,
        // so probing is skipped.
        if (mediaBean.getVideoCodec() != null && mediaBean.getDuration() > 0) {
            initPlayerWhenLaidOut();
        } else {
            String srcPath = FileUtils.getExtension(mediaBean.getInputPath());
            if (!TextUtils.isEmpty(srcPath)
                    && MediaUtils.getRingtoneFormats().contains(srcPath)) {
                onLoadFailed(1);
                return;
            }
            String videoPath = getIntent().getStringExtra("2dbpsxys");
            // A media info string passed in the intent is used directly; otherwise it is loaded,
            // and the result comes back through onMediaInfoLoaded.
            if (videoPath == null) {
                loadMediaInfo(false);
            } else {
                onMediaInfoLoaded(videoPath);
            }
        }
        showTipOnce();
    }

    private void showDuration(long position) {
        // Writes the same formatted position into both the current and the total time views.
        String time = TimeFormatUtil.format(position, true);
        currentTimeView.setText(time);
        totalTimeView.setText(time);
    }

    /**
     * Cut mode shows the cut panel, right panel, time seek bar and drag view, and hides the title,
     * current time and speed controls. It must run after initCutView, because timeSeekBar and
     * timeDragView are null before it.
     */
    private void setCutMode(boolean mode) {
        cutPanel.setVisibility(mode ? View.VISIBLE : View.GONE);
        rightPanel.setVisibility(mode ? View.VISIBLE : View.GONE);
        // At speed 1 the total time view's visibility is left as it was.
        if (playbackSpeed != 1f) {
            totalTimeView.setVisibility(mode ? View.VISIBLE : View.GONE);
        }

        timeSeekBar.setVisibility(mode ? View.VISIBLE : View.GONE);
        timeDragView.setVisibility(mode ? View.VISIBLE : View.GONE);

        currentTimeView.setVisibility(mode ? View.GONE : View.VISIBLE);
        titleLabel.setVisibility(mode ? View.GONE : View.VISIBLE);
        // The speed time views are changed only while visible, so this method never shows them
        // when they are hidden.
        if (speedTimeView.getVisibility() == View.VISIBLE) {
            speedTimeView.setVisibility(mode ? View.GONE : View.VISIBLE);
            speedTimeContainer.setVisibility(mode ? View.GONE : View.VISIBLE);
        }
        speedSeekBar.setVisibility(mode ? View.GONE : View.VISIBLE);
        cutToggle.setVisibility(mode ? View.GONE : View.VISIBLE);

        speedPanel.setVisibility(mode ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onPause may already have released the controller when finishing, in which case this
        // skips it.
        if (cutController != null) {
            cutController.release();
            cutController = null;
        }
        if (speedSeekBar != null) {
            speedSeekBar.release();
            speedSeekBar = null;
        }
    }


    @Override
    public void onSpeedChanged(SeekBar seekBar, float speed, boolean byUser) {
        this.playbackSpeed = speed;
        // Speed 1 hides the adjusted time, since the output length equals the input length.
        if (speed == 1f) {
            speedTimeView.setVisibility(View.GONE);
            speedTimeContainer.setVisibility(View.GONE);
        } else {
            // The slow-speed toast appears once, the first time the speed lands exactly on 0.5.
            if (showSlowHint && speed == 0.5f) {
                showSlowHint = false;
                MessageUtils.showToast(R.string.p8);
            }
            long position = mediaBean.getDuration();
            // Example: a duration of 10000 shows 5000 at speed 2 and 20000 at speed 0.5, before
            // formatting.
            String time = TimeFormatUtil.format(Math.round(position / playbackSpeed), true);
            speedTimeView.setText(time);
            speedTimeView.setVisibility(View.VISIBLE);
            speedTimeContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When finishing, the controller is released here and nulled, so onDestroy does not
        // release it again.
        if (isFinishing()) {
            if (cutController != null) {
                cutController.release();
                cutController = null;
            }
        }
    }

    public void onProgress(long currentPositionMs) {
        showDuration(currentPositionMs);
    }

    @Override
    protected ArrayList<MultiSelectVideoInfo> buildMultiSelectList() {
        // Builds a single-entry list for the current input. If the stored info string cannot be
        // parsed, only the path, the title and the raw string as mime type are set.
        ArrayList<MultiSelectVideoInfo> videos = new ArrayList<>();
        String path = mediaBean.getInputPath();

        MultiSelectVideoInfo info = new MultiSelectVideoInfo();
        info.setFilePath(path);
        info.setTitle(FileUtils.getFileName(path));
        info.setMimeType(mediaPath);

        Map<String, String> map = MediaConverter.parseInfoMap(info.getMimeType());
        if (map != null) {
            info.setFileName(map.get("DwOxyfPa"));
            info.setAlbumName(map.get("wszr2sAQ"));
            info.setDuration(MediaUtils2.parseLong(map.get("1UgQUfkN"), 0L));
            info.setThumbnailPath(MediaUtils2.formatSize(new File(path).length()));
            info.setWidth(MediaUtils2.parseInt(map.get("IuHg0EbB"), 0));
            info.setHeight(MediaUtils2.parseInt(map.get("WX6V1ecJ"), 0));
        }
        videos.add(info);
        return videos;
    }

    @Override
    protected void onMediaInfoLoaded(String mediaPath) {
        // Stored before parsing so buildMultiSelectList can parse the same string again.
        this.mediaPath = mediaPath;
        Map<String, String> map = MediaConverter.parseInfoMap(mediaPath);
        // A missing map, an empty format or a non-positive duration reports load failure, and the
        // bean is left unchanged.
        if (map == null) {
            onLoadFailed(1);
            return;
        }
        String format = map.get("DwOxyfPa");
        long duration = MediaUtils2.parseLong(map.get("1UgQUfkN"), 0L);
        if (TextUtils.isEmpty(format) || duration <= 0) {
            onLoadFailed(1);
            return;
        }

        String audioFormat = map.get("wszr2sAQ");
        int width = MediaUtils2.parseInt(map.get("IuHg0EbB"), 0);
        int height = MediaUtils2.parseInt(map.get("WX6V1ecJ"), 0);
        int bitrate = MediaUtils2.parseInt(map.get("1ecJWX6V"), 0);

        // The full duration becomes both the input and output length, and the range starts as 0 to
        // duration, so hasChanges starts false.
        mediaBean.setDuration(duration);
        mediaBean.setOutputDuration(duration);
        mediaBean.setAudioCodec(MediaUtils.chooseAudioEncoder(FileUtils.getExtension(mediaBean.getInputPath()), audioFormat));
        mediaBean.setVideoCodec(MediaUtils.chooseVideoEncoder(FileUtils.getExtension(mediaBean.getInputPath()), format));
        mediaBean.setStartTime(0);
        mediaBean.setEndTime((int) duration);
        mediaBean.setWidth(width);
        mediaBean.setHeight(height);
        mediaBean.setOutputWidth(width);
        mediaBean.setOutputHeight(height);
        mediaBean.setRotation(bitrate);
        String audioInfo = MediaUtils.extractLink(map);
        // Missing values fall back to an audio bitrate of 128000, a channel count of -1 and a
        // sample rate of 44100.
        mediaBean.setAudioBitrate(MediaUtils2.parseInt(audioInfo, 128 * 1000));
        mediaBean.setChannelCount(MediaUtils2.parseInt(map.get("b0pfCh4E"), -1));
        mediaBean.setSampleRate(MediaUtils2.parseInt(map.get("BPvnLrNG"), 44100));
        // The player is created only now that the bean holds codecs and size.
        showDuration(duration);
        initPlayerWhenLaidOut();
    }

    @Override
    public void onBackPressed() {
        Analytics.logEvent("VideoSpeed", "Click_Back");
        // With a narrowed cut range the user must confirm leaving; the negative button only closes
        // the dialog.
        if (hasChanges(mediaBean)) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.dk)
                    .setPositiveButton(R.string.dj, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.b7, null)
                    .show();
        } else {
            finish();
        }
    }

    /**
     * Copies bean fields into the VideoFileInfo that the player fragment is built from; the
     * duration-based values are divided by 1000.
     */
    private static VideoFileInfo buildVideoInfo(SpeedBean speedBean) {
        VideoFileInfo info = new VideoFileInfo();
        info.setPath(speedBean.getInputPath());
        info.setCount(speedBean.getHeight());
        info.setIndex(speedBean.getWidth());
        info.setThumbnailPath(speedBean.getVideoCodec());
        info.setOutputPath(speedBean.getAudioCodec());
        info.setBitrate(0.0);
        info.setSpeed(speedBean.getDuration() / 1000.0f);
        info.setDuration(0.0);
        info.setScale(speedBean.getDuration() / 1000.0f);
        info.setStartTime(speedBean.getDuration() / 1000.0f);
        info.setCodec(speedBean.getRotation());
        return info;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking the switch gives muted false and volume 0, and unchecking restores volume 1;
        // the hint toast shows once, on the first check.
        muted = !isChecked;
        playerFragment.setVolume(muted ? 1f : 0f);

        if (showMuteHint && !muted) {
            showMuteHint = false;
            MessageUtils.showToast(getString(R.string.j0));
        }
        Analytics.logEvent("VideoSpeed", isChecked ? "Click_MuteOn" : "Click_MuteOff");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.o8:
                // Each toggle snapshots the bean's current range, which the kx branch later puts
                // back.
                cutMode = !cutMode;
                initCutView();
                cutStart = mediaBean.getStartTime();
                cutEnd = mediaBean.getEndTime();
                setCutMode(cutMode);
                Analytics.logEvent("VideoSpeed", "Click_Cut");
                break;
            case R.id.kx:
                // Closing the cut panel gives back the range it was opened with; ky keeps the new one.
                cutController.setRange(cutStart, cutEnd);
                // falls through: both buttons leave cut mode
            case R.id.ky:
                cutMode = false;
                setCutMode(false);
                break;
            case R.id.vn:
                if (playerFragment != null) {
                    playerFragment.pause();
                }
                mediaBean.setEdited(true);
                mediaBean.setSaveAsVideo(true);

                mediaBean.setEditAgain(skipUserFlow);
                // muted is false after the switch was checked, so a checked switch writes volume 0
                // into the bean.
                if (!muted) {
                    mediaBean.setVolume(0f);
                }
                mediaBean.setSpeed(playbackSpeed);
                // Uses the same division as the speed display; for example, 9000 at speed 1.5
                // gives 6000.
                mediaBean.setOutputDuration(Math.round(mediaBean.getDuration() / playbackSpeed));
                mediaBean.setOutputName("VideoSpeed_" + FileUtils.getBaseName(mediaBean.getInputPath()));
                // Enqueued only after speed, volume, output length and name are set.
                ConvertManager.getInstance().enqueue(mediaBean);

                onSaveComplete();
                Analytics.logEvent("VideoSpeed_UserFlow", "Click_SaveButton");
                if (playbackSpeed != 1f) {
                    Analytics.logEvent("VideoSpeed_SaveSpeed", playbackSpeed + "x");
                }
                Analytics.logEvent("VideoSpeed", "Click_Save");
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedBundle = savedInstanceState;
        setContentView(R.layout.as);
        // restoreState must run before initViews, which reads mediaBean.
        restoreState(savedInstanceState);
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like back, including the confirm dialog; every item returns
        // true.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The height lets a recreated activity skip waiting for layout; the fragment is stored
        // only when added, so that initPlayer can fetch it back.
        outState.putInt("Wkfb3R0p", playerHeight);
        if (playerFragment != null && playerFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, "VideoPlayerFragment", playerFragment);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!skipUserFlow) {
            Analytics.logEvent("VideoSpeed_UserFlow", "EditingPage");
            Analytics.logPageEvent("VideoSpeed", "EditingPage");
        }
        Analytics.logEvent("VideoSpeed", "VideoSpeedShow");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Touching the speed bar pauses playback and begins a seek; lifting it applies the chosen
        // speed.
        playerFragment.pause();
        playerFragment.beginSeek();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // A speed of zero or less is never applied to the player.
        if (playbackSpeed <= 0) {
            return;
        }
        playerFragment.applySpeed(playbackSpeed);
    }

    private void showTipOnce() {
        // The pref is set only after the popup is shown, so a skipped attempt is retried on a
        // later launch.
        if (!PrefUtils.getBoolean("VideoSpeedNew", false)) {
            saveView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View contentView = LayoutInflater.from(VideoSpeedActivity.this).inflate(R.layout.g4, null);
                    TextView textView = ((TextView) contentView);
                    textView.setText(R.string.pe);

                    PopupWindow window = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    window.setContentView(contentView);
                    window.setBackgroundDrawable(new ColorDrawable());
                    window.setOutsideTouchable(true);

                    int[] location = new int[2];
                    saveView.getLocationInWindow(location);
                    // If the save view has no positive x yet, nothing is shown and the pref stays
                    // unset.
                    if (location[0] <= 0) {
                        return;
                    }
                    // Anchored to the top right, offset by half the save view's width minus 8 dp,
                    // and placed 30 dp below the view's top.
                    int xOffset = saveView.getMeasuredWidth() / 2 - DensityUtil.dpToPx(VideoSpeedActivity.this, 8);
                    window.showAtLocation(saveView, Gravity.TOP | Gravity.RIGHT,
                            xOffset, location[1] + DensityUtil.dpToPx(VideoSpeedActivity.this, 30));
                    PrefUtils.putBoolean("VideoSpeedNew", true);
                }
            }, 1000);
        }
    }

}
