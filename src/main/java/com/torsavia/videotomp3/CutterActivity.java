/*
 * Lets the user trim one video to a start and end time and set its volume, then queues the result
 * for conversion. The bean comes from the saved state or from the launching intent's Uri. Media
 * info arrives as a params string, passed in or loaded, and onMediaInfoLoaded parses it into
 * mediaBean. setupSeekBar then waits until the player container has a height before setupEditor
 * builds the player fragment, timeline and CutController, which all share mediaBean. Drag handles,
 * fine-tune dialogs and the set-to-current buttons all move the cut through CutController. Saving
 * confirms in a dialog, enqueues mediaBean with ConvertManager and ends editing.
 */
package com.torsavia.videotomp3;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.drawable.LevelListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.torsavia.videotomp3.application.AppActivity;
import com.torsavia.videotomp3.bean.CutterBean;
import com.torsavia.videotomp3.bean.MultiSelectVideoInfo;
import com.torsavia.videotomp3.bean.VideoFileInfo;
import com.torsavia.videotomp3.edit.widget.VideoTimeDragView;
import com.torsavia.videotomp3.edit.widget.VideoTimeSeekBar;
import com.torsavia.videotomp3.service.ConvertManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import mp3videoconverter.videotomp3.videotomp3converter.R;

import unnamed.Analytics;
import unnamed.CutController;
import unnamed.CutterDialogHelper;
import unnamed.FileUtils;
import unnamed.FineTuneDialog;
import unnamed.Logger;
import unnamed.MediaConverter;
import unnamed.MediaUtils;
import unnamed.MediaUtils2;
import unnamed.MessageUtils;
import unnamed.PrefUtils;
import unnamed.TimeFormatUtil;
import unnamed.TimeMarker;
import unnamed.UriUtils;
import unnamed.VideoPlayerFragment;

