/*
 * Shows the result page for one conversion task and follows it through the queued, saving, saved
 * and failed states. onCreate reads the bean from the intent, derives the starting state from
 * ConvertManager, binds the views and registers for task callbacks; those callbacks then call
 * setState, which rebuilds the toolbar and panels through updateToolbar. Once saved, the page
 * offers sharing, renaming, ringtone setting, trimming and adding a cover, the last going through
 * an image picker, a square crop and possibly a rewarded ad before a new AddCoverBean task is
 * queued. Card ads, an interstitial posted on resume, and a delayed speed tip that can re-queue
 * the task with the copy encoder all follow the page's lifecycle.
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
import com.torsavia.videotomp3.application.AppActivity;
import com.torsavia.videotomp3.application.App;
import com.torsavia.videotomp3.bean.AddCoverBean;
import com.torsavia.videotomp3.bean.AudioCutterBean;
import com.torsavia.videotomp3.bean.BaseMediaBean;
import com.torsavia.videotomp3.bean.ConvertBean;
import com.torsavia.videotomp3.bean.VideoCompressBean;
import com.torsavia.videotomp3.feedback.FeedBackActivity;
import com.torsavia.videotomp3.picker.PickerActivity;
import com.torsavia.videotomp3.player.VideoPlayerActivity;
import com.torsavia.videotomp3.service.ConvertManager;
import com.torsavia.videotomp3.utils.widget.SmoothCheckBox;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.Set;

import mp3videoconverter.videotomp3.videotomp3converter.R;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.AdHelper;
import unnamed.AdLoadListener;
import unnamed.Analytics;
import unnamed.AppUtils;
import com.torsavia.videotomp3.utils.customglide.CoverModel;
import unnamed.CardAd;
import unnamed.ClickFilter;
import unnamed.CodecTable;
import unnamed.ContentPicker;
import unnamed.EntranceTracker;
import unnamed.EventBusHelper;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import unnamed.RenameSuccessEvent;
import unnamed.FileUtils;
import unnamed.FlowLogger;
import unnamed.InterstitialManager;
import unnamed.MaxCountConfig;
import unnamed.MediaPlayerInitEvent;
import unnamed.MediaUtils;
import unnamed.MediaUtils2;
import unnamed.MessageUtils;
import unnamed.OutputPathUtils;
import unnamed.PermissionHelper;
import unnamed.PrefUtils;
import unnamed.PreviewFragment;
import unnamed.RateHelper;
import unnamed.RenameTask;
import unnamed.ShareUtils;
import unnamed.SpanFormatter;
import unnamed.UriUtils;
import unnamed.FirstVtmEvent;

/**
 * Acts as the click handler for every button, as the ConvertManager listener whose task callbacks
 * move the state, and as the AdHelper listener for the rewarded-ad helper created at the end of
 * onCreate.
 */
public class FinishActivity extends AppActivity implements View.OnClickListener, ConvertManager.Listener, AdHelper.Listener {

    /**
     * Request code handed to ContentPicker; onActivityResult matches it to start the crop step for
     * the picked image.
     */
    private static final int REQUEST_CODE_PICK_COVER_IMAGE = 3538;

    /**
     * Intent extra keys written by the start methods and read back in onCreate, onBackPressed,
     * onTaskFinished and the speed tip runnable.
     */
    private static final String EXTRA_RESULT = "NRbpWkys";
    private static final String EXTRA_VIDEO_MODE = "aacDg12g";
    private static final String EXTRA_REPORT_SOURCE = "x3s4YpDI";
    /**
     * Holds the showSpeedTip argument of startWithSpeedTip, but only onTaskFinished reads it, to
     * log vtmSaved_Show for type 1 tasks; initSpeedTip does not consult it.
     */
    private static final String EXTRA_AUDIO_SOURCE = "t142r25n5";
    private static final String EXTRA_FROM_MAIN = "1gjNLro";
    /**
     * Preference counter of how many times the speed tip has been shown, compared in
     * shouldShowFormatTip with the FormatTipShowTimes limit from MaxCountConfig.
     */
    private static final String FORMAT_TIP_SHOW_COUNT_KEY = "31Uk5l0z";
    /**
     * The task shown on this page; its id is matched against every ConvertManager callback, and
     * rename and the speed tip change its output path and encoder in place.
     */
    private BaseMediaBean mediaBean;
    // 0 queued, 1 saving, 2 saved, 3 failed
    private byte state;
    /**
     * Set from mediaBean.isVideo() in loadState, so loadState must run before initViews, which
     * uses it to choose between the video and audio progress widgets.
     */
    private boolean videoMode;

    ImageView coverView;
    private View renameView;
    private SmoothCheckBox smoothCheckBox;
    private TextView infoText;
    private TextView nameText;

    private TextView percentText;
    private ProgressBar progressBar;
    private View indeterminateView;
    private View actionsView;
    private View savingView;
    private View resultView;
    private View processingView;
    private View tipView;

    private RenameTask renameTask;
    /**
     * Bound lazily in updateCount: infoText in video mode, otherwise a separate view, so in video
     * mode the count shares space with the later size and duration text.
     */
    private TextView countText;

    /**
     * Last error reported by onTaskFinished for this task; only the failed branch of updateToolbar
     * reads it to pick the dialog text.
     */
    private int errorCode;

    private PermissionHelper permissionHelper;
    /**
     * Created last in onCreate, so anything that runs earlier during creation, such as the first
     * updateToolbar call, sees it as null.
     */
    private AdHelper adLoader;

    /**
     * Path of the cropped cover image, set in onActivityResult; applyCover queues a cover task
     * only when it is non-null.
     */
    private String coverPath;
    /**
     * The handler and speedTipRunnable are created together in initSpeedTip and cleared together
     * in hideSpeedTip, which stops a pending tip from appearing after the task ends.
     */
    private Handler handler;
    private Runnable speedTipRunnable;
    private View speedTipView;
    /**
     * Report source from the intent; used as the prefix of trackEvent action names and passed on
     * to the share and picker screens.
     */
    private String sourceTag;
    /**
     * Built once on the first onResume, posted on the App with a 500 ms delay, and removed again
     * in every onPause.
     */
    private Runnable adCheckTask;

    /**
     * Set when the speed tip link cancels the task, so onTaskCancelled can tell that cancellation
     * apart from others and re-queue the task.
     */
    private boolean speedTipClicked;
    /**
     * True between onStart and onStop while the card slot should be visible; adListener only
     * displays a newly loaded ad while it is true.
     */
    private boolean adShown = false;
    private ViewGroup adContainer;

