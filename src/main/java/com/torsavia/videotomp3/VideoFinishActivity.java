/*
 * Shows the result page for one media task, from waiting in the queue through converting to a
 * finished or failed output. onCreate reads the media bean from the intent and derives the
 * starting state from ConvertManager and the output file. It then registers as a ConvertManager
 * listener, so progress, start, finish and cancel callbacks move the state through setState.
 * setState redraws with updateUi and rebuilds the menu. Alongside this, the page keeps a card ad
 * in a container, showing it in onStart and hiding it in onStop, and schedules a one-off speed tip
 * that can cancel the task and queue it again as a stream copy. It also shows an interstitial
 * around resume and finish, and logs analytics events for most user actions.
 */
package com.torsavia.videotomp3;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.torsavia.videotomp3.ad.CardAdManager;
import com.torsavia.videotomp3.ad.OpenWithAds;
import com.torsavia.videotomp3.application.App;
import com.torsavia.videotomp3.application.AppActivity;
import com.torsavia.videotomp3.bean.BaseMediaBean;
import com.torsavia.videotomp3.bean.ConvertBean;
import com.torsavia.videotomp3.bean.VideoCompressBean;
import com.torsavia.videotomp3.feedback.FeedBackActivity;
import com.torsavia.videotomp3.player.VideoPlayerActivity;
import com.torsavia.videotomp3.service.ConvertManager;
import com.torsavia.videotomp3.utils.widget.SmoothCheckBox;

import java.io.File;
import java.util.Set;

import mp3videoconverter.videotomp3.videotomp3converter.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AdLoadListener;
import unnamed.CardAd;
import unnamed.Analytics;
import com.torsavia.videotomp3.utils.customglide.CoverModel;
import unnamed.CodecTable;
import org.greenrobot.eventbus.EventBus;
import unnamed.FileUtils;
import unnamed.InterstitialManager;
import unnamed.MediaInfoDialog;
import unnamed.MediaOutput;
import unnamed.MediaUtils;
import unnamed.MediaUtils2;
import unnamed.MessageUtils;
import unnamed.OutputPathUtils;
import unnamed.PermissionHelper;
import unnamed.MediaPlayerInitEvent;
import unnamed.RateHelper;
import unnamed.RenameSuccessEvent;
import unnamed.PreviewFragment;
import unnamed.RenameTask;
import unnamed.SettingUtil;
import unnamed.SpanFormatter;
import unnamed.TimeFormatUtil;
import unnamed.UriUtils;
import unnamed.MaxCountConfig;
import unnamed.ClickFilter;

/**
 * All button taps go through the single onClick switch below. The ConvertManager.Listener
 * callbacks check the task id against media before touching the page, because the manager reports
 * every task.
 */
public class VideoFinishActivity extends AppActivity implements View.OnClickListener, ConvertManager.Listener {

    /**
     * Comes from the launch intent and is never replaced. A rename changes its output path and
     * name, and the stream-copy re-queue in onTaskCancelled changes its encoder settings.
     */
    private BaseMediaBean media;

    /**
     * Starts as INACTIVE, is set directly by loadMediaState, and is otherwise changed only through
     * setState so that the UI is redrawn.
     */
    private CompressState state = CompressState.INACTIVE;

    private ImageView iconView;

    private TextView nameText;

    private View renameButton;

    private SmoothCheckBox checkBox;

    private TextView infoText;

    private PermissionHelper permissionHelper;

    private ProgressBar progressBar;

    private TextView percentText;

    private View openView;

    private View actionsView;

    private View convertHint;

    private View spinnerView;

    private View contentView;

    private View dataCard;

    /**
     * Stored by onTaskFinished before setState runs, so the FAILED branch of updateUi can pick its
     * dialog text from it.
     */
    private int errorCode;

    /**
     * Bound lazily by updateCountText: for video it reuses infoText, and for audio it is a
     * separate view. It stays null if the task was never queued, so callers check it before
     * clearing.
     */
    private TextView countText;

    private boolean isVideo;

    private View tipView;

    private Handler handler;

    private Runnable tipRunnable;

    /**
     * Set by the speed tip link just before it cancels the task. onTaskCancelled uses it to tell
     * that cancel apart from the exit dialog's cancel, and then clears it.
     */
    private boolean copyPending;

    private String sourcePage;

    private Runnable interstitialRunnable;

    /**
     * Holds the rename dialog task while it is open. Both the failed and renamed callbacks set it
     * back to null.
     */
    private RenameTask renameTask;

    private ViewGroup adContainer;

    /**
     * The card ad currently held by this page. It is destroyed whenever another ad replaces it and
     * again in releaseAdContainer.
     */
    private CardAd adView;

    /**
     * True from showCachedAd in onStart until hideAdContainer in onStop. The listener attaches a
     * delivered ad only while it is true.
     */
    private boolean adLoaded = false;

    /**
     * Gets ads delivered by CardAdManager. With no container it does nothing. While the page is
     * started, it keeps the current ad if that ad is showing, or loaded and not expired. Otherwise
     * it adopts the new ad, destroying the old one unless they are the same object. An ad that
     * arrives while the page is stopped is only stored, and is shown by showCachedAd on the next
     * onStart.
     */
    private final AdLoadListener<CardAd> adListener = new AdLoadListener<CardAd>() {
        @Override
        public void onAdLoaded(CardAd ad) {
            if (adContainer == null) {
                return;
            }

            // keep an ad that is already shown or still valid
            if (adLoaded && adView != null) {
                if (adView.isShowing()) {
                    return;
                }
                if (adView.isLoaded() && !adView.isExpired()) {
                    return;
                }
            }

            if (adView != null && adView != ad) {
                adView.destroy();
            }
            adView = ad;

            if (adLoaded) {
                showAdView(adView);
            }
        }
    };

