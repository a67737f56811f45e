/*
 * Drives an audio trimming screen: it resolves the media bean from saved state, the intent, or a
 * fresh bean built from a URI extra. It then fills in codec, bitrate, sample rate, duration and
 * the selected range from a parsed media-info map before building the player, seek bar and trim
 * controller. Handle touches and preview clicks go to the TrimController, which shares the bean
 * with the player and seek bar, while the mode toggles write the cut mode to the bean and
 * broadcast it on EventBus. Saving either hands the bean back as the activity result or queues it
 * in ConvertQueue after a confirmation dialog. Lifecycle callbacks register for wave-data events
 * while resumed and release the player and controller when finishing.
 */
package com.torsavia.videotomp3;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.LevelListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.torsavia.videotomp3.application.AppContext;
import com.torsavia.videotomp3.bean.AudioCutterBean;
import com.torsavia.videotomp3.bean.MultiSelectVideoInfo;
import com.torsavia.videotomp3.edit.AudioCutterPlayer;
import com.torsavia.videotomp3.edit.AudioCutterWrapper;
import com.torsavia.videotomp3.edit.TrimController;
import com.torsavia.videotomp3.edit.widget.AudioCutSeekBar;
import com.torsavia.videotomp3.edit.widget.VideoTimeDragView;
import com.torsavia.videotomp3.service.ConvertQueue;
import com.torsavia.videotomp3.utils.AppConstants;
import com.torsavia.videotomp3.utils.FileUtils;
import unnamed.UriUtils;
import com.torsavia.videotomp3.utils.MediaUtils2;
import com.torsavia.videotomp3.utils.PackageUtils;
import com.torsavia.videotomp3.utils.SharedPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AdRemovalManager;
import unnamed.AudioCutterDialog;
import unnamed.Analytics2;
import unnamed.CutterDialogHelper;
import unnamed.IntHolder;
import unnamed.MediaConverter;
import unnamed.RefreshEvent;
import unnamed.WaveDataLoadedEvent;

/**
 * Acts as its own progress, click and touch listener, so playback positions, button clicks and
 * arrow-handle touches all arrive at this one instance.
 */