    /**
     * The card ad this page currently owns; any ad it replaces is destroyed first, and releaseAd
     * destroys it when the page goes away.
     */
    private CardAd cardAd;

    /**
     * Registered with CardAdManager in initAdContainer and removed in releaseAd, so loads that
     * finish after showAd requested one still reach the slot.
     */
    private final AdLoadListener<CardAd> adListener = new AdLoadListener<CardAd>() {
        @Override
        public void onAdLoaded(CardAd cardAd) {
            if (adContainer == null) return;
            // Keeps the current ad when the slot is active and that ad is on screen or still
            // loaded and unexpired, so a later load does not swap a visible card.
            if (adShown && FinishActivity.this.cardAd != null
                    && (FinishActivity.this.cardAd.isShowing() ||
                    (FinishActivity.this.cardAd.isLoaded() && !FinishActivity.this.cardAd.isExpired()))) {
                return;
            }
            // Destroys the replaced ad, but not when the manager hands back the same instance,
            // which would destroy the ad being adopted.
            if (FinishActivity.this.cardAd != null && FinishActivity.this.cardAd != cardAd) {
                FinishActivity.this.cardAd.destroy();
            }
            FinishActivity.this.cardAd = cardAd;
            // While the slot is inactive, the ad is only stored; showAd picks it up on the next
            // onStart.
            if (adShown) showAdView(FinishActivity.this.cardAd);
        }
    };

    /**
     * Applies the current state to the toolbar title, the up icon, and which of the actions,
     * saving, result and processing panels are visible; it is called from initViews, setState and
     * onTaskCancelled.
     */
    private void updateToolbar(ActionBar actionBar) {
        // Task callbacks can arrive after finish() was called, so no views or dialogs are touched
        // then.
        if (isFinishing()) {
            return;
        }

        // Queued: only the processing panel is visible, with neither the saving progress nor the
        // actions shown.
        if (state == 0) {
            actionBar.setTitle(R.string.qb);
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.he);
            if (drawable != null) {
                drawable.setTintList(ContextCompat.getColorStateList(this, R.color.bf));
                actionBar.setHomeAsUpIndicator(drawable);
            }
            actionsView.setVisibility(View.INVISIBLE);
            savingView.setVisibility(View.INVISIBLE);
            resultView.setVisibility(View.GONE);
            processingView.setVisibility(View.VISIBLE);
        } else if (state == 1) {
            actionBar.setTitle(R.string.ch);

            // This funnel log is written only for new users and beans of type 1.
            if (App.getInstance().isNewUser() && mediaBean.getType() == 1) {
                FlowLogger.log("N_vtm_Flow_0", "N_Edit_Saving");
            }

            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.he);
            if (drawable != null) {
                drawable.setTintList(ContextCompat.getColorStateList(this, R.color.bf));
                actionBar.setHomeAsUpIndicator(drawable);
            }

            actionsView.setVisibility(View.INVISIBLE);
            savingView.setVisibility(View.VISIBLE);
            resultView.setVisibility(View.GONE);
            processingView.setVisibility(View.VISIBLE);