    /**
     * Passes the bean, the video flag, the source page and the back-to-main flag under fixed keys.
     * onCreate, the tip runnable and onBackPressed read them back under the same keys.
     */
    public static void start(Activity activity, BaseMediaBean media, boolean isVideo, String sourcePage, boolean backMain) {
        activity.startActivity(new Intent(activity, VideoFinishActivity.class)
                .putExtra("NRbpWkys", media)
                .putExtra("aacDg12g", isVideo)
                .putExtra("x3s4YpDI", sourcePage)
                .putExtra("1gjNLro", backMain));
    }

    /**
     * Same as start, plus one extra boolean that onTaskFinished checks before logging an event for
     * tasks of type 1.
     */
    public static void startWithSaveFlag(Activity activity, BaseMediaBean media, boolean isVideo,
                                         String sourcePage, boolean backMain, boolean fromSave) {
        activity.startActivity(new Intent(activity, VideoFinishActivity.class)
                .putExtra("NRbpWkys", media)
                .putExtra("aacDg12g", isVideo)
                .putExtra("x3s4YpDI", sourcePage)
                .putExtra("t142r25n5", fromSave)
                .putExtra("1gjNLro", backMain));
    }

    // Queued, converting, finished, failed.
    private enum CompressState {
        INACTIVE,

        ACTIVE,

        SUCCESSFUL,

        FAILED,
    }

    /**
     * The checks run in order: queued gives INACTIVE, being the current task gives ACTIVE, and
     * otherwise the output file decides. So a task that is neither queued nor running, and whose
     * output file is not valid, opens as FAILED. isVideo is set here because initViews reads it.
     */
    private void loadMediaState() {
        isVideo = media.isVideo();

        if (ConvertManager.getInstance().hasQueuedTask(media.getId())) {
            state = CompressState.INACTIVE;
        } else if (ConvertManager.getInstance().isCurrent(media.getId())) {
            state = CompressState.ACTIVE;
        } else {
            state = FileUtils.isValidFile(media.getOutputPath(), false) ? CompressState.SUCCESSFUL : CompressState.FAILED;
        }
    }

    /**
     * Needs isVideo and state from loadMediaState. It binds one of two view sets for progress,
     * shows the actions for the media kind and hides the others, then fills the name and info
     * line. Its last step draws the current state.
     */
    private void initViews() {

        Toolbar toolbar = findViewById(R.id.a0u);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.p_);

        iconView = findViewById(R.id.icon);
        checkBox = findViewById(R.id.f4);

        // Each of these four views has a separate id for video and for audio. onTaskProgress and
        // updateUi write to whichever set is bound here.
        openView = findViewById(isVideo ? R.id.a58 : R.id.vr);
        progressBar = findViewById(isVideo ? R.id.a59 : R.id.vw);
        percentText = findViewById(isVideo ? R.id.a5a : R.id.vy);
        spinnerView = findViewById(isVideo ? R.id.a5_ : R.id.vx);

        actionsView = findViewById(R.id.sz);
        convertHint = findViewById(R.id.o6);
        contentView = findViewById(R.id.x2);

        findViewById(R.id.cz).setOnClickListener(this);
        findViewById(R.id.x0).setOnClickListener(this);
        findViewById(R.id.s8).setOnClickListener(this);
        dataCard = findViewById(R.id.cl);

        if (isVideo) {
            iconView.setImageResource(R.drawable.lv);

            findViewById(R.id.f8).setVisibility(View.GONE);
            findViewById(R.id.ux).setVisibility(View.GONE);

            findViewById(R.id.fh).setOnClickListener(this);
            findViewById(R.id.qo).setOnClickListener(this);
            // For audio, dataCard stays visible here. The successful branch of updateUi or a
            // failed player init event can still hide it.
            dataCard.setVisibility(View.GONE);

            openView.setVisibility(View.VISIBLE);
        } else {
            iconView.setImageResource(R.drawable.m4);

            findViewById(R.id.f8).setOnClickListener(this);
            findViewById(R.id.ux).setOnClickListener(this);

            findViewById(R.id.fh).setVisibility(View.GONE);
            findViewById(R.id.qo).setVisibility(View.GONE);
        }

        nameText = findViewById(R.id.rm);
        renameButton = findViewById(R.id.li);
        infoText = findViewById(R.id.info);

        updateTitleText();