public class AudioCutterActivity extends BaseEditActivity<AudioCutterBean> implements AudioCutterPlayer
        .ProgressListener, View.OnClickListener, View.OnTouchListener {

    /**
     * Null until setupPlayer runs; setCutType and onPause check for that before using it.
     */
    private AudioCutterPlayer playerController;
    private View leftHandle;
    private View rightHandle;
    /**
     * Created in setupPlayer and set back to null on release; hasCutChanges relies on that null
     * state, so a screen whose player was never built leaves without asking.
     */
    private TrimController cutController;
    private AudioCutSeekBar seekBar;
    private LinearLayout handleLayout;

    /**
     * Purchase state returned when registering as a listener; onClick reads its ad-removed flag
     * when opening the action dialog.
     */
    private AdRemovalManager.PurchaseState adState;
    private CheckedTextView keepModeView;
    private CheckedTextView cutModeView;
    private View hintView;
    private AudioCutterDialog actionController;
    /**
     * Raw media-info string from onMediaInfoLoaded; buildMultiSelectList stores it as the entry's
     * mime type and parses it again from there.
     */
    private String filePath;
    /**
     * Kept so onDestroy can cancel the delayed post, and its non-null value stops setupPlayer from
     * posting a second tip from the same instance.
     */
    private Runnable tipRunnable;
    private View tipOverlay;
    private View tipBubbleLeft;
    private View tipBubbleMiddle;
    private View tipBubbleRight;
    private View tipBubbleFirst;

    static {
        // Runs once when the class loads, before any instance inflates a layout, so compat widgets
        // can use vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onPurchaseResult(int i, boolean b, int i1) {
        /* nop */
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492892);

        // The bean has to be resolved first, because the toolbar setup reads its codec and
        // duration.
        restoreMedia(savedInstanceState);
        if (mediaBean != null) {
            setupToolbarAndState();
        }
        AdRemovalManager.getInstance().startConnection();
        // Registering returns the current state, so the hint can be hidden right away when ads are
        // already removed instead of waiting for onTaskProgress.
        adState = AdRemovalManager.getInstance().addListener(this);
        if (adState.isAdRemoved()) {
            hideHintView();
        }
        Analytics2.trackEvent("Filter_AudioCutter", "EditPage");
    }

    /**
     * Picks the bean by priority: saved instance state, then a bean passed in the intent, then a
     * new bean whose input path is resolved from the URI extra. The fallback's input path is only
     * what UriUtils.getPath returns for that URI.
     */
    private void restoreMedia(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mediaBean = savedInstanceState.getParcelable("NRbpWkys");
        }
        if (mediaBean == null) {
            // the merge list (request 1826) hands in the item's bean with its range
            mediaBean = getIntent().getParcelableExtra("uueGdb3t");
        }
        if (mediaBean == null) {
            mediaBean = new AudioCutterBean();
            mediaBean.setInputPath(UriUtils.getPath(this,
                    (Uri) getIntent().getParcelableExtra("pWkNRbys"), true));
        }
    }

    /**
     * Builds a one-item list for the current input. When the info string parses, the map supplies
     * the file name, album field and duration (with 0L as the parse fallback), and the
     * thumbnail-path slot receives the formatted file size.
     */
    @Override
    protected ArrayList<MultiSelectVideoInfo> buildMultiSelectList() {
        ArrayList<MultiSelectVideoInfo> list = new ArrayList<>();
        MultiSelectVideoInfo info = new MultiSelectVideoInfo();
        info.setFilePath(mediaBean.getInputPath());
        info.setTitle(FileUtils.getFileName(mediaBean.getInputPath()));
        info.setMimeType(filePath);
        // filePath is only set by onMediaInfoLoaded, so after a restore from saved state it is
        // still null here and only path, name and media info get filled.
        Map<String, String> map = MediaConverter.parseInfoMap(info.getMimeType());
        if (map != null) {
            info.setFileName(map.get("DwOxyfPa"));
            info.setAlbumName(map.get("wszr2sAQ"));
            info.setDuration(PackageUtils.parseLong(map.get("1UgQUfkN"), 0L));
            info.setThumbnailPath(PackageUtils.formatSize(new File(mediaBean.getInputPath()).length()));
        }
        list.add(info);
        return list;
    }

    /**
     * Either builds the player immediately or leaves that to onMediaInfoLoaded; the mode toggles
     * and action button are wired in both cases, which is why setCutType checks for a missing
     * player.
     */
    private void setupToolbarAndState() {
        Toolbar toolbar = findViewById(2131296903);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeAsUpIndicator(2131231125);
        actionBar.setTitle(2131689525);

        // A restored bean with a source codec and positive duration goes straight to the player.
        // Otherwise media info comes from the intent or is loaded.
        if (mediaBean.getSourceCodec() != null && mediaBean.getDuration() > 0) {
            setupPlayer();
        } else {
            // A media-info string passed in the intent is parsed directly; without it
            // loadMediaInfo(true) is asked to obtain one.
            String mediaPath = getIntent().getStringExtra("2dbpsxys");
            if (mediaPath == null) {
                loadMediaInfo(true);
            } else {
                onMediaInfoLoaded(mediaPath);
            }
        }
        keepModeView = findViewById(2131296933);
        cutModeView = findViewById(2131296932);
        keepModeView.setOnClickListener(this);
        cutModeView.setOnClickListener(this);
        findViewById(2131296912).setOnClickListener(this);
        hintView = findViewById(2131296497);
        // Built with the same bean object that the player and trim controller use.
        actionController = new AudioCutterDialog(this, mediaBean, null);
    }

    /**
     * Needs duration and input path on the bean, since the seek bar is sized from them. Order
     * matters: the player must exist before the TrimController that takes it, and the controller
     * must exist before setupHandlePair installs it as the touch listener.
     */
    private void setupPlayer() {
        playerController = new AudioCutterWrapper(mediaBean, (ImageView) findViewById(2131296703));
        findViewById(2131296747).setOnClickListener(this);
        findViewById(2131296674).setOnClickListener(this);

        leftHandle = findViewById(2131296998);
        rightHandle = findViewById(2131296999);
        leftHandle.setOnClickListener(this);
        rightHandle.setOnClickListener(this);
        TextView startText = findViewById(2131296843);
        TextView endText = findViewById(2131296479);
        TextView durationText = findViewById(2131296469);
        seekBar = findViewById(2131296356);
        seekBar.setAudioSource(mediaBean.getDuration(), mediaBean.getInputPath());
        cutController = new TrimController(mediaBean, seekBar, playerController, startText,
                endText, durationText, (VideoTimeDragView) findViewById(2131296710), 0);
        cutController.setDragging(true);
        // Minimum gap the controller keeps between the two trim points, in the same units as the
        // bean's times.
        cutController.setMinGap(500);
        playerController.setProgressListener(this);
        // The arrow handles get this activity as touch listener; the two handle pairs below get
        // the controller, with true for the start pair and false for the end pair.
        setupHandles();
        setupHandlePair(2131296841, 2131296842, true, findViewById(2131296624));
        setupHandlePair(2131296477, 2131296478, false, findViewById(2131296751));

        // Show the first-use tip once, after a short delay
        if (!SharedPrefs.contains("CPhNuBnN") && tipRunnable == null) {
            tipRunnable = new Runnable() {
                @Override
                public void run() {
                    // The post runs a second later on the application-wide handler, possibly after
                    // the user has left, so a finishing activity skips the overlay.
                    if (!isFinishing()) {
                        showTipOverlay();
                    }
                }
            };
            AppContext.getInstance().postDelayed(tipRunnable, 1000L);
        }
        (findViewById(2131296785)).setOnClickListener(this);
        (findViewById(2131296786)).setOnClickListener(this);
    }

    /**
     * Tags each arrow with its direction (-1 left, 1 right) and with the handle layout's shared
     * level-list background, the two values onTouch reads to choose the pressed level.
     */
    private void setupHandles() {
        handleLayout = findViewById(2131296779);
        LevelListDrawable background = (LevelListDrawable) handleLayout.getBackground();
        leftHandle.setTag(2131296863, -1);
        rightHandle.setTag(2131296863, 1);
        leftHandle.setTag(2131296864, background);
        rightHandle.setTag(2131296864, background);
        leftHandle.setOnTouchListener(this);
        rightHandle.setOnTouchListener(this);
    }

    /**
     * Both handles of a pair share one background and the keepRange flag, with offset 100 on the
     * left and -100 on the right. Their touches go to the TrimController, so onTouch in this class
     * never sees them.
     */
    private void setupHandlePair(int leftId, int rightId, boolean keepRange, View handleLayout) {
        LevelListDrawable background = (LevelListDrawable) handleLayout.getBackground();
        View leftHandle = findViewById(leftId);
        View rightHandle = findViewById(rightId);
        leftHandle.setTag(2131296861, keepRange);
        rightHandle.setTag(2131296861, keepRange);
        leftHandle.setTag(2131296863, 100);
        rightHandle.setTag(2131296863, -100);
        leftHandle.setTag(2131296864, background);
        rightHandle.setTag(2131296864, background);
        leftHandle.setOnTouchListener(cutController);
        rightHandle.setOnTouchListener(cutController);
        leftHandle.setLongClickable(true);
        rightHandle.setLongClickable(true);
        leftHandle.setClickable(true);
        rightHandle.setClickable(true);
    }

    /**
     * Validates the parsed info first: a missing codec field or a non-positive duration logs an
     * error event and calls onLoadFailed. Example: a null map gives pathValue null and
     * durationValue 0, so the event text is "null/0" and loading fails.
     */
    @Override
    protected void onMediaInfoLoaded(String mediaPath) {
        filePath = mediaPath;
        Map<String, String> map = MediaConverter.parseInfoMap(mediaPath);
        String pathValue = map != null ? map.get("wszr2sAQ") : null;
        long durationValue = map != null ? PackageUtils.parseLong(map.get("1UgQUfkN"), 0L) : 0;
        if (pathValue == null || durationValue <= 0) {
            Analytics2.trackEvent("AudioCutPageErrorFile", pathValue + "/" + durationValue);
            onLoadFailed();
        } else {
            String format = FileUtils.getFileExtension(mediaBean.getInputPath());
            // An input whose extension is in MediaUtils2's audio codec list opens
            // showFormatChoiceDialog(4) instead of the player, and the bean keeps no source codec.
            if (!TextUtils.isEmpty(format) && MediaUtils2.getAudioCodecNames().contains(format)) {
                showFormatChoiceDialog(4);
            } else {
                mediaBean.setSourceCodec(pathValue);
                mediaBean.setSourceBitrate(map.get("wOwYbNVc"));
                mediaBean.setSampleRate(map.get("BPvnLrNG"));
                mediaBean.setDuration(durationValue);
                // The default selection covers the whole file: 0 to the full duration, unless the
                // merge list handed in a range.
                mediaBean.setStartTime(mediaBean.getEndTime() > 0 ? mediaBean.getStartTime() : 0);
                mediaBean.setEndTime(mediaBean.getEndTime() > 0 ? mediaBean.getEndTime() : (int) durationValue);
                // An extension matching AppConstants.FORMATS[1], compared case-insensitively,
                // preselects format index 1.
                if (AppConstants.FORMATS[1]
                        .equalsIgnoreCase(FileUtils.getFileExtension(mediaBean.getInputPath()))) {
                    mediaBean.setFormatIndex(1);
                }
                setupPlayer();
            }
        }
    }

    @Override
    protected void appendDebugInfo(StringBuilder builder) {
        // Adds the source codec to the base class's debug string only once a bean exists.
        if (mediaBean != null) {
            builder.append(",aCodec:");
            builder.append(mediaBean.getSourceCodec());
        }
    }

    @Override
    protected AudioCutterBean createBean() {
        return new AudioCutterBean();
    }

    /**
     * Shows presses on the arrow handles in the shared background: a direction tag of 0 or less
     * (the left arrow, -1) picks level 2, a positive one (right, 1) level 3, and up, cancel or
     * outside resets it to level 1. Returning false lets the click still reach onClick, which
     * moves the range.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            int offset = (int) v.getTag(2131296863);
            LevelListDrawable drawable = (LevelListDrawable) v.getTag(2131296864);
            drawable.setLevel(offset <= 0 ? 2 : 3);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_OUTSIDE) {
            LevelListDrawable drawable = (LevelListDrawable) v.getTag(2131296864);
            drawable.setLevel(1);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive while the activity is finishing are dropped.
        if (isFinishing()) {
            return;
        }
        switch (v.getId()) {
            case 2131296674:
                // The seek bar is told which end is being previewed (2 here, 1 for the start
                // button) before the player starts the preview.
                seekBar.setDragType(2);
                playerController.previewEnd();
                break;
            case 2131296747:
                seekBar.setDragType(1);
                playerController.previewStart();
                break;
            case 2131296998:
                cutController.moveLeft();
                break;
            case 2131296999:
                cutController.moveRight();
                break;
            case 2131296912:
                // The action dialog gets the ad-removed flag from the stored purchase state.
                actionController.show(adState.isAdRemoved());
                break;
            // The cut toggle maps to type 1 and the keep toggle to type 0.
            case 2131296932:
                setCutType(1);
                break;
            case 2131296933:
                setCutType(0);
                break;
        }
    }

    /**
     * Does nothing until the player exists. Otherwise it checks the chosen toggle, swaps the two
     * text colors, and writes the type to the seek bar and the bean before posting, so the bean
     * already holds the new mode when the events go out.
     */
    private void setCutType(int type) {
        if (playerController == null) {
            return;
        }
        if (type == 0) {
            keepModeView.setChecked(true);
            keepModeView.setTextColor(getResources().getColor(2131099704));
            cutModeView.setChecked(false);
            cutModeView.setTextColor(getResources().getColor(2131099732));
        } else {
            cutModeView.setChecked(true);
            cutModeView.setTextColor(getResources().getColor(2131099704));
            keepModeView.setChecked(false);
            keepModeView.setTextColor(getResources().getColor(2131099732));
        }
        seekBar.setCutType(type);
        mediaBean.setCutMode(type);

        // The IntHolder carries the new mode; the RefreshEvent follows it.
        EventBus.getDefault().post(new IntHolder(type));
        EventBus.getDefault().post(new RefreshEvent());
    }

    @Override
    public void onPlaybackPosition(long position) {
        if (cutController != null) {
            cutController.updatePosition(position);
        }
    }

    @Override
    public void onTaskProgress(AdRemovalManager.PurchaseState state) {
        // Runs the base handling first, then hides the hint once ads are removed.
        super.onTaskProgress(state);
        if (state.isAdRemoved()) {
            hideHintView();
        }
    }

    private void hideHintView() {
        hintView.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics2.trackPage("AudioCutPage");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Removing the item before adding it keeps a single save action even when the menu is
        // built again.
        menu.removeItem(2131296967);
        MenuItem checkItem = menu.add(0, 2131296967, 0, 2131689565);
        checkItem.setIcon(2131231013);
        checkItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes through onBackPressed, so it gets the same tip and exit-confirm steps; the
        // save action closes any tip first. Every item, handled or not, returns true.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == 2131296967) {
            dismissTipOverlay();
            showSaveDialog();
        }
        return true;
    }

    /**
     * Two exits: with the merge-list flag the bean goes back as the result without being queued;
     * otherwise the dialog's positive click queues the bean and calls onSaveComplete.
     */
    private void showSaveDialog() {
        // A clip trimmed for the merge list (MultiConvertActivity, request 1826) goes back to it.
        if (getIntent().getBooleanExtra("db3turim", false)) {
            setResult(RESULT_OK, new Intent().putExtra("ubi5db3N", mediaBean));
            finish();
            return;
        }
        Analytics2.trackEvent("Filter_AudioCutter", "SaveWindow");
        CutterDialogHelper.showAudioCutterDialog(this, mediaBean, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ConvertQueue.getInstance().enqueue(mediaBean);
                Analytics2.trackEvent("Filter_AudioCutter", "ResultPage");
                onSaveComplete();
            }
        });
    }

    @Override
    protected void returnToPicker() {
        // Opened from the merge list, leaving goes back to it.
        if (getIntent().getBooleanExtra("db3turim", false)) {
            finish();
            return;
        }
        super.returnToPicker();
    }

    @Override
    public void onBackPressed() {
        // A visible tip overlay absorbs the back press and nothing else happens.
        if (dismissTipOverlay()) {
            return;
        }
        confirmExitIfEdited();
    }

    private void confirmExitIfEdited() {
        AudioCutterBean cutterBean = (AudioCutterBean) mediaBean;
        // Confirmation is asked only when the range was narrowed; an untouched range leaves at
        // once.
        if (hasCutChanges(cutterBean)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, 2131755018);
            builder.setMessage(2131689612);
            builder.setPositiveButton(2131689611, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    returnToPicker();
                }
            });
            builder.setNegativeButton(2131689534, null);
            builder.show();
        } else {
            returnToPicker();
        }
    }

    /**
     * True when a player was set up and the range no longer spans the whole file. Example: with
     * duration 180000, start 0 and end 180000 is unchanged, while start 5000 or end 170000 counts
     * as a change.
     */
    private boolean hasCutChanges(AudioCutterBean cutterBean) {
        return cutController != null && (cutterBean.getStartTime() > 0
                || cutterBean.getEndTime() < cutterBean.getDuration());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWaveDataLoaded(WaveDataLoadedEvent event) {
        // Delivered on the main thread; only events for this bean's input path redraw the seek
        // bar, which stays null until the player is built.
        if (mediaBean != null && event.path.equals(mediaBean.getInputPath())) {
            View view = seekBar;
            if (view != null) {
                view.invalidate();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // EventBus throws when the same subscriber registers twice, so the check is needed on
        // every resume.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The dialog's permission requester receives the resume, pause and destroy calls in step
        // with this activity.
        if (actionController != null && actionController.getPermissionRequester() != null) {
            actionController.getPermissionRequester().onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the register in onResume.
        EventBus.getDefault().unregister(this);
        // Playback pauses on every pause; only a finishing activity releases the player and
        // controller, and nulling the controller makes later position updates and hasCutChanges
        // see it as gone.
        if (playerController != null) {
            playerController.pause();
            if (isFinishing()) {
                playerController.release();
            }
        }
        if (isFinishing() && cutController != null) {
            cutController.release();
            cutController = null;
        }
        if (actionController != null && actionController.getPermissionRequester() != null) {
            actionController.getPermissionRequester().onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // The purchase listener is removed first; the pending tip post is cancelled and the
        // controller released here if onPause did not already.
        AdRemovalManager.getInstance().removeListener(this);
        super.onDestroy();
        if (tipRunnable != null) {
            AppContext.getInstance().removeCallbacks(tipRunnable);
        }
        if (cutController != null) {
            cutController.release();
            cutController = null;
        }
        if (actionController != null && actionController.getPermissionRequester() != null) {
            actionController.getPermissionRequester().destroy();
        }
    }

    /**
     * Returns whether it hid something, which onBackPressed uses to consume the press.
     */
    private boolean dismissTipOverlay() {
        if (tipOverlay != null && tipOverlay.getVisibility() != View.GONE) {
            tipOverlay.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    private void showTipOverlay() {
        // Writes the key setupPlayer checks for, so later screens do not post the tip again.
        SharedPrefs.putBoolean("CPhNuBnN", false);
        // A ViewStub can inflate only once, so the overlay views are cached and the stub is
        // inflated only on the first call.
        if (tipOverlay == null) {
            View view = ((ViewStub) findViewById(2131296602)).inflate();
            tipOverlay = view.findViewById(2131296547);
            tipBubbleLeft = view.findViewById(2131296549);
            tipBubbleMiddle = view.findViewById(2131296550);
            tipBubbleRight = view.findViewById(2131296551);
            tipBubbleFirst = view.findViewById(2131296548);
            View leftHandle = findViewById(2131296624);
            View rightHandle = findViewById(2131296751);
            // The side bubbles take the widths of the start and end handle layouts so they line up
            // over them.
            tipBubbleLeft.getLayoutParams().width = leftHandle.getWidth();
            tipBubbleRight.getLayoutParams().width = rightHandle.getWidth();
            tipOverlay.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The first tap swaps the three bubbles for the final one and a later tap
                    // hides the overlay; down events are consumed so taps do not reach the editor
                    // underneath.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (tipBubbleFirst.getVisibility() != View.VISIBLE) {
                            tipBubbleFirst.setVisibility(View.VISIBLE);
                            tipBubbleLeft.setVisibility(View.GONE);
                            tipBubbleMiddle.setVisibility(View.GONE);
                            tipBubbleRight.setVisibility(View.GONE);
                        } else {
                            dismissTipOverlay();
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
    }

}