public class CutterActivity extends BaseEditActivity<CutterBean> implements VideoPlayerFragment.Listener,
        View.OnClickListener, FineTuneDialog.Listener {

    /**
     * Stays null until setupEditor runs, so handlers null-check it, and hasEdits and
     * onOptionsItemSelected treat null as "editor not ready yet"; it is released and cleared again
     * when the screen goes away.
     */
    private CutController cutController;
    /**
     * Raw media info string, kept so buildMultiSelectList can parse it again later.
     */
    private String cutParams;
    /**
     * Measured player container height in pixels; it is saved in the bundle so a recreated screen
     * can build the editor without waiting for layout.
     */
    private int containerHeight;

    private VideoPlayerFragment playerFragment;
    private FineTuneDialog fineTuneDialog;

    /**
     * True only once the editor exists and the cut is narrower than the file: duration 60000 with
     * start 0 and end 60000 gives false, while end 59000 gives true.
     */
    private boolean hasEdits(CutterBean info) {
        return cutController != null && (info.getStartTime() > 0 || info.getEndTime() < info.getDuration());
    }

    /**
     * Reads the bean from the bundle under its key; when there is none, as on a fresh launch, a
     * new bean is built whose input path is resolved from the intent's Uri.
     */
    private void restoreState(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            mediaBean = savedInstanceState.getParcelable("NRbpWkys");
            containerHeight = savedInstanceState.getInt("Wky23Rbp", 0);
        }

        if (mediaBean == null) {
            mediaBean = new CutterBean();
            Uri uri = getIntent().getParcelableExtra("pWkNRbys");
            String path = UriUtils.getPath(this, uri, false);
            mediaBean.setInputPath(path);
        }

        // Resets the first-use hint flags on every creation, so the set-to-start and set-to-end
        // hint toasts in onClick show once per screen instance.
        PrefUtils.putBoolean("showLeft", false);
        PrefUtils.putBoolean("showRight", false);

    }

    private void setupSeekBar() {
        // On a first launch the height is 0, so the editor waits for a layout pass; a restored
        // positive height builds it at once.
        if (containerHeight <= 0) {
            // The player container height is needed before the editor can be built
            final View container = findViewById(R.id.t7);
            ViewTreeObserver vto = container.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ViewTreeObserver vto = container.getViewTreeObserver();
                        // Removing the listener first makes setupEditor run once; otherwise every
                        // later layout pass would create another player fragment and controller.
                        vto.removeOnGlobalLayoutListener(this);
                        containerHeight = container.getMeasuredHeight();
                        setupEditor();
                    }
                });
            }
        } else {
            setupEditor();
        }

        SeekBar seekBar = findViewById(R.id.a5r);
        final TextView percentText = findViewById(R.id.a5s);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                percentText.setText(seekBar.getProgress() + "%");
                // Progress 0–100 maps to volume 0.0–1.0; for example, 50 stores 0.5.
                mediaBean.setVolume(progress / 100f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Set after the listener is attached, so a value that differs from the current progress
        // also fills the percent label through onProgressChanged.
        seekBar.setProgress(Math.round(mediaBean.getVolume() * 100));
    }

    /**
     * Configures one start/end handle pair for CutController, which is their touch listener: both
     * views get the legend flag, a shared LevelListDrawable from the legend's background, and +100
     * on the left and -100 on the right, all stored as view tags.
     */
    private void setupDragHandles(int handlerLeftId, int handlerRightId, boolean showLegend, View legend) {
        LevelListDrawable drawable = (LevelListDrawable) legend.getBackground();
        View left = findViewById(handlerLeftId);
        View right = findViewById(handlerRightId);
        left.setTag(R.id.z1, showLegend);
        right.setTag(R.id.z1, showLegend);
        left.setTag(R.id.z3, 100);
        right.setTag(R.id.z3, -100);
        left.setTag(R.id.z4, drawable);
        right.setTag(R.id.z4, drawable);
        left.setOnTouchListener(cutController);
        right.setOnTouchListener(cutController);

        left.setLongClickable(true);
        right.setLongClickable(true);
        left.setClickable(true);
        right.setClickable(true);
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.a0u));
        findViewById(R.id.a3b).setOnClickListener(this);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.p_);
        actionBar.setTitle(R.string.p6);
        findViewById(R.id.om).setOnClickListener(this);
        findViewById(R.id.p0).setOnClickListener(this);

        // A missing video codec or non-positive duration means media info is not known yet (fresh
        // launch), so it is parsed from the intent extra or loaded; a restored bean already has it
        // and goes straight to building the editor.
        if (mediaBean.getVideoCodec() == null || mediaBean.getDuration() <= 0) {
            String params = getIntent().getStringExtra("2dbpsxys");
            if (params == null) {
                loadMediaInfo(false);
            } else {
                onMediaInfoLoaded(params);
            }
        } else {
            setupSeekBar();
        }
    }

    private void confirmExit() {

        Analytics.logEvent("VideoCutter", "Click_Back");

        // The negative button leaves the screen; the positive button has no listener, so it only
        // closes the dialog and editing continues.
        if (hasEdits(mediaBean)) {
            new AlertDialog.Builder(this, R.style.n)
                    .setMessage(R.string.dk)
                    .setNegativeButton(R.string.dj, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setPositiveButton(R.string.b7, null)
                    .show();
        } else {
            finish();
        }
    }

    /**
     * Packs bean fields into the slots the player fragment receives, with names that differ from
     * content: height goes into count, width into index, codecs into the thumbnail and output
     * paths. Durations go from milliseconds to seconds, so 90500 becomes 90.5.
     */
    private static VideoFileInfo buildFileInfo(CutterBean mediaBean) {
        VideoFileInfo fileInfo = new VideoFileInfo();
        fileInfo.setPath(mediaBean.getInputPath());
        fileInfo.setCount(mediaBean.getHeight());
        fileInfo.setIndex(mediaBean.getWidth());
        fileInfo.setThumbnailPath(mediaBean.getVideoCodec());
        fileInfo.setOutputPath(mediaBean.getAudioCodec());
        fileInfo.setStartTime(0.0);
        fileInfo.setEndTime(mediaBean.getDuration() / 1000f);
        fileInfo.setBitrate(0.0);
        fileInfo.setScale(mediaBean.getDuration() / 1000f);
        fileInfo.setDuration(mediaBean.getDuration() / 1000f);
        fileInfo.setCodec(mediaBean.getRotation());
        return fileInfo;
    }

    /**
     * The fragment must exist before CutController, which takes it. The drag handles are wired
     * last because setupDragHandles installs cutController as their touch listener and would
     * otherwise install null.
     */
    private void setupEditor() {
        playerFragment = VideoPlayerFragment.newInstance(mediaBean.getStartTime(), mediaBean.getEndTime(),
                buildFileInfo(mediaBean), containerHeight);
        AppActivity.replaceFragment(R.id.t7, getSupportFragmentManager(), playerFragment, false);

        TextView tvCutStart = findViewById(R.id.yd);
        TextView tvCutEnd = findViewById(R.id.h_);
        tvCutStart.setOnClickListener(this);
        tvCutEnd.setOnClickListener(this);

        VideoTimeSeekBar videoTimeSeekBar = findViewById(R.id.a0l);
        videoTimeSeekBar.setVideo(mediaBean.getInputPath(), mediaBean.getDuration(), mediaBean.getWidth(), mediaBean.getHeight(), mediaBean.getRotation());

        cutController = new CutController(mediaBean, videoTimeSeekBar, playerFragment,
                tvCutStart, tvCutEnd,
                (TextView) findViewById(R.id.gu),
                (VideoTimeDragView) findViewById(R.id.t6),
                0);

        // The first pair shows its legend and the second does not; both share the same controller.
        setupDragHandles(R.id.yb, R.id.yc, true, findViewById(R.id.nh));
        setupDragHandles(R.id.h8, R.id.h9, false, findViewById(R.id.ut));
    }

    @SuppressLint("SimpleDateFormat")
    private void saveCut() {
        Analytics.logEvent("VideoCutter", "Click_Save");
        // skipUserFlow comes from the base class; the user-flow events are logged only when it is
        // false.
        if (!skipUserFlow) {
            Analytics.logEvent("VideoCutter_UserFlow", "Click_SaveButton");
            Analytics.logFlowEvent("VideoCutter", "Click_SaveButton");
        }

        mediaBean.setFromHome(skipUserFlow);
        CutterDialogHelper.showVideoCutterDialog(this, mediaBean, new  DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs only when the dialog's confirm listener fires; the extra read below chooses
                // where finishEditing goes next.
                ConvertManager.getInstance().enqueue(mediaBean);
                boolean toMain = getIntent().getBooleanExtra("1gjNLro", false);
                finishEditing(toMain);
            }
        });
    }

    @Override
    protected void appendDebugInfo(StringBuilder sb) {
        if (mediaBean != null) {
            sb.append(",vCodec:").append(mediaBean.getVideoCodec()).append('|').append(mediaBean.getCodecProfile())
                    .append(",aCodec:").append(mediaBean.getAudioCodec()).append('|').append(mediaBean.getCodecProfile())
                    .append(",size:").append(String.valueOf(mediaBean.getWidth())).append('x').append(String.valueOf(mediaBean.getHeight()));
        }
    }

    @Override
    public void onPlaybackTimeChanged(long msec) {
        // Playback callbacks can still arrive while the screen closes and the controller is being
        // released, so they are dropped then.
        if (isFinishing()) {
            return;
        }

        if (cutController != null) {
            cutController.updateProgress(msec);
        }
    }

    @Override
    protected void onMediaInfoLoaded(String params) {

        cutParams = params;

        String retrieverSrc = null, audioType = null, videoType = null;
        long duration = 0;
        boolean hasAudio = false, hasVideo = false;
        int videoW = 0, videoH = 0, degree = 0;
        String errorInfo = null;

        Map<String, String> parseMap = MediaConverter.parseInfoMap(params);
        if (parseMap != null) {
            retrieverSrc = parseMap.get("DwOxyfPa");
            duration = MediaUtils2.parseLong(parseMap.get("1UgQUfkN"), 0L);
            videoType = parseMap.get("wszr2sAQ");
            hasAudio = "1".equals(parseMap.get("0SdJw2cS"));
            hasVideo = "1".equals(parseMap.get("zz8lJi6I"));
            videoW = MediaUtils2.parseInt(parseMap.get("IuHg0EbB"), 0);
            videoH = MediaUtils2.parseInt(parseMap.get("WX6V1ecJ"), 0);
            degree = MediaUtils2.parseInt(parseMap.get("1ecJWX6V"), 0);

            if (retrieverSrc != null && duration > 0) {
                mediaBean.setDuration(duration);
                mediaBean.setAudioCodec(videoType);
                mediaBean.setVideoCodec(retrieverSrc);
                mediaBean.setHasAudio(hasAudio);
                mediaBean.setHasVideo(hasVideo);
                mediaBean.setStartTime(0);
                // The long duration in milliseconds is narrowed to int for the end time.
                mediaBean.setEndTime((int) duration);
                mediaBean.setWidth(videoW);
                mediaBean.setHeight(videoH);
                mediaBean.setRotation(degree);

                String link = MediaUtils.extractLink(parseMap);
                int bitrate = MediaUtils2.parseInt(link, 128 * 1000);
                mediaBean.setAudioBitrate(bitrate);

                int sampleRate = MediaUtils2.parseInt(parseMap.get("Ey2fCh0r"), -1);
                mediaBean.setSampleRate(sampleRate);

                setupSeekBar();
                return;
            }

            errorInfo = retrieverSrc + "/" + videoType + "/"
                    + videoW + "x" + videoH + "/" + hasVideo + "/" + hasAudio + "/" + duration;
        }

        Analytics.logEvent("CutPageErrorFile", errorInfo);

        onLoadFailed();
    }

    @Override
    protected ArrayList<MultiSelectVideoInfo> buildMultiSelectList() {
        ArrayList<MultiSelectVideoInfo> selected = new ArrayList<>();
        MultiSelectVideoInfo info = new MultiSelectVideoInfo();
        String filePath = mediaBean.getInputPath();
        info.setFilePath(filePath);
        info.setTitle(FileUtils.getFileName(filePath));
        info.setMimeType(cutParams);
        Map<String, String> infoMap = MediaConverter.parseInfoMap(info.getMimeType());
        if (infoMap != null) {
            info.setFileName(infoMap.get("DwOxyfPa"));
            info.setAlbumName(infoMap.get("wszr2sAQ"));
            info.setDuration(MediaUtils2.parseLong(infoMap.get("1UgQUfkN"), 0L));
            info.setThumbnailPath(MediaUtils2.formatSize(new File(mediaBean.getInputPath()).length()));
        }

        selected.add(info);
        return selected;
    }

    @Override
    public void onTimeEntered(String time, int type) {
        Logger.log("CutTime", "time=" + time + ", type=" + type);
        if (!TimeFormatUtil.isValidTime(time, mediaBean.getDuration())) {
            MessageUtils.showToast(R.string.oe);
            return;
        }

        boolean isStart = type == 101;
        int startTimeLong;
        int endTimeLong;
        // Nothing to do when the entered time equals the current one at 100 ms precision
        if (isStart) {
            startTimeLong = (int) TimeFormatUtil.parseTime(time);
            endTimeLong = mediaBean.getEndTime();
            // Current start 12345 truncates to 12300, so an entry that parses to 12300 counts as
            // unchanged and does nothing.
            if (startTimeLong == mediaBean.getStartTime() / 100 * 100) {
                return;
            }
        } else {
            startTimeLong = mediaBean.getStartTime();
            endTimeLong = (int) TimeFormatUtil.parseTime(time);
            if (endTimeLong == mediaBean.getEndTime() / 100 * 100) {
                return;
            }
        }

        Logger.log("CutTime", "startTimeLong=" + startTimeLong + ", endTimeLong=" + endTimeLong);

        if (startTimeLong >= endTimeLong) {
            MessageUtils.showToast(type == 101 ?
                    R.string.n7 : R.string.n1);
            return;
        }
        // Requires at least 1000 ms between start and end: start 5000 with end 5800 gives 5000 >
        // 4800, so the too-short toast shows.
        if (startTimeLong > endTimeLong - 1000) {
            MessageUtils.showToast(R.string.n8);
            return;
        }

        int timeMills = isStart ? startTimeLong : endTimeLong;
        if (cutController.canSetTime(isStart, timeMills)) {
            TimeMarker marker = cutController.getActiveMarker();
            if (marker != null) {
                // The active marker is moved to the new time before the controller's cut is set,
                // so the visible marker and the stored time agree.
                marker.setStartMarker(isStart);
                marker.setTime(timeMills, false);
                marker.refresh();
            }

            cutController.setCutTime(isStart, timeMills);
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.a3b: {
                saveCut();
                break;
            }

            case R.id.yd: {
                // Created lazily and reused for both start and end; the type code 101 or 102 tells
                // onTimeEntered which edge is being changed.
                if (fineTuneDialog == null) {
                    fineTuneDialog = new FineTuneDialog();
                }
                fineTuneDialog.showDialog(this, mediaBean.getDuration(), mediaBean.getStartTime(),
                        101, this);
                Analytics.logEvent("VideoCutter", "CustomFineTuning_Start");
                break;
            }

            case R.id.h_: {
                if (fineTuneDialog == null) {
                    fineTuneDialog = new FineTuneDialog();
                }
                fineTuneDialog.showDialog(this, mediaBean.getDuration(), mediaBean.getEndTime(),
                        102, this);
                Analytics.logEvent("VideoCutter", "CustomFineTuning_End");
                break;
            }

            case R.id.om: {
                // The hint shows only while the flag is false, and restoreState clears the flag on
                // each creation.
                if (!PrefUtils.getBoolean("showLeft", false)) {
                    MessageUtils.showToast(R.string.n6);
                    PrefUtils.putBoolean("showLeft", true);
                }

                if (cutController != null) {
                    // The set-to-start button passes 1 and the set-to-end button passes 2.
                    cutController.moveToCurrent(1);
                }
                Analytics.logEvent("VideoCutter", "Click_SetToStart");
                break;
            }

            case R.id.p0: {
                if (!PrefUtils.getBoolean("showRight", false)) {
                    MessageUtils.showToast(R.string.n0);
                    PrefUtils.putBoolean("showRight", true);
                }

                if (cutController != null) {
                    cutController.moveToCurrent(2);
                }
                Analytics.logEvent("VideoCutter", "Click_SetToEnd");
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a5);
        restoreState(savedInstanceState);
        if (mediaBean != null) {
            initViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released here and also in onPause when finishing; clearing the field after release keeps
        // a second path from releasing it again.
        if (cutController != null) {
            cutController.release();
            cutController = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Until the editor exists the item isn't consumed, so the home button is ignored.
        if (isFinishing() || cutController == null) {
            return false;
        }
        if (item.getItemId() == android.R.id.home) {
            confirmExit();
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (isFinishing() && cutController != null) {
            cutController.release();
            cutController = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the height is written here, so a restored screen can skip measuring the container.
        outState.putInt("Wky23Rbp", containerHeight);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (!skipUserFlow) {
            Analytics.logEvent("VideoCutter_UserFlow", "EditingPage");
            Analytics.logFlowEvent("VideoCutter", "EditingPage");
        }
        Analytics.logEvent("VideoCutter", "VideoCutterShow");
    }

    @Override
    protected CutterBean createBean() {
        return new CutterBean();
    }
}