        updateUi(actionBar);
    }

    /**
     * For audio the line is the bitrate, then " | ", then the duration. The separator is added
     * only when text already precedes it, so the duration alone shows as just that text.
     */
    private void updateTitleText() {
        // The shown name is the last path segment of the output path. onRenamed replaces it after
        // a rename.
        nameText.setText(new File(media.getOutputPath()).getName());

        if (!isVideo) {
            // Type 6 gets no bitrate here; the successful branch of updateUi fetches it
            // asynchronously. Other types show the bitrate only when the bean is a MediaOutput.
            if (6 != media.getType()) {
                BaseMediaBean baseMediaBean = media;
                if (baseMediaBean instanceof MediaOutput) {
                    infoText.setText(MediaUtils.formatBitrate(((MediaOutput) baseMediaBean).getBitrate()));
                }
            }

            if (!TextUtils.isEmpty(TimeFormatUtil.formatDuration(media.getOutputDuration()))) {
                if (!TextUtils.isEmpty(infoText.getText().toString())) {
                    infoText.append(" | ");
                }
                infoText.append(TimeFormatUtil.formatDuration(media.getOutputDuration()));
            }
        }
    }

    /**
     * Draws one state per branch: title, up icon, and the visibility of actions, progress, content
     * and the convert hint. It is called from initViews, setState and onTaskCancelled. It does
     * nothing once the page is finishing, so late callbacks cannot open dialogs on a closing page.
     */
    private void updateUi(ActionBar actionBar) {
        if (isFinishing()) {
            return;
        }

        // Queued: a tinted up icon, with actions and progress hidden and only the hint shown.
        if (state == CompressState.INACTIVE) {
            actionBar.setTitle(R.string.qb);
            Drawable upDrawable = ContextCompat.getDrawable(this,
                    R.drawable.he);
            if (upDrawable != null) {
                upDrawable.setTintList(ContextCompat.getColorStateList(this,
                        R.color.bf));
                actionBar.setHomeAsUpIndicator(upDrawable);
            }
            actionsView.setVisibility(View.INVISIBLE);
            openView.setVisibility(View.INVISIBLE);
            contentView.setVisibility(View.GONE);
            convertHint.setVisibility(View.VISIBLE);
        } else if (state == CompressState.ACTIVE) {
            // Running: the progress area becomes visible, while actions and content stay hidden
            // until the task ends.
            actionBar.setTitle(R.string.ch);
            Drawable upDrawable = ContextCompat.getDrawable(this,
                    R.drawable.he);
            if (upDrawable != null) {
                upDrawable.setTintList(ContextCompat.getColorStateList(this,
                        R.color.bf));
                actionBar.setHomeAsUpIndicator(upDrawable);
            }
            actionsView.setVisibility(View.INVISIBLE);
            openView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            convertHint.setVisibility(View.VISIBLE);


            // For mp3 or flac output, the icon shows the cached thumbnail of the input, if that
            // file exists on disk.
            String extension = FileUtils.getExtension(media.getOutputPath());
            if (!TextUtils.isEmpty(extension)
                    && (extension.equals("mp3") || extension.equals("flac"))) {

                String path = MediaUtils.getCachedThumbnailPath(media.getInputPath());
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    Drawable cachedThumb = Drawable.createFromPath(path);
                    iconView.setImageDrawable(cachedThumb);
                }
            }
            // The queue count only applies while waiting. It is cleared once this task runs, and
            // countText is null if it was never shown.
            if (countText != null) {
                clearCount();
            }

            if (media instanceof VideoCompressBean) {

                findViewById(R.id.a40).setVisibility(View.VISIBLE);
            }
        } else if (state == CompressState.SUCCESSFUL) {
            actionBar.setTitle(isVideo ? R.string.pb : R.string.ar);
            actionBar.setHomeAsUpIndicator(R.drawable.p_);

            // The name and rename button only become clickable when the task succeeds. onClick
            // routes them to rename or play.
            nameText.setOnClickListener(this);

            renameButton.setOnClickListener(this);
            renameButton.setVisibility(View.VISIBLE);

            // Stops any pending speed tip, because it only applies while converting.
            hideTipView();
            if (!checkBox.isChecked()) {
                checkBox.setChecked(true, true);
            }
            actionsView.setVisibility(View.VISIBLE);
            openView.setVisibility(View.INVISIBLE);
            contentView.setVisibility(View.VISIBLE);
            convertHint.setVisibility(View.GONE);
            // The info line restarts with the file size, then the bitrate and duration are
            // appended with " | " separators.
            infoText.setText(MediaUtils2.formatSize(OutputPathUtils.getFileSize(media.getOutputPath())));
            // For audio the line grows as size | bitrate | duration. For video it stays just the
            // size.
            if (!isVideo) {
                if (6 == media.getType()) {
                    // For this type the bitrate comes back asynchronously. The callback rewrites
                    // the whole line, so the duration appended below is not doubled. It must check
                    // isFinishing because it can return after the page closes.
                    MediaUtils.fetchLinkAsync(this, media.getOutputPath(), new MediaUtils.PathCallback() {
                        @Override
                        public void onPathReady(String path) {
                            if (isFinishing() || TextUtils.isEmpty(path)) {
                                return;
                            }
                            infoText.setText(MediaUtils2.formatSize(OutputPathUtils.getFileSize(media.getOutputPath())));
                            infoText.append(" | ");
                            infoText.append(MediaUtils.formatBitrate(path));
                            if (!TextUtils.isEmpty(TimeFormatUtil.formatDuration(media.getOutputDuration()))) {
                                infoText.append(" | ");
                                infoText.append(TimeFormatUtil.formatDuration(media.getOutputDuration()));
                            }
                        }
                    });
                } else {
                    // Non-type-6 MediaOutput beans append their stored bitrate right away. Other
                    // beans get no bitrate part.
                    if (media instanceof MediaOutput) {
                        infoText.append(" | ");
                        infoText.append(MediaUtils.formatBitrate(((MediaOutput) media).getBitrate()));
                    }
                }

                // For type 6 this duration is shown until the async callback rewrites the whole
                // line with the bitrate in place.
                if (!TextUtils.isEmpty(TimeFormatUtil.formatDuration(media.getOutputDuration()))) {
                    infoText.append(" | ");
                    infoText.append(TimeFormatUtil.formatDuration(media.getOutputDuration()));
                }


                // Extensions in the listed set, or none, get no preview and the data card is
                // hidden. Otherwise a PreviewFragment for the output is placed into the same
                // container as actionsView.
                String extension = FileUtils.getExtension(media.getOutputPath());
                if (TextUtils.isEmpty(extension) || MediaUtils.getAc3WmaOpusAviFormats().contains(extension)) {
                    dataCard.setVisibility(View.GONE);
                } else {

                    AppActivity.replaceFragment(R.id.sz, getSupportFragmentManager(), PreviewFragment.newInstance(media.getOutputPath()), false);
                }
            } else {
                // For video, tapping the icon plays the output; the icon case of onClick handles
                // it.
                iconView.setOnClickListener(this);
            }


            // Video covers are loaded with the duration and fall back to the video icon on error.
            // Audio covers use the music icon only as a placeholder.
            if (isVideo) {
                Glide.with(this).load(new CoverModel(media.getOutputPath(), media.getDuration()))
                        .centerCrop()
                        .placeholder(R.drawable.lv)
                        .error(R.drawable.lv)
                        .into(iconView);

                findViewById(R.id.ma).setVisibility(View.VISIBLE);
            } else {

                Glide.with(this).load(new CoverModel(media.getOutputPath()))
                        .centerCrop()
                        .placeholder(R.drawable.m4)
                        .into(iconView);
            }
        } else if (state == CompressState.FAILED) {
            // The dialog cannot be cancelled, so the user leaves through one of its two buttons.
            // The positive button finishes the page. The negative button dismisses the dialog,
            // opens the feedback page and finishes.
            actionBar.setTitle(R.string.c_);
            actionBar.setHomeAsUpIndicator(R.drawable.p_);

            hideTipView();
            String title = getString(R.string.c_);
            String message;
            // Two specific codes get fixed title and message strings. Any other code asks
            // ConvertManager for a message, and an empty message leaves the dialog with a title
            // only.
            if (errorCode == 834050) {
                title = getString(R.string.c8);
                message = getString(R.string.c9);
            } else if (errorCode == 834053) {
                title = getString(R.string.c_);
                message = getString(R.string.f3);
            } else {
                message = ConvertManager.getInstance().getErrorMessage(errorCode);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false);
            builder.setTitle(title);
            if (!TextUtils.isEmpty(message)) {
                builder.setMessage(message);
            }
            builder.setPositiveButton(R.string.jw, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (isFinishing()) {
                        return;
                    }
                    finish();
                }
            });
            builder.setNegativeButton(R.string.es, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    if (isFinishing()) {
                        return;
                    }

                    FeedBackActivity.start(VideoFinishActivity.this);
                    finish();
                }
            });
            builder.show();
        }

        // Runs after every redraw that ends in a finished state, including a redraw from
        // initViews.
        if (state == CompressState.SUCCESSFUL || state == CompressState.FAILED) {
            RateHelper.show(this);
        }
    }

    /**
     * Order matters: the layout must exist before views are bound. loadMediaState must run before
     * initViews. The ConvertManager listener is added only after views are bound, so its callbacks
     * find them. A missing bean finishes the page before anything else is set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap);

        // The guard keeps a second register call from being made for this instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        media = getIntent().getParcelableExtra("NRbpWkys");
        if (media == null) {
            finish();
            return;
        }
        // trackEvent logs nothing when this is null or empty.
        sourcePage = getIntent() != null ? getIntent().getStringExtra("x3s4YpDI") : "";

        loadMediaState();
        initViews();

        ConvertManager.getInstance().addListener(this);

        initAdContainer();
        initSpeedTip();

        if (state == CompressState.INACTIVE) {
            // Only a queued task shows how many tasks are waiting.
            updateCountText();
        }

        if (state == CompressState.SUCCESSFUL) {
            RateHelper.show(this);
        }

        // This same boolean setting also gates showCachedAd, onPause and tryShowInterstitial. When
        // it is true, no interstitial or card ad is requested from this page.
        if (!SettingUtil.getBoolean("kmgJSgyY", false)) {
            InterstitialManager.getInstance().preload();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Together with hideAdContainer in onStop, this sets adLoaded to true only while the page
        // is started.
        showCachedAd();
    }

    @Override
    protected void onStop() {
        super.onStop();
        hideAdContainer();
    }

    @Override
    protected void onDestroy() {
        // The listener is removed first, so no ConvertManager callback reaches views after the ad
        // and tip are torn down.
        ConvertManager.getInstance().removeListener(this);

        releaseAdContainer();
        hideTipView();

        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    /**
     * The layout may not contain the container; in that case every ad method returns early. The
     * listener is added before load so the ad from this request reaches it.
     */
    private void initAdContainer() {
        adContainer = findViewById(R.id.bb);
        if (adContainer == null) {
            return;
        }
        CardAdManager.getInstance().addListener(adListener);

        CardAdManager.getInstance().load();
    }

    /**
     * Hides the container only if an ad was being shown, and returns true in that case. adView is
     * kept so the next onStart can show it again.
     */
    private boolean hideAdContainer() {
        if (adContainer == null) {
            return false;
        }
        if (adLoaded) {
            adContainer.setVisibility(View.GONE);
            adLoaded = false;
            return true;
        }
        return false;
    }

    /**
     * Detaches and destroys the held ad and stops listening, so the manager no longer calls back
     * into a destroyed page.
     */
    private void releaseAdContainer() {
        if (adContainer == null) {
            return;
        }
        adContainer.removeAllViews();
        if (adView != null) {
            adView.destroy();
        }
        adView = null;

        CardAdManager.getInstance().removeListener(adListener);
    }

    /**
     * adLoaded is set before anything else, so an ad delivered later by load is attached by the
     * listener. The manager's cached ad is preferred over the one held here when it is loaded.
     */
    private void showCachedAd() {
        if (SettingUtil.getBoolean("kmgJSgyY", false)) {
            return;
        }
        if (adContainer == null) {
            return;
        }

        if (!adLoaded) {
            adLoaded = true;

            CardAd cachedAd = CardAdManager.getInstance().getAd();
            if (cachedAd != null && cachedAd.isLoaded()) {
                if (adView != cachedAd && adView != null) {
                    adView.destroy();
                }
                adView = cachedAd;
            }

            // An expired loaded ad is dropped instead of shown. When nothing usable is left, a new
            // load is requested, and because adLoaded is already true the listener shows the
            // result.
            if (adView != null && adView.isLoaded() && adView.isExpired()) {
                adView.destroy();
                adView = null;
            }
            if (adView != null && adView.isLoaded()) {
                showAdView(adView);
                return;
            }

            CardAdManager.getInstance().load();
        }
    }

    /**
     * If the ad view is already in this container, it is only made visible and reported as shown,
     * without re-adding it or logging Show. A view held by another parent is detached first,
     * because a view can have only one parent. Each path that shows the ad reports it to
     * CardAdManager.
     */
    private void showAdView(CardAd h) {
        if (adContainer == null) {
            return;
        }
        View adView = h.getAdView();
        if (adView == null) {
            return;
        }

        ViewGroup parent = (ViewGroup) adView.getParent();
        if (parent != null) {
            if (parent != adContainer) {
                parent.removeView(adView);
            } else {
                adContainer.setVisibility(View.VISIBLE);
                if (adView.getVisibility() != View.VISIBLE) {
                    adView.setVisibility(View.VISIBLE);
                }
                CardAdManager.getInstance().onAdShown(h);
                return;
            }
        }

        adContainer.removeAllViews();
        adContainer.addView(adView, h.getLayoutParams());

        adContainer.setVisibility(View.VISIBLE);

        Analytics.logEvent("Show", "SimpleCardAds");

        if (adView.getVisibility() != View.VISIBLE) {
            adView.setVisibility(View.VISIBLE);
        }
        CardAdManager.getInstance().onAdShown(h);
    }

    /**
     * The close button hides the tip. The tip runnable is posted once, 15 seconds after creation,
     * on the main looper. It shows the tip only if the task is still queued or running, the tip
     * has been shown fewer times than the configured maximum, the bar is under 20 percent, and the
     * launch intent marks the media as video.
     */
    private void initSpeedTip() {
        copyPending = false;
        findViewById(R.id.ez).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tipView != null) {
                    tipView.setVisibility(View.GONE);
                }
            }
        });
        tipView = findViewById(R.id.pc);
        ((TextView) findViewById(R.id.a0m)).setText(String.format("%s: ", getString(R.string.oh)));

        handler = new Handler(Looper.getMainLooper());
        tipRunnable = new Runnable() {
            @Override
            public void run() {
                // Removes any other pending copy of this runnable before doing its work.
                handler.removeCallbacks(this);

                if (progressBar == null) {
                    return;
                }
                int progress = progressBar.getProgress();
                // Reads the video flag from the launch intent, not from the isVideo field.
                boolean isVideo = getIntent().getBooleanExtra("aacDg12g", false);
                if (shouldShowSpeedTip() && progress < 20 && isVideo) {
                    Analytics.logEvent("ResultPage", "SpeedTips_Show");

                    TextView content = findViewById(R.id.content);
                    // The tip text is a plain prefix string followed by the clickable link from
                    // createLinkText. LinkMovementMethod is needed for the ClickableSpan to
                    // receive taps.
                    content.setText(SpanFormatter.format("%s%s",
                            getResources().getString(R.string.of),
                            createLinkText(getResources().getString(R.string.og))));
                    content.setMovementMethod(new LinkMovementMethod());
                    content.setHighlightColor(Color.TRANSPARENT);

                    tipView.setVisibility(View.VISIBLE);

                    // The show count is saved in settings, so after the configured number of shows
                    // the tip stops appearing on later pages too.
                    SettingUtil.putInt("31Uk5l0z", SettingUtil.getInt("31Uk5l0z", 0) + 1);
                }
            }
        };
        handler.postDelayed(tipRunnable, 15 * 1000L);
    }

    /**
     * Example: with the default maximum of 1 and a saved count of 0, this returns true while the
     * task is queued or running. After one show the count is 1, and it returns false.
     */
    private boolean shouldShowSpeedTip() {
        int maxTimes = MaxCountConfig.getInstance().getInt("FormatTipShowTimes", 1);
        int showTimes = SettingUtil.getInt("31Uk5l0z", 0);
        return (state == CompressState.INACTIVE || state == CompressState.ACTIVE)
                && showTimes < maxTimes;
    }

    /**
     * Hides the tip and drops both handler and runnable, so the tip cannot be posted again from
     * this page. After the first call, later calls only hide the view.
     */
    private void hideTipView() {
        if (tipView != null) {
            tipView.setVisibility(View.GONE);
        }
        if (handler != null) {
            if (tipRunnable != null) {
                handler.removeCallbacks(tipRunnable);
            }
            tipRunnable = null;
            handler = null;
        }
    }

    /**
     * Three spans cover the whole string: an underline, a click handler and a colour. The click is
     * throttled by ClickFilter. It sets copyPending before cancelTask, so the cancel callback
     * knows it should queue the stream copy.
     */
    private SpannableString createLinkText(String action) {
        SpannableString str = new SpannableString(action);
        str.setSpan(new UnderlineSpan(), 0, str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        str.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (ClickFilter.isFastClick()) {
                    return;
                }

                copyPending = true;
                ConvertManager.getInstance().cancelTask(media);

                Analytics.logEvent("ResultPage", "SpeedTips_Change");
            }
        }, 0, str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        str.setSpan(new ForegroundColorSpan(
                        getResources().getColor(R.color.e5)),
                0,
                str.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return str;
    }

    private void clearCount() {
        countText.setText(null);
    }

    /**
     * Example: a queue size of 1 uses the singular string kf, 3 uses the plural kg with the
     * number, and 0 or less clears the text.
     */
    private void updateCountText() {
        if (countText == null) {
            if (isVideo) {
                countText = infoText;
            } else {
                countText = findViewById(R.id.co);
            }
        }
        int count = ConvertManager.getInstance().getQueueSize();
        if (count <= 0) {
            clearCount();
        } else {
            countText.setText(getString(count > 1 ? R.string.kg : R.string.kf, count));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.c, menu);
        return true;
    }

    /**
     * While the task is queued or running, the two navigation items are removed. setState calls
     * invalidateOptionsMenu, so the menu is inflated again, and they return once the task ends.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (state == CompressState.INACTIVE || state == CompressState.ACTIVE) {
            menu.removeItem(R.id.j8);
            menu.removeItem(R.id.j9);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.j8) {
            // The main page is started before this one finishes. The event is logged afterwards
            // with the source page prefix.
            MainActivity.start(this, 0);
            finish();

            trackEvent(sourcePage, "SavedPage", "Return_Home");
        } else if (item.getItemId() == R.id.j9) {
            MainActivity.start(this, 1, (byte) 5);
            finish();

            trackEvent(sourcePage, "SavedPage", "Return_OutputFolder");
        }
        return true;
    }

    /**
     * After the task ends, back closes the page, opening the main page first if the launch flag
     * asks for it. While queued or running, back asks whether to cancel instead.
     */
    @Override
    public void onBackPressed() {
        if (state != CompressState.INACTIVE && state != CompressState.ACTIVE) {
            if (getIntent().getBooleanExtra("1gjNLro", false)) {
                MainActivity.start(this, 0);
            }
            finish();

            Analytics.logEvent("ResultPage", "Back");
            return;
        }

        showExitDialog();
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive while the page is closing are ignored.
        if (isFinishing()) {
            return;
        }
        switch (v.getId()) {
            case R.id.cz:
                // The helper is created once and reused. When the permission is granted, a toast
                // is shown and the main page opens with whether the task is still queued, then
                // this page finishes.
                if (permissionHelper == null) {
                    permissionHelper = new PermissionHelper();
                }
                permissionHelper.setCallback(new PermissionHelper.Callback() {
                    @Override
                    public void onGranted() {
                        MessageUtils.showToast(R.string.ci);
                        MainActivity.startWithExtras(VideoFinishActivity.this, 1, (byte) 5, false, state == CompressState.INACTIVE);
                        finish();
                    }
                });
                permissionHelper.request(this);

                Analytics.logEvent("ResultPage", "Background");
                break;
            case R.id.li:
                showRenameDialog(media);

                trackEvent(sourcePage, "SavedPage", "Rename");
                break;
            // Tapping the name plays a video but renames an audio file.
            case R.id.rm:
                if (isVideo) {
                    VideoPlayerActivity.launch(this, media.getOutputPath());

                    Analytics.logEventWithValue("VideoPlayer", "VideoPlay_OpenWith_SavedPage");
                } else {
                    showRenameDialog(media);

                    trackEvent(sourcePage, "SavedPage", "Rename");
                }
                break;
            case R.id.icon:
                if (isVideo) {
                    VideoPlayerActivity.launch(this, media.getOutputPath());

                    Analytics.logEventWithValue("VideoPlayer", "VideoPlay_OpenWith_SavedPage");
                } else {
                    TimeFormatUtil.openWith(this, media.getOutputPath(), "audio/*");
                }

                Analytics.logEvent("ResultPage", "OpenWith/Thumb");
                break;
            case R.id.s8:
                if (isVideo) {
                    String type = "video/*";
                    TimeFormatUtil.openWith(this, media.getOutputPath(), type);

                    trackEvent(sourcePage, "SavedPage", "OpenWith");
                } else {
                    String packageName = "video.player.videoplayer";
                    OpenWithAds.showOpenWithDialog(this, media.getOutputPath(), "audio/*", "ResultPage", packageName);
                }
                break;
            case R.id.ux:
                showSetAsDialog();
                Analytics.logEvent("ResultPage", "SetAs");
                break;
            case R.id.x0:
                TimeFormatUtil.share(this, media.getOutputPath(), !isVideo ? "audio/*" : "video/*", sourcePage);
                trackEvent(sourcePage, "SavedPage", "Share");
                break;
            case R.id.f8:
                String packageName = "ringtone.maker.mp3.cutter.audio";
                OpenWithAds.showMp3CutterDialog(this, "ResultPage", packageName);

                Analytics.logEvent("ResultPage", "Contacts");
                break;
            case R.id.fh:
                // Opens the conversion page for this output file's URI. The new-task and
                // clear-task flags replace the whole task stack, and this page also finishes.
                startActivity(new Intent(VideoFinishActivity.this, ConvertActivity.class)
                        .putExtra("pWkNRbys", Uri.fromFile(new File(media.getOutputPath())))
                        .putExtra("tduDNDCH", true)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();

                trackEvent(sourcePage, "SavedPage", "ConvertToAudio");
                break;

            case R.id.qo:
                MediaInfoDialog.show(this, media);

                trackEvent(sourcePage, "SavedPage", "MoreInfo");
                break;
        }
    }

    /**
     * After a ringtone is set, a snackbar offers undo. The undo resolves the ringtone URI to a
     * path. If that throws, the path stays empty, and a toast is shown instead of undoing.
     */
    private void showSetAsDialog() {
        MediaUtils.showDefaultRingtoneDialog(this,
                media.getOutputPath(),
                new MediaUtils.RingtoneCallback() {
                    @Override
                    public void onRingtoneSet(final int type, final Uri uri) {
                        MessageUtils.showSnackbarWithAction(
                                iconView,
                                getString(R.string.n5),
                                getString(R.string.lv),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Analytics.logEvent("ResultPage", "Undo");

                                        // The undo runs only when the uri resolves to an existing
                                        // file; a failed lookup leaves path empty.
                                        String path = "";
                                        try {
                                            path = UriUtils.getPath(VideoFinishActivity.this, uri);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            if (OutputPathUtils.isValidPath(path)) {
                                                MediaUtils.undoRingtone(VideoFinishActivity.this, uri, type);
                                            } else {
                                                MessageUtils.showToast(R.string.lw);
                                            }
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * Confirming cancels the task and closes the page. Because copyPending is false, the resulting
     * cancel callback does not queue anything. The negative button has no listener, so it only
     * dismisses the dialog.
     */
    private void showExitDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.b9)
                .setMessage(R.string.b8)
                .setPositiveButton(R.string.ql, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isFinishing()) {
                            return;
                        }
                        ConvertManager.getInstance().cancelTask(media);
                        finish();
                    }
                })
                .setNegativeButton(R.string.j9, null)
                .show();
    }

    /**
     * Opens the rename dialog for the current output. On success it updates the saved-path set,
     * the bean, and the shown name, then posts RenameSuccessEvent for other screens. On failure it
     * shows a toast unless the page is finishing.
     */
    private void showRenameDialog(BaseMediaBean data) {
        renameTask = new RenameTask(data.getOutputPath(), data, data.getType(),
                new RenameTask.Callback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFailed() {
                        renameTask = null;

                        if (isFinishing()) {
                            return;
                        }
                        MessageUtils.showToast(R.string.lq);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onRenamed(String src, String dest, Object extras) {
                        renameTask = null;

                        if (isFinishing()) {
                            return;

                        }
                        if (media != null) {
                            // The saved-path set is updated before setOutputPath, because it needs
                            // the old path.
                            replaceSavedPath(media.getOutputPath(), dest);

                            media.setOutputPath(dest);
                            media.setOutputName(FileUtils.getBaseName(dest));
                        }
                        nameText.setText(new File(dest).getName());

                        EventBus.getDefault().post(new RenameSuccessEvent());
                    }
                });
        renameTask.show(this);
    }

    /**
     * Changes ConvertManager's set in place, and only when it holds the old path. Example: a set
     * holding the old path "a.mp3" ends up holding "b.mp3" after renaming to "b.mp3"; a set
     * without "a.mp3" is left as it is.
     */
    private void replaceSavedPath(String src, String dest) {
        Set<String> savedPaths = ConvertManager.getInstance().getSavedPaths();
        if (savedPaths.contains(src)) {
            savedPaths.remove(src);
            savedPaths.add(dest);
        }
    }

    /**
     * Redraws only when the state actually changes. onTaskProgress calls this on every tick, and
     * without the guard each tick would rerun updateUi and rebuild the menu.
     */
    private void setState(CompressState type) {
        if (state != type) {
            state = type;

            updateUi(getSupportActionBar());
            invalidateOptionsMenu();
        }
    }

    /**
     * The parameter named state shadows the field. A total of zero or less makes the bar
     * indeterminate. Otherwise the percent is progress times 100 divided by total, rounded and
     * clamped to 0..100. Example: 250 of 1000 gives 25, so the text shows 25 percent and the
     * spinner hides. A result of 0 shows the spinner instead.
     */
    @Override
    public void onTaskProgress(ConvertManager.TaskState state) {
        if (state.getId() == media.getId()) {
            setState(CompressState.ACTIVE);

            boolean indeterminate = state.getTotal() <= 0;
            if (indeterminate) {
                progressBar.setIndeterminate(true);
                percentText.setText(null);
            } else {
                int percent = 0;
                if (state.getProgress() > 0) {
                    long totalTime = state.getTotal();
                    percent = Math.round(state.getProgress() * 100f / totalTime);
                    if (percent < 0) {
                        percent = 0;
                    } else if (percent > 100) {
                        percent = 100;
                    }
                }
                progressBar.setIndeterminate(false);
                progressBar.setProgress(percent);
                percentText.setText(percent + "%");
                if (percent >= 1) {
                    if (percentText.getVisibility() != View.VISIBLE) {
                        percentText.setVisibility(View.VISIBLE);
                    }
                    if (spinnerView.getVisibility() != View.GONE) {
                        spinnerView.setVisibility(View.GONE);
                    }
                } else {
                    if (percentText.getVisibility() != View.GONE) {
                        percentText.setVisibility(View.GONE);
                    }
                    if (spinnerView.getVisibility() != View.VISIBLE) {
                        spinnerView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Another task starting changes the queue length, so the count is refreshed while this task
     * is queued or running.
     */
    @Override
    public void onTaskStarted(ConvertManager.TaskState state) {
        if (state.getId() == media.getId()) {
            setState(CompressState.ACTIVE);
        } else if (this.state != CompressState.SUCCESSFUL && this.state != CompressState.FAILED) {
            updateCountText();
        }
    }

    /**
     * errorCode is stored before setState, because the FAILED branch of updateUi reads it to build
     * the dialog.
     */
    @Override
    public void onTaskFinished(ConvertManager.TaskState state, boolean successful, int errorCode) {
        if (state.getId() == media.getId()) {
            this.errorCode = errorCode;

            setState(successful ? CompressState.SUCCESSFUL : CompressState.FAILED);

            if (state.getType() == 1 && getIntent().getBooleanExtra("t142r25n5", false)) {
                Analytics.logEventWithValue("vtmSaved_Show", "");
            }
        }
    }

    @Override
    public void onTaskAdded(BaseMediaBean media) {

    }

    /**
     * Only reacts to a cancel started by the speed tip. It re-queues the same bean with the copy
     * encoder, bitrate index 3 and an extension taken from the codec table at the source codec
     * index. It then resets the bar and rebuilds the title. loadMediaState sets the field directly
     * and bypasses setState, so updateUi is called here to draw the new state.
     */
    @Override
    public void onTaskCancelled(long elapsedTime, String outputPath) {
        if (isFinishing() || media == null) {
            return;
        }

        // the speed tip cancelled the task: queue it again as a stream copy
        if (copyPending) {
            // The tip is hidden because its offer has now been acted on.
            tipView.setVisibility(View.GONE);
            copyPending = false;

            ConvertBean convertMedia = (ConvertBean) media;
            convertMedia.setEncoder("copy");
            convertMedia.setBitrateIndex(3);
            convertMedia.setExtension(CodecTable.codecNames[convertMedia.getSourceCodecIndex()]);


            ConvertManager.getInstance().enqueue(convertMedia);

            progressBar.setProgress(0);

            updateTitleText();
            loadMediaState();
            updateUi(getSupportActionBar());
        }
    }

    /**
     * EventBus delivers this on the main thread. When the player reports that it did not
     * initialize, the data card is hidden so it does not stay empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMediaPlayerInit(MediaPlayerInitEvent initEvent) {
        if (!initEvent.isInitialized()) {
            if (dataCard != null) {
                dataCard.setVisibility(View.GONE);
            }
        }
    }

    private void onPauseExtra() {

    }

    private void onResumeExtra() {

    }

    /**
     * Only when the page is finishing: the pending interstitial runnable is removed, an
     * interstitial is shown unless the setting disables it, and the speed tip is stopped.
     */
    @Override
    protected void onPause() {
        super.onPause();

        onPauseExtra();

        if (isFinishing()) {
            App.getInstance().removeCallbacks(interstitialRunnable);

            if (!SettingUtil.getBoolean("kmgJSgyY", false)) {
                InterstitialManager.getInstance().show(this);
            }

            hideTipView();
        }
    }

    /**
     * Run from the delayed runnable posted in onResume. It skips when the page is closing or the
     * setting disables ads.
     */
    private void tryShowInterstitial() {
        if (isFinishing() || SettingUtil.getBoolean("kmgJSgyY", false)) {
            return;
        }
        InterstitialManager.getInstance().show(this);
    }

    /**
     * Forwards the result so the helper created in onClick can call its callback.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The event name is the page prefix joined directly to the category. Example: a source page
     * "X" gives "XSavedPage". With no source page, nothing is logged.
     */
    private void trackEvent(String page, String category, String action) {
        if (!TextUtils.isEmpty(page)) {
            Analytics.logEventWithValue(page + category, action);
        }
    }

    /**
     * If ConvertManager reports the task as finished, the page closes at once. Otherwise an
     * interstitial attempt is posted 500 milliseconds later.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (media != null) {
            if (ConvertManager.getInstance().isFinished(media.getId())) {
                finish();
                return;
            }
        }

        onResumeExtra();

        if (interstitialRunnable == null) {
            // The runnable is created once and reused, so removeCallbacks in onPause can find the
            // same instance that was posted.
            interstitialRunnable = () -> tryShowInterstitial();
        }
        App.getInstance().postDelayed(interstitialRunnable, 500L);
    }
}