            // For mp3 and flac outputs, the input's cached thumbnail is used as the cover while
            // saving, but only if that file exists on disk.
            String ext = FileUtils.getExtension(mediaBean.getOutputPath());
            if (!TextUtils.isEmpty(ext) && (ext.equals("mp3") || ext.equals("flac"))) {
                String path = MediaUtils.getCachedThumbnailPath(mediaBean.getInputPath());
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    Drawable d = Drawable.createFromPath(path);
                    coverView.setImageDrawable(d);
                }
            }

            // The pending-count text is blanked once saving starts; updateCount will not write it
            // again in video mode after the queued state.
            if (countText != null) {
                clearCount();
            }

            if (mediaBean instanceof VideoCompressBean) {
                findViewById(R.id.a40).setVisibility(View.VISIBLE);
            }
        } else if (state == 2) {
            // Saved: rename is enabled, the speed tip is cancelled, and the result and actions
            // panels replace the processing panel.
            actionBar.setTitle(videoMode ? R.string.pb : R.string.ar);
            actionBar.setHomeAsUpIndicator(R.drawable.p_);
            nameText.setOnClickListener(this);
            renameView.setOnClickListener(this);
            renameView.setVisibility(View.VISIBLE);
            if (App.getInstance().isNewUser() && mediaBean.getType() == 1) {
                FlowLogger.log("N_vtm_Flow_0", "N_Edit_Saved");
            }
            hideSpeedTip();
            // The check box is set only if it is not already checked, so entering the saved state
            // again leaves it alone.
            if (!smoothCheckBox.isChecked()) {
                smoothCheckBox.setChecked(true, true);
            }

            actionsView.setVisibility(View.VISIBLE);
            savingView.setVisibility(View.INVISIBLE);
            resultView.setVisibility(View.VISIBLE);
            processingView.setVisibility(View.GONE);
            // Outputs that are not mp3 hide the add-cover button, whose click runs pickCoverImage,
            // and show another view in its place.
            if (!"mp3".equalsIgnoreCase(mediaBean.getOutputFormat())) {
                findViewById(R.id.bk).setVisibility(View.GONE);
                findViewById(R.id.h3).setVisibility(View.VISIBLE);
            }
            // During onCreate, initViews calls this before adLoader exists, so a page opened on an
            // already saved task takes this logging branch instead of the unlock check.
            if (adLoader == null) {
                FlowLogger.log("Custom_Error_Result", FileUtils.getExtension(mediaBean.getInputPath()) + ":" + mediaBean.getOutputFormat());
            } else {
                boolean ff = adLoader.isUnlocked();
                if (ff) {
                    findViewById(R.id.tf).setVisibility(View.GONE);
                }
            }

            findViewById(R.id.x7).setOnClickListener(this);
            findViewById(R.id.x1).setOnClickListener(this);
            findViewById(R.id.x4).setOnClickListener(this);
            findViewById(R.id.x3).setOnClickListener(this);
            findViewById(R.id.a17).setOnClickListener(this);
            findViewById(R.id.bk).setOnClickListener(this);
            // The info line reads "size | duration"; AudioCutterBean uses its own output duration
            // rather than the base getter.
            infoText.setText(MediaUtils2.formatSize(OutputPathUtils.getFileSize(mediaBean.getOutputPath())));
            infoText.append(" | ");
            if (mediaBean instanceof AudioCutterBean) {
                infoText.append(ShareUtils.formatDuration(((AudioCutterBean) mediaBean).getOutputDuration()));
            } else {
                infoText.append(ShareUtils.formatDuration(mediaBean.getOutputDuration()));
            }

            // Audio outputs get a preview fragment unless their extension is in
            // MediaUtils.getAc3WmaOpusAviFormats(), in which case the tip view is hidden; video
            // outputs instead make the cover tappable to play.
            if (!videoMode) {
                String ext = FileUtils.getExtension(mediaBean.getOutputPath());
                if (!TextUtils.isEmpty(ext) && !MediaUtils.getAc3WmaOpusAviFormats().contains(ext)) {
                    AppActivity.replaceFragment(R.id.sz, getSupportFragmentManager(),
                            PreviewFragment.newInstance(mediaBean.getOutputPath()), false);
                } else {
                    tipView.setVisibility(View.GONE);
                }
            } else {
                coverView.setOnClickListener(this);
            }

            // Video covers are loaded with the duration as well and fall back to the same
            // placeholder on error; audio covers only get a placeholder.
            if (videoMode) {
                Glide.with(this)
                        .load(new CoverModel(mediaBean.getOutputPath(), mediaBean.getDuration()))
                        .centerCrop()
                        .placeholder(R.drawable.lv)
                        .error(R.drawable.lv)
                        .into(coverView);
                findViewById(R.id.ma).setVisibility(View.VISIBLE);
            } else {
                Glide.with(this).load(new CoverModel(mediaBean.getOutputPath())).centerCrop().placeholder(R.drawable.m4).into(coverView);
            }

            // The flag is cleared only when the event is posted for a new user, so for other users
            // it stays true and this check runs again on every save.
            if (mediaBean.getType() == 1 && PrefUtils.getBoolean("isVTMNew", true)) {
                if (App.getInstance().isNewUser()) {
                    EventBus.getDefault().post(new FirstVtmEvent());
                    PrefUtils.putBoolean("isVTMNew", false);
                }
            }
        } else if (state == 3) {
            // Failed: two specific error codes get their own title and message, any other code
            // takes ConvertManager's message, and the dialog cannot be cancelled, so the user must
            // choose to leave or send feedback, both of which finish.
            actionBar.setTitle(R.string.c_);
            actionBar.setHomeAsUpIndicator(R.drawable.p_);
            hideSpeedTip();
            String title = getString(R.string.c_);
            String message = null;
            switch (errorCode) {
                case 834050:
                    title = getString(R.string.c8);
                    message = getString(R.string.c9);
                    break;
                case 834053:
                    title = getString(R.string.c_);
                    message = getString(R.string.f3);
                    break;
                default:
                    message = ConvertManager.getInstance().getErrorMessage(errorCode);
                    break;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false);
            builder.setTitle(title);
            // A null or empty message leaves the dialog with a title and buttons only.
            if (!TextUtils.isEmpty(message)) {
                builder.setMessage(message);
            }
            builder.setPositiveButton(R.string.jw, (dialog, which) -> onLeaveConfirmed(dialog, which));
            builder.setNegativeButton(R.string.es, (dialog, which) -> onFeedbackChosen(dialog, which));
            builder.show();
        }
        // The rate prompt is offered after both saved and failed outcomes.
        if (state == 2 || state == 3) {
            RateHelper.show(this);
        }
    }

    /**
     * Opens a rename dialog for the output file; renameTask is held until onFailed or onRenamed
     * clears it.
     */
    private void showRenameDialog(BaseMediaBean mediaBean) {
        renameTask = new RenameTask(mediaBean.getOutputPath(), mediaBean, mediaBean.getType(), new RenameTask.Callback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailed() {
                renameTask = null;
                // The rename can complete after the page has started finishing, so no toast is
                // shown then.
                if (isFinishing()) {
                    return;
                }
                MessageUtils.showToast(R.string.lq);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onRenamed(String originPath, String targetPath, Object obj) {
                renameTask = null;
                if (isFinishing()) {
                    return;
                }
                if (FinishActivity.this.mediaBean != null) {
                    // This must run before setOutputPath, because it reads the old destination path

                    // to find the entry in the manager's selected set.
                    replaceSelectedPath(FinishActivity.this.mediaBean.getOutputPath(), targetPath);
                    FinishActivity.this.mediaBean.setOutputPath(targetPath);
                    FinishActivity.this.mediaBean.setOutputName(FileUtils.getBaseName(targetPath));
                }
                // The label shows the full file name with its extension, while the bean's output
                // name is stored as the base name only.
                nameText.setText(new File(targetPath).getName());
                EventBus.getDefault().post(new RenameSuccessEvent());
            }
        });
        renameTask.show(this);
    }

    private void noopResume() {
    }

    /**
     * Logs an action named from the entry plus the type, e.g. entry "Home" and type "SavedPage"
     * give "HomeSavedPage" with value "Share"; with no source tag nothing is logged.
     */
    private void trackEvent(String entry, String type, String value) {
        if (!TextUtils.isEmpty(entry)) {
            Analytics.logAction(entry + type, value);
        }
    }

    /**
     * Sets the file name and duration only; the saved branch of updateToolbar later overwrites the
     * info text with size and duration.
     */
    private void refreshInfo() {
        nameText.setText(new File(mediaBean.getOutputPath()).getName());
        if (mediaBean instanceof AudioCutterBean) {
            infoText.setText(ShareUtils.formatDuration(((AudioCutterBean) mediaBean).getOutputDuration()));
        } else {
            infoText.setText(ShareUtils.formatDuration(mediaBean.getOutputDuration()));
        }
    }

    /**
     * Lets the user set the output as a ringtone, then offers an undo action on a snackbar
     * anchored to the cover view.
     */
    private void setAs() {
        MediaUtils.showDefaultRingtoneDialog(this, mediaBean.getOutputPath(), new MediaUtils.RingtoneCallback() {
            @Override
            public void onRingtoneSet(int type, final Uri uri) {
                MessageUtils.showSnackbarWithAction(coverView, getString(R.string.n5), getString(R.string.lv),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Analytics.logEvent("ResultPage", "Undo");
                                // The path starts empty so that when resolving the URI throws, the
                                // finally block still runs and falls through to the error toast;
                                // undo runs only if the URI resolves to a valid path.
                                String path = "";
                                try {
                                    path = UriUtils.getPath(FinishActivity.this, uri);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    if (OutputPathUtils.isValidPath(path)) {
                                        MediaUtils.undoRingtone(FinishActivity.this, uri, type);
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
     * Setting the same value does nothing, so the repeated setState(1) calls from onTaskProgress
     * rebuild the toolbar and menu only once.
     */
    private void setState(byte state) {
        if (this.state != state) {
            this.state = state;
            updateToolbar(getSupportActionBar());
            invalidateOptionsMenu();
        }
    }

    /**
     * Shares through a specific app package only if it is installed; otherwise it shows a toast
     * with the app name formatted into the message.
     */
    private void shareTo(String pkName, String appName, String mediaPath, String shareType) {
        boolean installed = AppUtils.isInstalled(this, pkName);
        if (installed) {
            ShareUtils.shareToApp(this, null, pkName, ShareProvider.getUri(new File(mediaPath)),
                    shareType);
        } else {
            String name = getString(R.string.a, appName);
            MessageUtils.showToast(name);
        }
    }

    /**
     * Called from onStart; it returns early when the kmgJSgyY preference is true, when the layout
     * has no ad slot, or when the slot is already active.
     */
    private void showAd() {
        if (PrefUtils.getBoolean("kmgJSgyY", false)) {
            return;
        }

        if (adContainer == null) {
            return;
        }

        if (adShown) {
            return;
        }

        // The slot is marked active before any ad is available so that a load finishing later is
        // shown by adListener.
        adShown = true;
        // Prefers an already loaded ad cached by the manager, destroying the one this page held if
        // it differs.
        CardAd ad = CardAdManager.getInstance().getAd();
        if (ad != null && ad.isLoaded()) {
            if (cardAd != ad && cardAd != null) {
                cardAd.destroy();
            }
            cardAd = ad;
        }

        // An expired ad is destroyed and a fresh load requested; a loaded, unexpired ad is shown
        // at once without loading again.
        if (cardAd != null && cardAd.isLoaded()) {
            if (cardAd.isExpired()) {
                cardAd.destroy();
                cardAd = null;
            } else {
                showAdView(cardAd);
                return;
            }
        }
        CardAdManager.getInstance().load();
    }

    /**
     * Puts the ad's view in this page's slot and reports the display to CardAdManager.
     */
    private void showAdView(CardAd cardAd) {
        if (adContainer == null) {
            return;
        }

        View adView = cardAd.getAdView();
        if (adView == null) {
            return;
        }

        ViewGroup parent = (ViewGroup) adView.getParent();
        if (parent != null) {
            // When the view is already in this slot it is only made visible and reported, without
            // logging the Show event again.
            if (parent == adContainer) {
                adContainer.setVisibility(View.VISIBLE);
                if (adView.getVisibility() != View.VISIBLE) {
                    adView.setVisibility(View.VISIBLE);
                }
                CardAdManager.getInstance().onAdShown(cardAd);
                return;
            }
            // A view can belong to one parent at a time, so it is detached from any other
            // container before being added here.
            parent.removeView(adView);
        }

        adContainer.removeAllViews();
        adContainer.addView(adView, cardAd.getLayoutParams());
        adContainer.setVisibility(View.VISIBLE);
        Analytics.logEvent("Show", "SimpleCardAds");
        if (adView.getVisibility() != View.VISIBLE) {
            adView.setVisibility(View.VISIBLE);
        }
        CardAdManager.getInstance().onAdShown(cardAd);
    }

    /**
     * Back while queued or saving asks for confirmation; confirming cancels the task and closes
     * the page, while the negative button only dismisses.
     */
    private void confirmDelete() {
        new AlertDialog.Builder(this).setTitle(R.string.b9)
                .setMessage(R.string.b8)
                .setPositiveButton(R.string.ql, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isFinishing()) {
                            return;
                        }
                        ConvertManager.getInstance().cancel(mediaBean);
                        finish();
                    }
                })
                .setNegativeButton(R.string.j9, null).show();
    }

    /**
     * Same as the five-argument form with fromMain false, so back and home from this page do not
     * reopen MainActivity.
     */
    public static void start(Activity activity, BaseMediaBean mediaBean, boolean videoMode,
                             String reportSource) {
        start(activity, mediaBean, videoMode, reportSource, false);
    }

    /**
     * The bean travels as a Parcelable extra; onCreate finishes at once if it is missing.
     */
    public static void start(Activity activity, BaseMediaBean mediaBean, boolean videoMode,
                             String reportSource, boolean fromMain) {
        activity.startActivity(new Intent(activity, FinishActivity.class).putExtra(
                EXTRA_RESULT, mediaBean).putExtra(EXTRA_VIDEO_MODE, videoMode)
                .putExtra(EXTRA_REPORT_SOURCE, reportSource).putExtra(EXTRA_FROM_MAIN, fromMain));
    }

    /**
     * Adds the speed-tip flag under EXTRA_AUDIO_SOURCE on top of the extras that start sets.
     */
    public static void startWithSpeedTip(Activity activity, BaseMediaBean mediaBean,
                                         boolean videoMode, String reportSource, boolean fromMain,
                                         boolean showSpeedTip) {
        activity.startActivity(
                new Intent(
                        activity,
                        FinishActivity.class
                )
                        .putExtra(EXTRA_RESULT, mediaBean)
                        .putExtra(EXTRA_VIDEO_MODE, videoMode)
                        .putExtra(EXTRA_REPORT_SOURCE, reportSource)
                        .putExtra(EXTRA_AUDIO_SOURCE, showSpeedTip)
                        .putExtra(EXTRA_FROM_MAIN, fromMain));
    }

    /**
     * Opens the picker aimed at AudioCutterActivity, clearing any activities above an existing
     * picker, and passes the source tag on for reporting.
     */
    private void openTrimAudio() {
        Analytics.logAction("AudioSaved_ExploreMore", "Trim audio_SelectPage");
        EntranceTracker.getInstance().setEntrance("AudioSaved_ExploreMore");
        Intent intent = new Intent(this, PickerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("r6hXyxYb", AudioCutterActivity.class.getName());
        intent.putExtra("YilIilI", 3);
        intent.putExtra("Yhl96ilI0", 9);
        intent.putExtra("x3saYvD2", false);
        intent.putExtra(EXTRA_REPORT_SOURCE, sourceTag);
        startActivity(intent);
    }

    /**
     * The picked image comes back to onActivityResult under REQUEST_CODE_PICK_COVER_IMAGE.
     */
    private void pickCoverImage() {
        ContentPicker.pick(REQUEST_CODE_PICK_COVER_IMAGE, this, "image/*");
    }

    /**
     * Queues an AddCoverBean wrapping the current bean and the cropped image, then opens a new
     * result page on that task and closes this one; it is reached from onActivityResult when
     * unlocked, from onAdResult when the ad failed to load, and from onCoverReady.
     */
    private void applyCover() {
        if (adLoader != null) {
            boolean flag = adLoader.isUnlocked();
            if (flag) {
                findViewById(R.id.tf).setVisibility(View.GONE);
            }
        }
        // Without a cropped image only the unlock check above runs and no task is queued.
        if (coverPath != null) {
            AddCoverBean addCoverBean = new AddCoverBean(mediaBean, coverPath);
            ConvertManager.getInstance().addTask(addCoverBean);
            start(this, addCoverBean, false, sourceTag, false);
            finish();
        }
    }

    /**
     * Edits ConvertManager's selected-path set in place, swapping the old path for the new one
     * only if the old one was selected, so an unselected file stays unselected.
     */
    private void replaceSelectedPath(String originPath, String targetPath) {
        Set<String> set = ConvertManager.getInstance().getSelectedPaths();
        if (set.contains(originPath)) {
            set.remove(originPath);
            set.add(targetPath);
        }
    }

    /**
     * When the layout has no ad slot, no listener is registered and no load starts, and releaseAd
     * later returns early as well.
     */
    private void initAdContainer() {
        adContainer = (ViewGroup) findViewById(R.id.bb);
        if (adContainer == null) {
            return;
        }

        CardAdManager.getInstance().addListener(adListener);
        CardAdManager.getInstance().load();
    }

    /**
     * Waiting is checked before processing, and a task in neither state is saved only if
     * FileUtils.isValidFile accepts its output; e.g. a finished task whose output file is gone
     * opens as failed.
     */
    private void loadState() {
        videoMode = mediaBean.isVideo();
        if (ConvertManager.getInstance().isWaiting(mediaBean.getId())) {
            state = 0;
        } else if (ConvertManager.getInstance().isProcessing(mediaBean.getId())) {
            state = 1;
        } else {
            state = FileUtils.isValidFile(mediaBean.getOutputPath(), false) ? (byte) 2 : (byte) 3;
        }
    }

    /**
     * Empties the slot, destroys the owned ad and unregisters the listener; onDestroy calls it.
     */
    private void releaseAd() {
        if (adContainer == null) {
            return;
        }

        adContainer.removeAllViews();
        if (cardAd != null) {
            cardAd.destroy();
        }
        cardAd = null;
        CardAdManager.getInstance().removeListener(adListener);
    }

    /**
     * Nulls the handler and runnable after cancelling, so repeated calls from the saved, failed,
     * pause and destroy paths do nothing more.
     */
    private void hideSpeedTip() {
        if (speedTipView != null) {
            speedTipView.setVisibility(View.GONE);
        }
        if (handler != null) {
            if (speedTipRunnable != null) {
                handler.removeCallbacks(speedTipRunnable);
            }
            speedTipRunnable = null;
            handler = null;
        }
    }

    /**
     * Turns the link text into an underlined, coloured clickable span spanning the whole string.
     */
    private SpannableString createSpeedTipSpan(String title) {
        SpannableString ss = new SpannableString(title);
        ss.setSpan(new UnderlineSpan(), 0, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The fast-click filter stops a double tap from cancelling the task twice.
                if (ClickFilter.isFastClick()) {
                    return;
                }

                // The flag is set before the cancel so that the onTaskCancelled callback it
                // triggers recognises this cancel and re-queues the task.
                speedTipClicked = true;
                ConvertManager.getInstance().cancel(mediaBean);
                Analytics.logEvent("ResultPage", "SpeedTips_Change");
            }
        }, 0, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.e5)),
                0,
                ss.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        );
        return ss;
    }

    /**
     * Called from onStop; it hides the slot without destroying the ad, so showAd can show it again
     * on the next onStart, and it returns whether anything was hidden.
     */
    private boolean hideAd() {
        if (adContainer == null) return false;
        if (adShown) {
            adContainer.setVisibility(View.GONE);
            adShown = false;
            return true;
        }
        return false;
    }

    private void clearCount() {
        countText.setText(null);
    }

    /**
     * Wires the tip's close button and label, then schedules a single check 15 seconds later that
     * decides whether to show the tip.
     */
    private void initSpeedTip() {
        speedTipClicked = false;
        findViewById(R.id.ez).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (speedTipView != null) {
                    speedTipView.setVisibility(View.GONE);
                }
            }
        });

        speedTipView = findViewById(R.id.pc);
        ((TextView) findViewById(R.id.a0m))
                .setText(String.format("%s: ", getString(R.string.oh)));
        handler = new Handler(Looper.getMainLooper());

        speedTipRunnable = new Runnable() {
            @Override
            public void run() {
                // Clears any repeat of this runnable; it is only ever posted once per
                // initSpeedTip.
                handler.removeCallbacks(this);
                if (progressBar == null) {
                    return;
                }

                int progress = progressBar.getProgress();
                boolean isVideoMode
                        = getIntent().getBooleanExtra(EXTRA_VIDEO_MODE, false);

                // The tip needs the task still queued or saving under the show limit, under 20
                // percent progress, and the video flag from the intent; e.g. with the default
                // limit of 1 and a stored count of 0 it shows, the count becomes 1, and it never
                // shows again.
                if (shouldShowFormatTip() && progress < 20 && isVideoMode) {
                    Analytics.logEvent("ResultPage", "SpeedTips_Show");
                    TextView content = findViewById(R.id.content);

                    content.setText(SpanFormatter.format("%s%s",
                            getResources().getString(
                                    R.string.of
                            ),
                            createSpeedTipSpan(
                                    getResources().getString(
                                            R.string.og
                                    )
                            )
                    ));

                    // LinkMovementMethod is what lets the ClickableSpan receive taps, and the
                    // transparent highlight avoids a coloured flash when it is pressed.
                    content.setMovementMethod(new LinkMovementMethod());
                    content.setHighlightColor(Color.TRANSPARENT);

                    speedTipView.setVisibility(View.VISIBLE);
                    int count = PrefUtils.getInt(FORMAT_TIP_SHOW_COUNT_KEY, 0);
                    PrefUtils.putInt(FORMAT_TIP_SHOW_COUNT_KEY, count + 1);
                }
            }
        };

        handler.postDelayed(speedTipRunnable, 15000);
    }

    /**
     * Binds the views, choosing the video or audio set of saving and progress widgets by
     * videoMode, and wires the buttons that exist only in one mode.
     */
    private void initViews() {
        Toolbar toolbar = findViewById(R.id.a0u);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.p_);
        coverView = findViewById(R.id.icon);
        smoothCheckBox = findViewById(R.id.f4);
        savingView = findViewById(videoMode ? R.id.a58 : R.id.vr);
        progressBar = findViewById(videoMode ? R.id.a59 : R.id.vw);
        percentText = findViewById(videoMode ? R.id.a5a : R.id.vy);
        indeterminateView = findViewById(videoMode ? R.id.a5_ : R.id.vx);
        actionsView = findViewById(R.id.sz);
        processingView = findViewById(R.id.o6);
        resultView = findViewById(R.id.x2);

        findViewById(R.id.cz).setOnClickListener(this);
        findViewById(R.id.x0).setOnClickListener(this);
        findViewById(R.id.s8).setOnClickListener(this);

        tipView = findViewById(R.id.cl);
        if (videoMode) {
            coverView.setImageResource(R.drawable.lv);
            findViewById(R.id.f8).setVisibility(View.GONE);
            findViewById(R.id.ux).setVisibility(View.GONE);
            findViewById(R.id.fh).setOnClickListener(this);
            tipView.setVisibility(View.GONE);
            savingView.setVisibility(View.VISIBLE);
        } else {
            coverView.setImageResource(R.drawable.m4);
            findViewById(R.id.f8).setOnClickListener(this);
            findViewById(R.id.ux).setOnClickListener(this);
            findViewById(R.id.fh).setVisibility(View.GONE);
        }
        nameText = findViewById(R.id.rm);
        renameView = findViewById(R.id.li);
        infoText = findViewById(R.id.info);

        // Runs last, after every view updateToolbar touches has been bound.
        refreshInfo();
        updateToolbar(actionBar);
    }

    /**
     * Shows the tip only while queued or saving and while the stored count is below the configured
     * limit, which defaults to 1.
     */
    private boolean shouldShowFormatTip() {
        int showTimes = MaxCountConfig.getInstance().getInt("FormatTipShowTimes", 1);
        int count = PrefUtils.getInt(FORMAT_TIP_SHOW_COUNT_KEY, 0);
        return (state == 0 || state == 1) && count < showTimes;
    }

    /**
     * Result callback given to AdHelper; when the rewarded ad did not load, the cover is applied
     * anyway, and the click flag plays no part.
     */
    private void onAdResult(boolean hadLoaded, boolean hadClicked) {
        if (isFinishing()) {
            return;
        }

        if (!hadLoaded) {
            applyCover();
        }
    }

    /**
     * Run 500 ms after each resume through adCheckTask; it is skipped when finishing or when the
     * kmgJSgyY preference is true.
     */
    private void showAdInterstitial() {
        if (isFinishing() || PrefUtils.getBoolean("kmgJSgyY", false)) {
            return;
        }
        InterstitialManager.getInstance().show(this);
    }

    /**
     * Positive button of the failed dialog: closes the page.
     */
    private void onLeaveConfirmed(DialogInterface dialog, int which) {
        if (!isFinishing()) finish();
    }

    /**
     * Negative button of the failed dialog: opens feedback and closes this page.
     */
    private void onFeedbackChosen(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (!isFinishing()) {
            FeedBackActivity.start(this);
            finish();
        }
    }

    private void noopPause() {
    }

    /**
     * In video mode the count is written only while queued, because there it shares infoText with
     * the later file details; e.g. 1 pending uses the singular string kf and 3 pending use kg with
     * the number.
     */
    private void updateCount() {
        if (videoMode && state != 0) {
            return;
        }
        if (countText == null) {
            if (videoMode) {
                countText = infoText;
            } else {
                countText = findViewById(R.id.co);
            }
        }
        int pending = ConvertManager.getInstance().getPendingCount();

        // Zero or fewer pending tasks blanks the text instead of showing a count.
        if (pending <= 0) {
            clearCount();
        } else {
            countText.setText(getString(pending > 1 ? R.string.kg : R.string.kf, pending));
        }
    }

    @Override
    public void onTaskAdded(BaseMediaBean mediaBean) {
    }

    /**
     * A start of this task moves the page to saving; a start of another task only refreshes the
     * pending count.
     */
    @Override
    public void onTaskStarted(ConvertManager.TaskState task) {
        if (task.getId() == mediaBean.getId()) {
            setState((byte) 1);
        } else {
            updateCount();
        }
    }

    @Override
    public void onTaskFinished(ConvertManager.TaskState task, boolean success, int error) {
        // The error is stored before setState so the failed branch of updateToolbar reads the
        // right code.
        if (task.getId() == mediaBean.getId()) {
            errorCode = error;
            setState(success ? (byte) 2 : (byte) 3);
            if ((task.getType() == 1)
                    && getIntent().getBooleanExtra(EXTRA_AUDIO_SOURCE, false)) {
                Analytics.logAction("vtmSaved_Show", "");
            }
        }
    }

    /**
     * A successful cover event with a cropped image already chosen also triggers applyCover.
     */
    @Override
    public void onCoverReady(EventBusHelper.Result event) {
        if (!event.isSuccess()) {
            return;
        }

        if (coverPath != null) {
            applyCover();
        }
    }

    /**
     * EventBus subscriber on the main thread; the tip view is hidden when the player reports it
     * did not initialise.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMediaPlayerInit(MediaPlayerInitEvent mediaTypeUpdateInfo) {
        if (!mediaTypeUpdateInfo.isInitialized() && tipView != null) {
            tipView.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the saving progress for this task only, calling setState(1) first in case the
     * started callback was missed.
     */
    @Override
    public void onTaskProgress(ConvertManager.TaskState task) {
        if (task.getId() == mediaBean.getId()) {
            setState((byte) 1);
            // A total of zero or less gives no percentage, so the bar switches to indeterminate
            // and the text is cleared.
            boolean indeterminate = task.getTotal() <= 0;
            if (indeterminate) {
                progressBar.setIndeterminate(true);
                percentText.setText(null);
            } else {
                int percent = 0;
                if (task.getProgress() > 0) {
                    // e.g. progress 30 of 120 gives round(25.0) = 25; the result is clamped to
                    // 0..100 in case progress exceeds total.
                    percent = Math.round(task.getProgress() * 100f / task.getTotal());
                    if (percent < 0) {
                        percent = 0;
                    } else if (percent > 100) {
                        percent = 100;
                    }
                }

                progressBar.setIndeterminate(false);
                progressBar.setProgress(percent);
                percentText.setText(percent + "%");

                // Under 1 percent the number is replaced by the indeterminate view; e.g. progress
                // 1 of 300 rounds to 0 and still shows it.
                if (percent < 1) {
                    if (percentText.getVisibility() != View.GONE) {
                        percentText.setVisibility(View.GONE);
                    }
                    if (indeterminateView.getVisibility() != View.VISIBLE) {
                        indeterminateView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (percentText.getVisibility() != View.VISIBLE) {
                        percentText.setVisibility(View.VISIBLE);
                    }
                    if (indeterminateView.getVisibility() != View.GONE) {
                        indeterminateView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Two steps: the picked image is sent to the cropper, then the cropped file becomes coverPath
     * and either applies directly or after a rewarded ad.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PICK_COVER_IMAGE) {
            if (resultCode == RESULT_OK && data != null) {
                Uri contentUri = data.getData();
                if (contentUri != null) {
                    // The crop is forced to a 1:1 aspect, a 320 by 320 output and compression
                    // quality 80.
                    CropImage.activity(contentUri).setOutputCompressQuality(80).setAspectRatio(1, 1).setRequestedSize(320, 320).start(this);
                } else {
                    MessageUtils.showToast(R.string.k0);
                }
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            // With no crop result there is nothing to apply or report.
            if (result == null) {
                return;
            }

            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                if (resultUri != null) {
                    coverPath = resultUri.getPath();
                    // When AdHelper reports unlocked, the cover is applied at once; otherwise the
                    // rewarded ad is shown, and onAdResult decides what follows.
                    if (adLoader != null) {
                        boolean isClosed = adLoader.isUnlocked();
                        if (isClosed) {
                            applyCover();
                        } else {
                            adLoader.showRewardAd(11);
                        }
                    }
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Throwable error = result.getError();
                if (error != null) {
                    error.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While queued or saving, back goes through the delete confirmation instead of leaving.
        if (state == 0 || state == 1) {
            confirmDelete();
        } else {
            // Pages started with fromMain true reopen MainActivity before closing.
            if (getIntent().getBooleanExtra(EXTRA_FROM_MAIN, false)) {
                MainActivity.start(this, 0);
            }
            finish();
            Analytics.logEvent("ResultPage", "Back");
        }
    }

    /**
     * Dispatches every button on the page; clicks arriving while finishing are ignored.
     */
    @Override
    public void onClick(View v) {
        if (isFinishing()) {
            return;
        }

        String fileType;
        switch (v.getId()) {
            case R.id.f8:
                Analytics.logAction("AudioSaved_ExploreMore", "Contacts");
                OpenWithAds.showMp3CutterDialog(this, "ResultPage", "ringtone.maker.mp3.cutter.audio");
                Analytics.logEvent("ResultPage", "Contacts");
                break;
            // Asks for a permission first; once granted, the page hands off to MainActivity,
            // passing whether the task was still queued, and closes.
            case R.id.cz:
                if (permissionHelper == null) {
                    permissionHelper = new PermissionHelper();
                }

                permissionHelper.setCallback(new PermissionHelper.Callback() {
                    @Override
                    public void onGranted() {
                        MessageUtils.showToast(R.string.ci);
                        MainActivity.startWithExtras(FinishActivity.this, 1, (byte) 5,
                                false, state == 0);
                        finish();
                    }
                });
                permissionHelper.request(this);
                Analytics.logEvent("ResultPage", "Background");
                break;
            // Sends the saved output back into ConvertActivity as a new input, clearing the task
            // stack, and closes this page.
            case R.id.fh:
                startActivity(new Intent(this, ConvertActivity.class)
                        .putExtra(
                                "pWkNRbys",
                                Uri.fromFile(new File(mediaBean.getOutputPath())))
                        .putExtra("tduDNDCH", true)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
                trackEvent(sourceTag, "SavedPage", "ConvertToAudio");
                break;
            case R.id.li:
                showRenameDialog(mediaBean);
                trackEvent(sourceTag, "SavedPage", "Rename");
                break;
            // Tapping the name plays the file in video mode and renames it in audio mode.
            case R.id.rm:
                if (videoMode) {
                    VideoPlayerActivity.launch(this, mediaBean.getOutputPath());
                    Analytics.logAction("VideoPlayer", "VideoPlay_OpenWith_SavedPage");
                } else {
                    showRenameDialog(mediaBean);
                    trackEvent(sourceTag, "SavedPage", "Rename");
                }
                break;
            case R.id.s8:
                Analytics.logAction("AudioSaved_ExploreMore", "Open with");
                if (videoMode) {
                    ShareUtils.openWith(this, mediaBean.getOutputPath(), "video/*");
                    trackEvent(sourceTag, "SavedPage", "OpenWith");
                } else {
                    OpenWithAds.showOpenWithDialog(this, mediaBean.getOutputPath(), "audio/*", "ResultPage",
                            "video.player.videoplayer");
                }
                break;
            case R.id.ux:
                Analytics.logAction("AudioSaved_ExploreMore", "Set as");
                setAs();
                Analytics.logEvent("ResultPage", "SetAs");
                break;
            case R.id.x0:
                fileType = videoMode ? "video/*" : "audio/*";
                ShareUtils.share(this, mediaBean.getOutputPath(), fileType, sourceTag);
                trackEvent(sourceTag, "SavedPage", "Share");
                break;
            // Each of these four share buttons targets one fixed app package through shareTo with
            // the type chosen by videoMode.
            case R.id.x1:
                Analytics.logAction("AudioSaved_Shareto", "Gmail,com.google.android.gm");
                fileType = videoMode ? "video/*" : "audio/*";
                shareTo("com.google.android.gm", "Gmail", mediaBean.getOutputPath(), fileType);
                break;
            case R.id.x3:
                Analytics.logAction("AudioSaved_Shareto", "Messenger,com.facebook.orca");
                fileType = videoMode ? "video/*" : "audio/*";
                shareTo("com.facebook.orca", "Messenger", mediaBean.getOutputPath(), fileType);
                break;
            case R.id.x4:
                Analytics.logAction("AudioSaved_Shareto", "Telegram,org.telegram.messenger");
                fileType = videoMode ? "video/*" : "audio/*";
                shareTo("org.telegram.messenger", "Telegram", mediaBean.getOutputPath(), fileType);
                break;
            case R.id.x7:
                Analytics.logAction("AudioSaved_Shareto", "WhatsApp,com.whatsapp");
                fileType = videoMode ? "video/*" : "audio/*";
                shareTo("com.whatsapp", "WhatsApp", mediaBean.getOutputPath(), fileType);
                break;
            case R.id.a17:
                Analytics.logAction("AudioCutter_EditPage_Show", "AudioSaved_Page");
                Analytics.logAction("AudioSaved_ExploreMore", "Trim audio");
                openTrimAudio();
                break;

            case R.id.icon:
                if (videoMode) {
                    VideoPlayerActivity.launch(this, mediaBean.getOutputPath());
                    Analytics.logAction("VideoPlayer", "VideoPlay_OpenWith_SavedPage");
                } else {
                    ShareUtils.openWith(this, mediaBean.getOutputPath(), "audio/*");
                }
                Analytics.logEvent("ResultPage", "OpenWith/Thumb");
                break;
            // Starts the cover flow: pick, crop, optional rewarded ad, then applyCover.
            case R.id.bk:
                Analytics.logAction("AudioSaved_ExploreMore", "Add cover");
                pickCoverImage();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_);

        Analytics.logAction("AudioSaved_ExploreMore", "AudioSaved_Show");

        // The registration check avoids registering this instance twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        mediaBean = getIntent().getParcelableExtra(EXTRA_RESULT);
        // Without a bean the page closes before any view or listener is set up, so nothing else in
        // onCreate runs.
        if (mediaBean == null) {
            finish();
            return;
        }

        sourceTag = getIntent() != null ? getIntent().getStringExtra(EXTRA_REPORT_SOURCE) :
                "";

        // The order matters: loadState sets videoMode and state, initViews uses both, and the
        // ConvertManager listener is added only once the views exist for its callbacks.
        loadState();
        initViews();
        ConvertManager.getInstance().addListener(this);
        initAdContainer();
        initSpeedTip();

        // The pending count is shown at start only when this task is still queued.
        if (state == 0) {
            updateCount();
        }
        if (state == 2) {
            RateHelper.show(this);
        }

        if (!PrefUtils.getBoolean("kmgJSgyY", false)) {
            InterstitialManager.getInstance().preload();
        }

        // The rewarded-ad helper reports through onAdResult and is tagged with the ResultPage
        // placement.
        adLoader = new AdHelper(this, this::onAdResult, "ResultPage");
        adLoader.create();
        adLoader.setListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.c, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Stops task and ad callbacks first so none reach a destroyed page, then frees the ad
        // helper after super.onDestroy.
        ConvertManager.getInstance().removeListener(this);
        releaseAd();
        hideSpeedTip();
        EventBus.getDefault().unregister(this);
        if (adLoader != null) {
            adLoader.setListener(null);
        }
        super.onDestroy();
        if (adLoader != null) {
            adLoader.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow follows the same path as the back button, including the delete
        // confirmation while queued or saving.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.j8) {
            MainActivity.start(this, 0);
            finish();
            trackEvent(sourceTag, "SavedPage", "Return_Home");
        } else if (item.getItemId() == R.id.j9) {
            MainActivity.start(this, 1, (byte) 5);
            finish();
            trackEvent(sourceTag, "SavedPage", "Return_OutputFolder");
        }
        return true;
    }

    /**
     * Each pause cancels the pending interstitial check, and a pause that leads to finishing also
     * stops the speed tip.
     */
    @Override
    protected void onPause() {
        super.onPause();
        noopPause();

        // The pending delayed interstitial is cancelled on every pause. When leaving, one is shown
        // at once instead.
        App.getInstance().removeCallbacks(adCheckTask);
        if (isFinishing()) {
            if (!PrefUtils.getBoolean("kmgJSgyY", false)) {
                InterstitialManager.getInstance().show(this);
            }
            hideSpeedTip();
        }
        // Forwards the pause to the rewarded-ad helper, paired with resume in onResume.
        adLoader.pause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Home and output-folder items are hidden while queued or saving; setState invalidates the
        // menu so they return when the state changes.
        if (state == 0 || state == 1) {
            menu.removeItem(R.id.j8);
            menu.removeItem(R.id.j9);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards results to the helper that issued the request from the cz button.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A task deleted elsewhere closes this page on return.
        if (mediaBean != null
                && ConvertManager.getInstance().isDeleted(mediaBean.getId())) {
            finish();
            return;
        }

        noopResume();

        if (adCheckTask == null) {
            adCheckTask = () -> showAdInterstitial();
        }
        // Reposted on every resume, and onPause removes it, so the interstitial shows only after
        // the page stays resumed for 500 ms.
        App.getInstance().postDelayed(adCheckTask, 500);
        adLoader.resume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The card ad slot follows onStart and onStop: shown here and hidden in onStop.
        showAd();
    }

    @Override
    protected void onStop() {
        super.onStop();
        hideAd();
    }

    @Override
    public void onTaskCancelled(long taskId, String outputPath) {
        if (isFinishing()) {
            return;
        }
        // the speed tip cancelled the task: restart it in stream copy mode
        if (mediaBean != null && speedTipClicked) {
            speedTipView.setVisibility(View.GONE);
            speedTipClicked = false;
            // The speed tip only runs on ConvertBean tasks; the bean is switched to the copy
            // encoder with bitrate index 3 and an extension taken from CodecTable.OPTIONS at its
            // format index before it is queued again.
            ConvertBean convertBean = (ConvertBean) mediaBean;
            convertBean.setEncoder("copy");
            convertBean.setBitrateIndex(3);
            convertBean.setExtension(
                    CodecTable.OPTIONS[convertBean.getFormatIndex()]
            );
            ConvertManager.getInstance().addTask(convertBean);

            // loadState writes state directly without refreshing the UI, so updateToolbar is
            // called explicitly afterwards rather than through setState.
            progressBar.setProgress(0);
            refreshInfo();
            loadState();
            updateToolbar(getSupportActionBar());
        }
    }
}
