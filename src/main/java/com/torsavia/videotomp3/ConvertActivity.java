/*
 * Collects conversion settings for one media file (output format, bitrate, file name, cut range,
 * volume, fade, cover art and tags) and then either queues a conversion or hands the edited bean
 * back to the caller. onCreate calls readIntentArgs to fill the inherited mediaBean and codecName
 * from saved state or the intent, then initViews binds the views and spinners. If the duration is
 * known, initViews shows the player at once; otherwise onMediaInfoLoaded parses the probe map,
 * sets the duration, picks default format and bitrate, restores remembered choices and shows the
 * player. The two untouched flags keep the spinner listeners from reacting to selections made by
 * code, and copyChosen, codecName, bitrateText and selectedFormatIndex are shared by the listeners
 * and the convert click. The cut panel saves the bean's range when it opens, and cutCancelled puts
 * that range back.
 */
package com.torsavia.videotomp3;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputLayout;
import com.torsavia.videotomp3.application.App;
import com.torsavia.videotomp3.application.AppActivity;
import com.torsavia.videotomp3.bean.ConvertBean;
import com.torsavia.videotomp3.picker.PickerActivity;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import mp3videoconverter.videotomp3.videotomp3converter.R;
import unnamed.AdjustPanel;
import unnamed.AdHelper;
import unnamed.Analytics;
import unnamed.CodecTable;
import unnamed.ContentPicker;
import unnamed.CutFragment;
import unnamed.DensityUtil;
import unnamed.ErrorDialog;
import unnamed.EventReporter;
import unnamed.FileUtils;
import unnamed.MediaConverter;
import unnamed.MediaUtils;
import unnamed.MenuAnimator;
import unnamed.MessageUtils;
import unnamed.UriUtils;
import unnamed.PlayerFragment;
import unnamed.PlayerStateListener;
import unnamed.PrefUtils;
import unnamed.QualityDialog;
import unnamed.ScrollUtils;
import unnamed.SizeUtils;
import unnamed.TagEditDialog;

/**
 * Acts as its own click, text, touch, cut-fragment and player listener, so every callback reads
 * and writes the same fields and the inherited mediaBean.
 */
public class ConvertActivity extends BaseEditActivity<ConvertBean> implements View.OnClickListener, TextWatcher, CutFragment.Listener, PlayerStateListener, PlayerFragment.Callback, View.OnTouchListener
{
    private TextInputLayout nameLayout;
    private EditText nameInput;
    private LinearLayout optionsPanel;
    private LinearLayout formatPanel;
    private LinearLayout bitratePanel;
    private FrameLayout cutContainer;
    private View bannerView;
    private ImageView cutIcon;
    private ImageView qualityIcon;
    private ImageView volumeIcon;
    private ImageView fadeIcon;
    private ImageView lockBadgeA;
    private ImageView lockBadgeB;
    private View volumeButton;
    private View fadeButton;
    private View qualityButton;
    private View coverButton;
    private View cutButton;
    private View tagButton;
    private ImageView coverImage;
    private TextView qualityLabel;
    private TextView coverLabel;
    private TextView volumeLabel;
    private TextView volumePercent;
    private TextView fadeLabel;
    private TextView cutLabel;
    private Spinner formatSpinner;
    private Spinner bitrateSpinner;
    private CheckBox rememberCheckBox;
    private FrameLayout convertButton;
    private LottieAnimationView onboardingAnimation;
    /**
     * Created in onCreate only after initViews has run. It decides whether the cover (action 4)
     * and fade (action 2) features are unlocked, and onDestroy releases it.
     */
    private AdHelper pageController;
    private PlayerFragment playerFragment;
    private CutFragment cutFragment;
    /**
     * The cut values below are read from the probe map and passed to CutFragment.newInstance. Each
     * is 0 when the map is missing or a value fails to parse.
     */
    private int cutStartMs;
    private int cutEndMs;
    private int cutFadeMs;
    /**
     * Copy of the bean's start and end taken each time the cut panel opens; cutCancelled writes
     * these back to the bean, the player and the cut fragment.
     */
    private int cutStartSec;
    private int cutEndSec;
    /**
     * When set from the intent, the convert click returns the bean with setResult and finishes
     * instead of queuing a task.
     */
    private boolean fromIntentEdit;
    /**
     * True only when the intent flag is set and the page was not opened externally. It drives the
     * flow analytics and the bean's standalone flag.
     */
    private boolean fromUserFlow = false;
    /**
     * Source audio codec, taken from the probe map or restored from the saved-state bundle.
     * Matching it against CodecTable.CODECS decides whether the bitrate list offers a copy entry.
     */
    private String codecName;
    /**
     * Source bitrate as text. SizeUtils.parseInt turns it into a number, with -1 when it cannot be
     * parsed.
     */
    private String bitrateText;
    /**
     * Format index last applied. The format listener returns early when the same index is selected
     * again, so the bitrate list is not rebuilt.
     */
    private int selectedFormatIndex;
    private boolean isAacFormat;
    private boolean isSupportedCodec;
    /**
     * Built once by getCopyBitrateItems and reused while non-empty, so the copy label keeps the
     * bitrate text that existed when it was first built.
     */
    private String[] copyFormatItems;
    // true until the user has touched the spinner, so programmatic selections are ignored
    private boolean formatUntouched = true;
    /**
     * Same rule as formatUntouched, for the bitrate spinner; onTouch clears it.
     */
    private boolean bitrateUntouched = true;
    /**
     * Whether the bitrate spinner currently shows a copy entry. When true the adjustment controls
     * are dimmed and their clicks show a toast instead.
     */
    private boolean copyChosen;
    /**
     * Set after the user picks a copy entry, and consumed once by the format listener so the
     * rebuilt list selects copy at position 0.
     */
    private boolean copyJustSelected;
    /**
     * Action waiting for an unlock: 2 for fade, 4 for cover. onUnlockResult reads it to resume the
     * right action.
     */
    private int pendingAction = 0;
    /**
     * Runs for programmatic selections and adapter swaps as well as user picks, so the copy check
     * comes before the untouched guard.
     */
    private final AdapterView.OnItemSelectedListener bitrateSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
            // Any item whose label contains "copy" counts as copy mode; dimming is toggled only
            // when the state flips.
            final Object selectedItem = ConvertActivity.this.bitrateSpinner.getSelectedItem();
            final boolean b = selectedItem != null && selectedItem.toString().contains("copy");
            if (b != ConvertActivity.this.copyChosen) {
                ConvertActivity.this.copyChosen = b;
                ConvertActivity.this.setControlsDimmed(ConvertActivity.this.copyChosen);
            }
            // Before the user touches the spinner, nothing further is recorded.
            if (ConvertActivity.this.bitrateUntouched) {
                return;
            }
            // Marks that the user changed the bitrate this session, so a later format change keeps
            // the same bitrate label. saveRememberedFormat, onBackClicked and onDestroy clear it.
            if (!PrefUtils.getBoolean("dpeP9N62L", false)) {
                PrefUtils.putBoolean("dpeP9N62L", true);
            }
            // Once true it stays set until the format listener consumes it; picking a non-copy
            // item afterwards does not clear it.
            if (!ConvertActivity.this.copyJustSelected) {
                ConvertActivity.this.copyJustSelected = b;
            }
        }

        @Override
        public void onNothingSelected(final AdapterView<?> adapterView) {
        }
    };
    /**
     * Rebuilds the bitrate list for a newly chosen format and picks a position in it. The choice
     * depends on the source codec, the source bitrate, edit mode and what the user chose before.
     */
    private final AdapterView.OnItemSelectedListener formatSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(final AdapterView<?> parent, final View view, final int qIndex, final long id) {
            // Ignores the selections made in initViews and onMediaInfoLoaded until the user has
            // touched this spinner.
            if (ConvertActivity.this.formatUntouched) {
                return;
            }
            // The position is used directly as an index into CODECS, so the format adapter must
            // list formats in the same order.
            final String postCodec = CodecTable.CODECS[qIndex];
            if (qIndex == ConvertActivity.this.selectedFormatIndex) {
                return;
            }
            ConvertActivity.this.setCoverButtonVisible(qIndex == 0);
            ConvertActivity.this.selectedFormatIndex = qIndex;
            // Position 3 of the plain BITRATES list is the default when no other rule applies.
            int n = 3;
            String[] array = CodecTable.BITRATES;
            // A copy list, with copy selected at 0, is offered only when the target codec equals
            // the source codec and the source codec is one of CODECS.
            boolean b = postCodec.equals(ConvertActivity.this.codecName);
            if (ConvertActivity.this.isSupportedCodec && b) {
                array = ConvertActivity.this.getCopyBitrateItems();
                n = 0;
            }
            // A source bitrate of 320000 or more with a different target, or an input extension
            // MediaUtils does not know, makes the bean choose the index through
            // getBitrateIndexFor; for example 320000 goes to getBitrateIndexFor(320000).
            final int a = SizeUtils.parseInt(ConvertActivity.this.bitrateText, -1);
            if (!b && a >= 320000 || !MediaUtils.isKnownFormat(FileUtils.getExtension(ConvertActivity.this.mediaBean.getInputPath()))) {
                n = ConvertActivity.this.mediaBean.getBitrateIndexFor(a);
            }
            // In edit mode the bean's stored index wins. Copy is offered only for an aac target
            // from an aac source, and the index moves up one past the copy entry; for example a
            // stored 2 becomes position 3.
            if (ConvertActivity.this.fromIntentEdit) {
                n = ConvertActivity.this.mediaBean.getBitrateIndex();
                b = "aac".equals(postCodec) && ConvertActivity.this.isAacFormat;
                if (b) {
                    array = ConvertActivity.this.getCopyBitrateItems();
                    ++n;
                }
            }
            // After a user bitrate change the same label is looked up case-insensitively in the
            // new list, and index 0 is used when it is absent. If copy was just picked and is
            // available, copy is selected and the flag is consumed.
            if (PrefUtils.getBoolean("dpeP9N62L", false)) {
                if (!b || !ConvertActivity.this.copyJustSelected) {
                    n = ConvertActivity.this.indexOfIgnoreCase(array, ConvertActivity.this.bitrateSpinner.getSelectedItem());
                }
                else {
                    n = 0;
                    ConvertActivity.this.copyJustSelected = false;
                }
            }
            // A new adapter resets the spinner's selection, so setSelection must follow it.
            ConvertActivity.this.bitrateSpinner.setAdapter(new ArrayAdapter(ConvertActivity.this, android.R.layout.simple_spinner_dropdown_item, array));
            ConvertActivity.this.bitrateSpinner.setSelection(n);
            // 0 and 4 are VISIBLE and INVISIBLE; INVISIBLE keeps the button's layout space.
            ConvertActivity.this.coverButton.setVisibility("mp3".equals(postCodec) ? 0 : 4);
        }

        @Override
        public void onNothingSelected(final AdapterView<?> adapterView) {
        }
    };
    /**
     * False while a cut panel session is open, set true by cutCancelled. Its negation is passed to
     * the player's updateRange calls.
     */
    boolean cutRestored = false;

    /**
     * Returns false and shows the error when BaseEditActivity.getNameError reports one for the
     * current text; the convert click then stops. It also clears any color filter on the field
     * background so the error styling is not tinted.
     */
    private boolean validateName(TextInputLayout textInputLayout, EditText editText) {
        final CharSequence error = BaseEditActivity.getNameError(this, editText.getText());
        if (error != null) {
            textInputLayout.setErrorEnabled(true);
            final View editText2 = textInputLayout.getEditText();
            textInputLayout.setError(error);
            if (editText2 != null && editText2.getBackground() != null) {
                editText2.getBackground().clearColorFilter();
            }
            return false;
        }
        return true;
    }

    /**
     * Visibility 8 is GONE and 0 is VISIBLE. Cut mode swaps the whole settings form for the cut
     * container; the player switches to mode 1 and shows its range overlay only while paused, and
     * the form mode hides that overlay.
     */
    private void setCutMode(final boolean b) {
        if (b) {
            this.nameLayout.setVisibility(8);
            this.formatPanel.setVisibility(8);
            this.bitratePanel.setVisibility(8);
            this.optionsPanel.setVisibility(8);
            this.convertButton.setVisibility(8);
            this.cutContainer.setVisibility(0);
            if (this.playerFragment != null) {
                this.playerFragment.setMode(1);
                this.playerFragment.setRangeVisible(!this.playerFragment.isPlaying());
            }
        }
        else {
            this.nameLayout.setVisibility(0);
            this.formatPanel.setVisibility(0);
            this.bitratePanel.setVisibility(0);
            this.optionsPanel.setVisibility(0);
            this.convertButton.setVisibility(0);
            this.cutContainer.setVisibility(8);
            if (this.playerFragment != null) {
                this.playerFragment.setMode(0);
                this.playerFragment.setRangeVisible(false);
            }
        }
    }

    /**
     * Must run after the convert click has filled the bean's encoder, bitrate index, extension and
     * name, since the bean is queued as is. The quality event combines the sample rate with the
     * label at the bean's sample-rate index.
     */
    private void startConvertTask() {
        com.torsavia.videotomp3.service.TaskManager.getInstance().addTask(this.mediaBean);
        this.logFormatSelection();
        final boolean booleanExtra = this.getIntent().getBooleanExtra("1gjNLro", false);
        this.openResultPage(this.mediaBean, this.isSupportedCodec, "", booleanExtra, this.isDirectEntry());
        Analytics.event("Quality", String.format(Locale.US, "%dHz, %s", MediaConverter.getSampleRate(this.mediaBean), CodecTable.QUALITY_LABELS[this.mediaBean.getSampleRateIndex()]));
        final String encoder = this.mediaBean.getEncoder();
        // Vorbis is reported as ogg; every other encoder name is reported unchanged.
        Analytics.event("VTMFormat", "vorbis".equals(encoder) ? "ogg" : encoder);
    }

    /**
     * Disabling also calls cutCancelled, so an open cut panel closes and the saved range is put
     * back.
     */
    private void setCutEnabled(final boolean b) {
        if (b) {
            this.cutLabel.setAlpha(1.0f);
            this.cutIcon.setAlpha(1.0f);
            this.cutButton.setEnabled(true);
        }
        else {
            this.cutLabel.setAlpha(0.21f);
            this.cutIcon.setAlpha(0.21f);
            this.cutButton.setEnabled(false);
            this.cutCancelled();
        }
    }

    /**
     * Case-insensitive search that returns the first match. It returns 0 for a null list, a null
     * item or no match, so a label missing from the new list falls back to its first entry; for
     * example "COPY" finds "copy" at 0.
     */
    private int indexOfIgnoreCase(final String[] array, final Object o) {
        int n = 0;
        if (array != null && o != null) {
            final String lowerCase = o.toString().toLowerCase();
            for (int i = 0; i < array.length; ++i) {
                if (array[i].toLowerCase().equals(lowerCase)) {
                    return i;
                }
            }
            return n;
        }
        return 0;
    }

    /**
     * Returns the first position whose entry equals the text exactly, or -1 for empty text or no
     * match.
     */
    private int codecIndex(final String s) {
        if (TextUtils.isEmpty(s)) {
            return -1;
        }
        int index = -1;
        for (int i = 0; i < CodecTable.CODECS.length; ++i) {
            if (s.equals(CodecTable.CODECS[i])) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Builds a list one longer than BITRATES with the copy label first. The label is "copy
     * (<formatted bitrate>)" when bitrateText is non-empty and not "0", and plain "copy"
     * otherwise. The result is cached in copyFormatItems.
     */
    private String[] getCopyBitrateItems() {
        if (this.copyFormatItems != null && this.copyFormatItems.length > 0) {
            return this.copyFormatItems;
        }
        final String[] j = CodecTable.BITRATES;
        final String[] copyFormatItems = new String[j.length + 1];
        String s = "copy";
        if (!TextUtils.isEmpty(this.bitrateText) && !"0".equals(this.bitrateText)) {
            final StringBuilder sb = new StringBuilder();
            sb.append("copy (");
            sb.append(MediaUtils.formatBitrate(this.bitrateText));
            sb.append(")");
            s = sb.toString();
        }
        copyFormatItems[0] = s;
        System.arraycopy(j, 0, copyFormatItems, 1, j.length);
        return this.copyFormatItems = copyFormatItems;
    }

    /**
     * Maps a spinner position back to a BITRATES index. When the shown list starts with "copy" it
     * is the copy list, so one is subtracted. "copy" at position 0 gives -1.
     */
    private int selectedBitrateIndex() {
        // For example, position 2 in a copy list maps to BITRATES index 1.
        final int selectedItemPosition = this.bitrateSpinner.getSelectedItemPosition();
        final Object firstItem = this.bitrateSpinner.getItemAtPosition(0);
        final boolean copyListShown = firstItem != null && firstItem.toString().contains("copy");
        if (copyListShown) {
            return selectedItemPosition - 1;
        }
        return selectedItemPosition;
    }

    /**
     * Returns a copy of FORMAT_NAMES with " (Default)" appended at n, so the shared table itself
     * is never changed; n must be a valid index.
     */
    private String[] labelDefaultOption(final int n) {
        final String[] array = new String[CodecTable.FORMAT_NAMES.length];
        System.arraycopy(CodecTable.FORMAT_NAMES, 0, array, 0, CodecTable.FORMAT_NAMES.length);
        array[n] = array[n] + " (Default)";
        return array;
    }

    private int formatPosition() {
        return this.formatSpinner.getSelectedItemPosition();
    }

    /**
     * The animation view is null unless showOnboardingAnimation passed its new-user checks.
     */
    private void hideOnboardingAnimation() {
        if (this.onboardingAnimation != null) {
            this.onboardingAnimation.cancelAnimation();
            this.onboardingAnimation.setVisibility(8);
        }
    }

    /**
     * Looks for the bean first in the saved-state bundle, then in the edit intent, then builds a
     * new bean from the URI extra. The codec comes back from the key written by
     * onSaveInstanceState.
     */
    private void readIntentArgs(final Bundle bundle) {
        if (bundle != null) {
            this.mediaBean = bundle.getParcelable("NRbpWkys");
            if (this.mediaBean != null) {
                // Assigns codecName and tests it for aac in one expression.
                this.isAacFormat = "aac".equalsIgnoreCase(this.codecName = bundle.getString("Zyi9BRZD"));
                this.isSupportedCodec = this.isKnownCodec(this.codecName);
            }
        }
        this.fromUserFlow = (this.getIntent().getBooleanExtra("dbtB0uim4", false) && !this.openedExternally);
        this.fromIntentEdit = this.getIntent().getBooleanExtra("db3tuuim", false);
        // Intent data is read only when no saved bean exists, so a recreated activity keeps its
        // restored bean.
        if (this.mediaBean == null) {
            if (this.fromIntentEdit) {
                this.mediaBean = this.getIntent().getParcelableExtra("uuimdb3t");
                if (this.mediaBean != null) {
                    // In edit mode the codec and bitrate come from the info string passed with the
                    // intent.
                    final Map<String, String> y = MediaConverter.parseInfoMap(this.getIntent().getStringExtra("2dbpsxys"));
                    this.codecName = ((y != null) ? y.get("wszr2sAQ") : null);
                    this.bitrateText = MediaUtils.extractLink(y);
                    this.isAacFormat = "aac".equalsIgnoreCase(this.codecName);
                }
            }
            // Fallback for a fresh launch: a new bean whose input path is resolved from the URI
            // extra.
            if (this.mediaBean == null) {
                this.mediaBean = new ConvertBean();
                this.mediaBean.setInputPath(UriUtils.getPath(this, (Uri) this.getIntent().getParcelableExtra("pWkNRbys"), false));
            }
        }
        // In edit mode the page title text is replaced.
        if (this.fromIntentEdit) {
            ((TextView) this.findViewById(R.id.fg)).setText(R.string.jw);
        }
    }

    /**
     * Each call creates a new player for the bean's input path and replaces whatever fragment is
     * in the player container.
     */
    private void showPlayerFragment() {
        this.playerFragment = PlayerFragment.newInstance(this.mediaBean.getInputPath(), this.mediaBean);
        AppActivity.replaceFragment(R.id.a56, this.getSupportFragmentManager(), this.playerFragment, false);
    }

    /**
     * Only hides the badges, when the user is pro or every feature is unlocked. It is called from
     * onCreate after pageController exists and when the pro state turns on.
     */
    private void hideLockBadges() {
        if (this.isPro || this.pageController.isAllUnlocked()) {
            if (this.lockBadgeA != null) {
                this.lockBadgeA.setVisibility(8);
            }
            if (this.lockBadgeB != null) {
                this.lockBadgeB.setVisibility(8);
            }
        }
    }

    /**
     * Requires a non-null mediaBean, so onCreate calls it only after readIntentArgs succeeds;
     * pageController does not exist yet while it runs. The spinner listeners are attached before
     * the programmatic selections, and formatUntouched keeps those selections from triggering the
     * format listener.
     */
    private void initViews() {
        this.formatSpinner = (Spinner) this.findViewById(R.id.iz);
        this.bitrateSpinner = (Spinner) this.findViewById(R.id.d7);
        this.nameLayout = (TextInputLayout) this.findViewById(R.id.a03);
        this.nameInput = (EditText) this.findViewById(R.id.i7);
        this.optionsPanel = (LinearLayout) this.findViewById(R.id.ph);
        this.formatPanel = (LinearLayout) this.findViewById(R.id.oa);
        this.bitratePanel = (LinearLayout) this.findViewById(R.id.ob);
        this.cutContainer = (FrameLayout) this.findViewById(R.id.a50);
        this.bannerView = this.findViewById(R.id.ub);
        // The hint banner is shown or hidden by ScrollUtils. The first tap on the format spinner
        // records it as shown and hides it.
        this.bannerView.setVisibility(ScrollUtils.shouldShowHint(this) ? 0 : 8);
        this.cutButton = this.findViewById(R.id.mt);
        this.tagButton = this.findViewById(R.id.mz);
        this.qualityButton = this.findViewById(R.id.n3);
        this.volumeButton = this.findViewById(R.id.n8);
        this.fadeButton = this.findViewById(R.id.my);
        this.coverButton = this.findViewById(R.id.ms);
        this.rememberCheckBox = (CheckBox) this.findViewById(R.id.e7);
        this.cutIcon = (ImageView) this.findViewById(R.id.m2);
        this.qualityIcon = (ImageView) this.findViewById(R.id.m5);
        this.volumeIcon = (ImageView) this.findViewById(R.id.m6);
        this.fadeIcon = (ImageView) this.findViewById(R.id.m3);
        this.lockBadgeA = (ImageView) this.findViewById(R.id.m4);
        this.coverImage = (ImageView) this.findViewById(R.id.m0);
        this.lockBadgeB = (ImageView) this.findViewById(R.id.m1);
        this.qualityLabel = (TextView) this.findViewById(R.id.tj);
        this.cutLabel = (TextView) this.findViewById(R.id.fw);
        this.volumeLabel = (TextView) this.findViewById(R.id.a5q);
        this.fadeLabel = (TextView) this.findViewById(R.id.hk);
        this.coverLabel = (TextView) this.findViewById(R.id.fm);
        this.volumePercent = (TextView) this.findViewById(R.id.a3y);
        SizeUtils.setIcon(this.cutIcon, R.drawable.oa, R.drawable.cs);
        SizeUtils.setIcon((ImageView) this.findViewById(R.id.l6), R.drawable.oc, R.drawable.cs);
        SizeUtils.setIcon(this.qualityIcon, R.drawable.oe, R.drawable.cs);
        SizeUtils.setIcon(this.volumeIcon, R.drawable.of, R.drawable.cs);
        SizeUtils.setIcon(this.fadeIcon, R.drawable.od, R.drawable.cs);
        SizeUtils.setIcon(this.coverImage, R.drawable.o_, R.drawable.cs);
        SizeUtils.setIcon(this.lockBadgeA, R.drawable.ms, R.drawable.l9);
        SizeUtils.setIcon(this.lockBadgeB, R.drawable.ms, R.drawable.l9);
        // A volume of 1.5 is shown as "150%"; a volume of 0 or below leaves the label's default
        // text.
        if (this.mediaBean.getVolume() > 0.0f) {
            final int n = (int) (this.mediaBean.getVolume() * 100.0f);
            this.volumePercent.setText(String.format(Locale.US, "%d%%", n));
        }
        this.cutButton.setOnClickListener(this);
        this.tagButton.setOnClickListener(this);
        this.qualityButton.setOnClickListener(this);
        this.volumeButton.setOnClickListener(this);
        this.fadeButton.setOnClickListener(this);
        this.coverButton.setOnClickListener(this);
        // Restores a cover set earlier; an empty path is ignored.
        this.loadCoverImage(this.mediaBean.getCoverPath());
        this.findViewById(R.id.cx).setOnClickListener(this);
        (this.convertButton = (FrameLayout) this.findViewById(R.id.fd)).setOnClickListener(this);
        final String[] items = CodecTable.FORMAT_NAMES;
        this.formatSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, items));
        this.bitrateSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, CodecTable.BITRATES));
        this.formatSpinner.setOnItemSelectedListener(this.formatSelectedListener);
        this.formatSpinner.setOnTouchListener(this);
        this.bitrateSpinner.setOnTouchListener(this);
        this.bitrateSpinner.setOnItemSelectedListener(this.bitrateSelectedListener);
        if (this.mediaBean != null) {
            // The default output name is the title, or the base name of the output or input path,
            // followed by an underscore and the ddMMyyyy digits of the current day.
            final String format = new SimpleDateFormat("ddMMyyyy").format(new Date());
            if (this.mediaBean.getTitle() != null) {
                this.nameInput.setText(String.format(Locale.US, "%s_%s", this.mediaBean.getTitle(), format));
            }
            else {
                final String s = this.mediaBean.getOutputName() != null ? this.mediaBean.getOutputName() : this.mediaBean.getInputPath();
                this.nameInput.setText(String.format(Locale.US, "%s_%s", FileUtils.getBaseName(s), format));
            }
            // The spinner lists the same formats as the bean's format index.
            final int i = this.mediaBean.getFormatIndex();
            final int bitrateIndex = this.mediaBean.getBitrateIndex();
            // CODECS is indexed with the bean's format index, which must be in range.
            final boolean equalsIgnoreCase = "aac".equalsIgnoreCase(CodecTable.CODECS[i]);
            int n2 = bitrateIndex;
            // Only an edit of an aac source with aac as the target shows the copy list, so the
            // stored index moves up one past the copy entry.
            if (this.fromIntentEdit && equalsIgnoreCase && this.isAacFormat) {
                this.bitrateSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, this.getCopyBitrateItems()));
                n2 = bitrateIndex + 1;
            }
            this.formatSpinner.setSelection(i);
            this.bitrateSpinner.setSelection(n2);
        }
        this.nameInput.addTextChangedListener(this);
        // Gives the player area a 16:9 shape from the screen width; for example a width of 1080
        // gives round(607.5) = 608.
        this.findViewById(R.id.a5g).getLayoutParams().height = Math.round(DensityUtil.getScreenWidth(this) * 9 / 16.0f);
        final String stringExtra = this.getIntent().getStringExtra("2dbpsxys");
        // When the duration is unknown, the info string passed with the intent is used if present;
        // otherwise loadMediaInfo is asked for it. onMediaInfoLoaded creates the player at its
        // end.
        if (this.mediaBean.getDuration() <= 0L) {
            if (stringExtra == null) {
                this.loadMediaInfo(false);
            }
            else {
                this.onMediaInfoLoaded(stringExtra);
            }
        }
        else {
            // When the duration is already known, the player is shown at once and the cut values
            // are read from the passed info string.
            this.showPlayerFragment();
            if (stringExtra != null) {
                final Map<String, String> y = MediaConverter.parseInfoMap(stringExtra);
                this.cutStartMs = ((y != null) ? SizeUtils.parseInt(y.get("IuHg0EbB"), 0) : 0);
                this.cutEndMs = ((y != null) ? SizeUtils.parseInt(y.get("WX6V1ecJ"), 0) : 0);
                this.cutFadeMs = ((y != null) ? SizeUtils.parseInt(y.get("1ecJWX6V"), 0) : 0);
                // The end is clamped to the file length; for example start 10000, output length
                // 30000 and duration 35000 give end 35000.
                this.mediaBean.setEndTime((int) Math.min(this.mediaBean.getStartTime() + this.mediaBean.getOutputDuration(), this.mediaBean.getDuration()));
            }
        }
        this.showOnboardingAnimation();
    }

    /**
     * True only when neither entry extra is set and the page was not opened externally; it decides
     * the result-page flag and an analytics event.
     */
    private boolean isDirectEntry() {
        final Intent intent = this.getIntent();
        return !intent.getBooleanExtra("tduDNDCH", false) && !intent.getBooleanExtra("1gjNLro", false) && !this.openedExternally;
    }

    /**
     * Exact, case-sensitive membership test in CODECS; empty or null text is never known.
     */
    private boolean isKnownCodec(final String s) {
        return !TextUtils.isEmpty(s) && Arrays.asList(CodecTable.CODECS).contains(s);
    }

    /**
     * Closing the error dialog leaves the page through the same back handling as the back button.
     */
    private void onErrorDialogClosed(final View view) {
        this.hideOnboardingAnimation();
        this.onBackClicked();
    }

    /**
     * Ignored once finishing. When the first flag is false, the pending action resumes: 2 opens
     * the fade panel, and any other value opens the cover picker.
     */
    private void onUnlockResult(final boolean b, final boolean b2) {
        if (this.isFinishing()) {
            return;
        }
        if (!b) {
            if (this.pendingAction == 2) {
                this.showFadeOverlay();
            }
            else {
                this.pickCoverImage();
            }
        }
    }

    /**
     * Runs on every convert click before name validation, so the choice is stored even if the name
     * is rejected. With the box unchecked both positions are stored as -1. The copy-list flag is 1
     * when the chosen format matches the source codec, which means the stored bitrate position
     * counts the copy entry; it is 0 otherwise and -1 when nothing is remembered.
     */
    private void saveRememberedFormat() {
        PrefUtils.putBoolean("dpeP9N62L", false);
        int selectedItemPosition;
        int selectedItemPosition2;
        if (this.rememberCheckBox.isChecked()) {
            selectedItemPosition = this.formatSpinner.getSelectedItemPosition();
            selectedItemPosition2 = this.bitrateSpinner.getSelectedItemPosition();
        }
        else {
            selectedItemPosition = -1;
            selectedItemPosition2 = -1;
        }
        PrefUtils.putInt("d5tB7uimK0", selectedItemPosition);
        PrefUtils.putBoolean("du7B7upmK2", false);
        PrefUtils.putInt("d5tBoLi0K1", selectedItemPosition2);
        // This indexes CODECS with the format position and compares it with codecName, which must
        // be non-null whenever a position is stored.
        final int n = (selectedItemPosition == -1) ? -1 : (this.codecName.equals(CodecTable.CODECS[selectedItemPosition]) ? 1 : 0);
        PrefUtils.putInt("dp6fcl3K2", n);
        if (this.rememberCheckBox.isChecked()) {
            Analytics.event("VTMEditPage", "Click_RememberFormat");
        }
    }

    /**
     * Any format label containing "AAC" and longer than three characters is reported as
     * "AAC(Fast)"; other labels are reported unchanged.
     */
    private void logFormatSelection() {
        final Object selectedItem = this.formatSpinner.getSelectedItem();
        if (selectedItem != null) {
            final String string = selectedItem.toString();
            String s;
            if (string.contains("AAC") && string.length() > 3) {
                s = "AAC(Fast)";
            }
            else {
                s = string;
            }
            Analytics.event("VideotoAudioFormat", s);
        }
        Analytics.event("Filter_VideotoAudio", "ResultPage");
    }

    /**
     * Buckets the source bitrate in bits per second, with upper bounds included; for example 96000
     * is reported as "(64-128]kb/s" and 0 as "None".
     */
    private void logOriginalBitrate(final ConvertBean convertBean) {
        final long u0 = convertBean.getAudioBitrate();
        String s;
        if (u0 == 0L) {
            s = "None";
        }
        else if (u0 <= 32000L) {
            s = "[0-32]kb/s";
        }
        else if (u0 <= 64000L) {
            s = "(32-64]kb/s";
        }
        else if (u0 <= 128000L) {
            s = "(64-128]kb/s";
        }
        else if (u0 <= 192000L) {
            s = "(128-192]kb/s";
        }
        else if (u0 <= 320000L) {
            s = "(192-320]kb/s";
        }
        else if (u0 <= 512000L) {
            s = "(320-512]kb/s";
        }
        else {
            s = ">512kb/s";
        }
        Analytics.event("vtm_OriginalAudio_Bitrate", s);
    }

    /**
     * Loads the image with Glide, stores the path on the bean and hides the second lock badge. A
     * null view or an empty path does nothing.
     */
    private void loadCoverImage(final String s) {
        if (this.coverImage == null || TextUtils.isEmpty(s)) {
            return;
        }
        Glide.with(this).load(s).into(this.coverImage);
        this.mediaBean.setCoverPath(s);
        this.lockBadgeB.setVisibility(8);
    }

    /**
     * INVISIBLE (4) rather than GONE keeps the row layout stable when the button hides.
     */
    private void setCoverButtonVisible(final boolean b) {
        if (this.coverButton != null) {
            this.coverButton.setVisibility(b ? 0 : 4);
        }
    }

    /**
     * On every value change the first lock badge is hidden. The fade icon and label use the
     * highlight color unless both fade-in and fade-out are 0.
     */
    private void showFadeOverlay() {
        final View inflate = LayoutInflater.from(this).inflate(R.layout.cy, null, true);
        inflate.setTag("fade");
        AdjustPanel.show(this, inflate, this.mediaBean, new AdjustPanel.Callback() {
            @Override
            public void onValueChanged(final Object tag, final float n) {
                ConvertActivity.this.lockBadgeA.setVisibility(8);
                if (ConvertActivity.this.mediaBean != null && ConvertActivity.this.mediaBean.getFadeIn() == 0L && ConvertActivity.this.mediaBean.getFadeOut() == 0L) {
                    ConvertActivity.this.fadeIcon.setImageTintList(ColorStateList.valueOf(ConvertActivity.this.getResources().getColor(R.color.b8)));
                    ConvertActivity.this.fadeLabel.setTextColor(ConvertActivity.this.getResources().getColor(R.color.bj));
                }
                else {
                    ConvertActivity.this.fadeIcon.setImageTintList(ColorStateList.valueOf(ConvertActivity.this.getResources().getColor(R.color.av)));
                    ConvertActivity.this.fadeLabel.setTextColor(ConvertActivity.this.getResources().getColor(R.color.av));
                }
            }
        });
    }

    /**
     * Dims to 0.38 alpha the controls that copy mode blocks; the cut and tag controls are left as
     * they are.
     */
    private void setControlsDimmed(final boolean b) {
        final float alpha = b ? 0.38f : 1.0f;
        this.qualityLabel.setAlpha(alpha);
        this.qualityIcon.setAlpha(alpha);
        this.volumeLabel.setAlpha(alpha);
        this.volumeIcon.setAlpha(alpha);
        this.volumePercent.setAlpha(alpha);
        this.fadeLabel.setAlpha(alpha);
        this.fadeIcon.setAlpha(alpha);
        this.lockBadgeA.setAlpha(alpha);
        this.coverLabel.setAlpha(alpha);
        this.coverImage.setAlpha(alpha);
        this.lockBadgeB.setAlpha(alpha);
    }

    /**
     * Names the cached copy label, for example "copy (…)", in the toast, or plain "copy" when no
     * list has been built.
     */
    private void showCopyModeToast() {
        String s;
        if (this.copyFormatItems != null) {
            s = this.copyFormatItems[0];
        }
        else {
            s = "copy";
        }
        MessageUtils.showToast(String.format(this.getString(R.string.da), s));
    }

    /**
     * A menu for a cover that is already set: one item starts a new image pick with request code
     * 3554, another clears the bean's cover path and resets the icon. Every click is reported as
     * handled.
     */
    private void showCoverMenu(final View view, final ConvertBean convertBean) {
        final PopupMenu menuPopup = new PopupMenu(view.getContext(), view, 8388611);
        menuPopup.getMenuInflater().inflate(R.menu.b, menuPopup.getMenu());
        menuPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem menuItem) {
                if (ConvertActivity.this.isFinishing()) {
                    return true;
                }
                final int itemId = menuItem.getItemId();
                if (itemId != R.id.ei) {
                    if (itemId == R.id.g5) {
                        convertBean.setCoverPath(null);
                        ConvertActivity.this.coverImage.setImageResource(R.drawable.o_);
                    }
                }
                else {
                    ContentPicker.pick(3554, ConvertActivity.this, "image/*");
                }
                return true;
            }
        });
        menuPopup.show();
        MenuAnimator.apply(menuPopup, true);
    }

    /**
     * Runs only for a new user who has not yet seen it. It waits for the anchor's first layout
     * plus one second, then sizes the animation from the format spinner. For example, a 312 by 72
     * spinner with 2dp equal to 6 pixels gives 374 by 130. The seen flag is written only when
     * playback starts, so leaving earlier shows it again next time.
     */
    private void showOnboardingAnimation() {
        if (!App.getInstance().isNewUser() || PrefUtils.getBoolean("ConvertNew", false)) {
            return;
        }
        this.onboardingAnimation = (LottieAnimationView) this.findViewById(R.id.pp);
        final View anchor = this.findViewById(R.id.a24);
        anchor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the setup runs on the first layout pass only.
                anchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                anchor.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final int measuredHeight = anchor.getMeasuredHeight();
                        final int b = DensityUtil.dpToPx(ConvertActivity.this, 2.0f);
                        final int measuredWidth = ConvertActivity.this.formatSpinner.getMeasuredWidth();
                        final int measuredHeight2 = ConvertActivity.this.formatSpinner.getMeasuredHeight();
                        final int width = Math.round(measuredWidth * 184 / 156.0f) + b;
                        final int height = Math.round(measuredHeight2 * 62 / 36.0f) + b;
                        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ConvertActivity.this.onboardingAnimation.getLayoutParams();
                        layoutParams.width = width;
                        layoutParams.height = height;
                        // Places the animation 18dp below the anchor's measured height.
                        layoutParams.topMargin = DensityUtil.dpToPx(ConvertActivity.this, 18.0f) + measuredHeight;
                        ConvertActivity.this.onboardingAnimation.setAnimation("vtm.json");
                        ConvertActivity.this.onboardingAnimation.setRepeatCount(-1);
                        ConvertActivity.this.onboardingAnimation.playAnimation();
                        PrefUtils.putBoolean("ConvertNew", true);
                    }
                }, 1000L);
            }
        });
    }

    /**
     * Records the current range for cancel. The cut fragment is created only once and then reused,
     * so later openings keep that fragment's state rather than passing new values.
     */
    private void openCutPanel() {
        this.setCutMode(true);
        if (this.mediaBean != null && this.playerFragment != null) {
            this.cutStartSec = this.mediaBean.getStartTime();
            this.cutEndSec = this.mediaBean.getEndTime();
            this.cutRestored = false;
            if (this.cutFragment == null) {
                this.cutFragment = CutFragment.newInstance(this.mediaBean, this.playerFragment.getPosition(), this.cutStartMs, this.cutEndMs, this.cutFadeMs, this.cutStartSec, this.cutEndSec);
                AppActivity.replaceFragment(R.id.a50, this.getSupportFragmentManager(), this.cutFragment, false);
            }
        }
    }

    /**
     * Called when the cut fragment moves the start: the player range becomes start n to the bean's
     * end and the player seeks to n.
     */
    @Override
    public void onProgressUpdate(final int n) {
        if (this.playerFragment != null && this.mediaBean != null) {
            this.playerFragment.updateRange(false, n, this.mediaBean.getEndTime(), n, !this.cutRestored);
        }
    }

    /**
     * Restores the range saved by openCutPanel on the cut fragment, the player and the bean,
     * keeping the playback position. It then always returns to the settings form, even when
     * nothing was restored.
     */
    @Override
    public void cutCancelled() {
        if (this.playerFragment != null && this.cutFragment != null && this.mediaBean != null) {
            this.cutRestored = true;
            final int position = this.playerFragment.getPosition();
            this.cutFragment.resetRange(this.cutStartSec, this.cutEndSec);
            this.playerFragment.setRange(this.cutStartSec, this.cutEndSec, position);
            this.mediaBean.setStartTime(this.cutStartSec);
            this.mediaBean.setEndTime(this.cutEndSec);
        }
        this.setCutMode(false);
    }

    /**
     * Replaces the parent's window setup with its own flags and system UI bits, and sets the
     * status bar color to 0, a fully transparent ARGB value.
     */
    @Override
    protected void setImmersiveWindow() {
        final Window window = this.getWindow();
        window.clearFlags(201326592);
        window.getDecorView().setSystemUiVisibility(5122);
        window.addFlags(Integer.MIN_VALUE);
        window.setStatusBarColor(0);
    }

    /**
     * Called when the cut fragment moves the end: the range keeps the bean's start and the player
     * seeks to the new end n.
     */
    @Override
    public void onSeekBarChanged(final int n) {
        if (this.playerFragment != null && this.mediaBean != null) {
            this.playerFragment.updateRange(false, this.mediaBean.getStartTime(), n, n, !this.cutRestored);
        }
    }

    @Override
    public void onDurationUpdate(final long duration) {
    }

    /**
     * Returning false tells the player it may not seek on its own.
     */
    @Override
    public boolean canSeek() {
        return false;
    }

    @Override
    public void onPlayComplete() {
    }

    @Override
    protected void onProStateChanged(final boolean b) {
        super.onProStateChanged(b);
        if (b) {
            this.hideLockBadges();
        }
    }

    /**
     * With a cover already set, it offers replace or remove through the menu; otherwise it opens
     * the image picker, whose result arrives in onActivityResult with request code 3554.
     */
    public void pickCoverImage() {
        if (!TextUtils.isEmpty(this.mediaBean.getCoverPath())) {
            this.showCoverMenu(this.coverButton, this.mediaBean);
        }
        else {
            ContentPicker.pick(3554, this, "image/*");
        }
    }

    /**
     * If the player finishes preparing while the cut panel is open, the range overlay is shown.
     */
    @Override
    public void onPlayerPrepared() {
        if (this.playerFragment != null && this.cutContainer != null && this.cutContainer.getVisibility() == 0) {
            this.playerFragment.setRangeVisible(true);
        }
    }

    @Override
    protected ConvertBean createBean() {
        return new ConvertBean();
    }

    /**
     * Adds the source codec to the debug text only when a bean exists.
     */
    @Override
    protected void appendDebugInfo(final StringBuilder sb) {
        if (this.mediaBean != null) {
            sb.append(",aCodec:");
            sb.append(this.codecName);
        }
    }

    /**
     * Clears the session bitrate flag first. An open cut panel is cancelled instead of leaving;
     * edit mode returns result 0. A page entered from the picker flag starts the picker again
     * before finishing.
     */
    @Override
    public void onBackClicked() {
        PrefUtils.putBoolean("dpeP9N62L", false);
        if (this.cutContainer != null && this.cutContainer.getVisibility() == 0) {
            this.cutCancelled();
            return;
        }
        if (this.fromIntentEdit) {
            this.setResult(0);
            this.finish();
            return;
        }
        if (this.getIntent().getBooleanExtra("tduDNDCH", false) && !this.openedExternally) {
            this.startActivity(new Intent(this, PickerActivity.class).putExtra("r6hXyxYb", this.getClass().getName()).putExtra("YilIilI", 1).putExtra("Yhl96ilI0", 7).putExtra("xf4aY0DI", true).putExtra("x3saYvD2", false));
        }
        this.finish();
    }

    /**
     * Any edit to the name clears the error that validateName set.
     */
    @Override
    public void afterTextChanged(final Editable editable) {
        this.nameLayout.setError(null);
        this.nameLayout.setErrorEnabled(false);
    }

    /**
     * Keeps the cut fragment's playhead in step with the player.
     */
    @Override
    public void onPositionChanged(final long n) {
        if (this.cutFragment != null) {
            this.cutFragment.setPosition(n);
        }
    }

    @Override
    public void beforeTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
    }

    /**
     * Handles the probe result: both codec and duration missing counts as a failed load, a missing
     * codec alone shows the error dialog. Otherwise it fills the bean, picks the default format
     * and bitrate, restores remembered choices and finally shows the player.
     */
    @Override
    protected void onMediaInfoLoaded(final String s) {
        final Map<String, String> y = MediaConverter.parseInfoMap(s);
        this.codecName = ((y != null) ? y.get("wszr2sAQ") : null);
        this.bitrateText = MediaUtils.extractLink(y);
        long j;
        if (y != null) {
            j = SizeUtils.parseLong(y.get("1UgQUfkN"), 0L);
        }
        else {
            j = 0L;
        }
        this.cutStartMs = ((y != null) ? SizeUtils.parseInt(y.get("IuHg0EbB"), 0) : 0);
        this.cutEndMs = ((y != null) ? SizeUtils.parseInt(y.get("WX6V1ecJ"), 0) : 0);
        this.cutFadeMs = ((y != null) ? SizeUtils.parseInt(y.get("1ecJWX6V"), 0) : 0);
        // Both missing is reported with an event text such as "null/0" and handed to onLoadFailed.
        if (this.codecName == null && j <= 0L) {
            final StringBuilder sb = new StringBuilder();
            sb.append(this.codecName);
            sb.append("/");
            sb.append(j);
            Analytics.event("ConvertPageErrorFile", sb.toString());
            this.onLoadFailed();
            return;
        }
        // A codec missing alongside a positive duration shows the error dialog, which leaves the
        // page when closed.
        if (this.codecName == null) {
            ErrorDialog.show(this, view -> this.onErrorDialogClosed(view));
            return;
        }
        this.mediaBean.setAudioCodec(this.codecName);
        // A bitrate that cannot be parsed leaves the bean's audio bitrate as it was.
        try {
            this.mediaBean.setAudioBitrate(Long.parseLong(this.bitrateText));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // The duration is set from the probe, and the range is reset to the whole file [0, j].
        this.mediaBean.setDuration(j);

        this.mediaBean.setStartTime(0);
        this.mediaBean.setEndTime((int) j);
        this.isAacFormat = "aac".equalsIgnoreCase(this.codecName);
        this.isSupportedCodec = this.isKnownCodec(this.codecName);
        // In edit mode the cover button hides for aac sources; otherwise it shows only for mp3
        // sources. setCoverButtonVisible overrides this below.
        if (this.fromIntentEdit) {
            this.coverButton.setVisibility(!this.isAacFormat ? 0 : 4);
        }
        else {
            this.coverButton.setVisibility("mp3".equals(this.codecName) ? 0 : 4);
        }
        // The source codec's format is labelled Default and selected; in edit mode, or for an
        // unknown codec, position 0 is used instead, and an aac edit uses position 1.
        String[] array = CodecTable.FORMAT_NAMES;
        int n = this.codecIndex(this.codecName);
        if (n != -1 && !this.fromIntentEdit) {
            array = this.labelDefaultOption(n);
        }
        else {
            n = 0;
        }
        if (this.fromIntentEdit && this.isAacFormat) {
            n = 1;
        }
        this.selectedFormatIndex = n;
        this.formatSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, array));
        this.formatSpinner.setSelection(n);
        this.setCoverButtonVisible(n == 0);
        // Remembered format and bitrate positions, the flag that marks saved values for
        // adjustment, and the copy-list flag written by saveRememberedFormat.
        int savedFormat = PrefUtils.getInt("d5tB7uimK0", -1);
        int savedBitrate = PrefUtils.getInt("d5tBoLi0K1", -1);
        final boolean needsMigration = PrefUtils.getBoolean("du7B7upmK2", false);
        final int savedCopyFlag = PrefUtils.getInt("dp6fcl3K2", -1);
        boolean remembered = savedFormat != -1 && savedBitrate != -1;
        // older saved selections may point at a format list that has since changed
        if (needsMigration && savedFormat == 2 && savedBitrate == 2 && !this.isAacFormat) {
            PrefUtils.putInt("d5tB7uimK0", -1);
            PrefUtils.putInt("d5tBoLi0K1", -1);
            PrefUtils.putBoolean("du7B7upmK2", false);
            savedFormat = -1;
            savedBitrate = -1;
            remembered = false;
        }
        // A flagged saved format above 1 moves down one for non-aac sources; for example a saved 4
        // becomes 3, and the flag is cleared.
        if (remembered && needsMigration && !this.isAacFormat && savedFormat > 1) {
            savedFormat--;
            PrefUtils.putBoolean("du7B7upmK2", false);
        }
        // A remembered choice saved without a copy-list flag moves down one more when above 2.
        // Continuing the example, 3 becomes 2.
        if (remembered && savedCopyFlag == -1 && savedFormat > 2) {
            savedFormat--;
        }
        // Resets the bitrate to position 3 of the current list before the real list is built.
        if (this.bitrateSpinner != null) {
            this.bitrateSpinner.setSelection(3);
        }
        // A saved format replaces the default, and selectedFormatIndex is updated before the
        // bitrate list below is chosen from it.
        if (savedFormat != -1) {
            this.selectedFormatIndex = savedFormat;
            if (this.formatSpinner != null) {
                this.formatSpinner.setSelection(savedFormat);
                this.setCoverButtonVisible(savedFormat == 0);
            }
        }
        // Chooses the bitrate list and position with the same rules as the format listener, for
        // the format now selected.
        final String s2 = CodecTable.CODECS[this.selectedFormatIndex];
        String[] array2 = CodecTable.BITRATES;
        final boolean equalsIgnoreCase = s2.equalsIgnoreCase(this.codecName);
        int n9;
        if (this.isSupportedCodec && equalsIgnoreCase) {
            array2 = this.getCopyBitrateItems();
            n9 = 0;
        }
        else {
            n9 = 3;
        }
        final int a = SizeUtils.parseInt(this.bitrateText, -1);
        if (!equalsIgnoreCase && a >= 320000 || !MediaUtils.isKnownFormat(FileUtils.getExtension(this.mediaBean.getInputPath()))) {
            n9 = this.mediaBean.getBitrateIndexFor(a);
        }
        this.bitrateSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, array2));
        // Copy at position 0 is selected only when the codec is known or in edit mode, the target
        // matches the source and nothing is remembered; in every other case the computed position
        // is used.
        if ((!this.isSupportedCodec && !this.fromIntentEdit) || !this.codecName.equals(s2) || remembered) {
            this.bitrateSpinner.setSelection(n9);
        }
        else {
            this.bitrateSpinner.setSelection(0);
        }
        // Restores the remembered bitrate, adjusting for a copy entry that was present when it was
        // saved but is missing now.
        if (remembered) {
            this.rememberCheckBox.setChecked(true);
            // the bitrate list has an extra "copy" entry only when the source codec matches
            if (savedCopyFlag == 1 && !this.codecName.equals(s2)) {
                // A saved copy choice (0) becomes position 3, and any other saved position moves
                // down one; for example a saved 4 becomes 3.
                if (savedBitrate == 0) {
                    savedBitrate = 3;
                }
                else {
                    savedBitrate--;
                }
            }
            // When the current list has a copy entry but the saved one did not, one is added; for
            // example a saved 2 becomes 3.
            final int n11 = savedCopyFlag != 1 && this.codecName.equals(s2) ? savedBitrate + 1 : savedBitrate;
            this.formatSpinner.setSelection(savedFormat);
            this.bitrateSpinner.setSelection(n11);
        }
        // The player is created only after the bean's duration and range are set.
        this.showPlayerFragment();
    }

    /**
     * Returns 0 until both the player and the bean exist.
     */
    @Override
    public long getPlayPosition() {
        if (this.playerFragment == null || this.mediaBean == null) {
            return 0L;
        }
        return this.playerFragment.getPosition();
    }

    @Override
    public void onCutConfirmed() {
        this.setCutMode(false);
    }

    /**
     * A playback or decode failure turns off cutting and closes any open cut panel.
     */
    @Override
    public void onPlaybackError() {
        this.setCutEnabled(false);
    }

    /**
     * Request 3554 receives the picked image and sends it to a square crop at 320 by 320 pixels
     * and quality 80. Request 203 receives the crop, and its file path becomes the cover. A pick
     * without data shows a toast.
     */
    @Override
    protected void onActivityResult(final int n, final int n2, final Intent intent) {
        super.onActivityResult(n, n2, intent);
        if (n == 3554) {
            if (n2 == -1 && intent != null) {
                final Uri data = intent.getData();
                if (data != null) {
                    CropImage.activity(data).setOutputCompressQuality(80).setAspectRatio(1, 1).setRequestedSize(320, 320).start(this);
                }
                else {
                    MessageUtils.showToast(R.string.k0);
                }
            }
        }
        else if (n == 203) {
            final CropImageView.CropResult result = CropImage.getActivityResult(intent);
            if (result == null) {
                return;
            }
            if (n2 == -1) {
                final Uri uri = result.getUri();
                if (uri != null && this.mediaBean != null) {
                    this.loadCoverImage(uri.getPath());
                }
            }
            else if (n2 == 204) {
                final Throwable error = result.getError();
                if (error != null) {
                    error.printStackTrace();
                }
            }
        }
    }

    /**
     * Ignores clicks while finishing. The quality, volume, fade and cover controls show the copy
     * toast while copy is chosen, and the cover and fade controls go through pageController's
     * unlock check first.
     */
    @Override
    public void onClick(final View view) {
        if (this.isFinishing()) {
            return;
        }
        final int id = view.getId();
        String replace = null;
        switch (id) {
            default: {
                switch (id) {
                    case R.id.cx: {
                        this.onBackClicked();
                        break;
                    }
                    case R.id.ms: {
                        if (this.copyChosen) {
                            this.showCopyModeToast();
                            return;
                        }
                        // The pending action is set before the unlock request so that
                        // onUnlockResult knows to resume the cover pick.
                        this.pendingAction = 4;
                        if (!this.pageController.isUnlocked(4)) {
                            this.pageController.requestUnlock(4);
                        }
                        else {
                            this.pickCoverImage();
                        }
                        Analytics.event("VTMEditPage", "Cover");
                        break;
                    }
                    case R.id.my: {
                        if (this.copyChosen) {
                            this.showCopyModeToast();
                            return;
                        }
                        // The pending action is set before the unlock request so that
                        // onUnlockResult knows to resume the fade panel.
                        this.pendingAction = 2;
                        if (!this.pageController.isUnlocked(2)) {
                            this.pageController.requestUnlock(2);
                        }
                        else {
                            this.showFadeOverlay();
                        }
                        Analytics.event("VTMEditPage", "Fade");
                        break;
                    }
                    case R.id.n8: {
                        if (this.copyChosen) {
                            this.showCopyModeToast();
                            return;
                        }
                        // Volume needs no unlock. The label shows the rounded percentage from the
                        // panel, for example 0.755 becomes "76%".
                        final View inflate = LayoutInflater.from(this).inflate(R.layout.cz, null, true);
                        inflate.setTag("volume");
                        AdjustPanel.show(this, inflate, this.mediaBean, new AdjustPanel.Callback() {
                            @Override
                            public void onValueChanged(final Object o, final float n) {
                                if (o != null && o.equals("volume")) {
                                    ConvertActivity.this.volumePercent.setText(String.format(Locale.US, "%d%%", Math.round(n * 100.0f)));
                                }
                            }
                        });
                        Analytics.event("VTMEditPage", "Volume");
                        break;
                    }
                    case R.id.fd: {
                        if (this.mediaBean == null) {
                            return;
                        }
                        if (App.getInstance().isNewUser()) {
                            EventReporter.report("N_vtm_Flow_0", "N_Edit_ClickConvert");
                        }
                        if (this.fromUserFlow) {
                            Analytics.event("VTM_UserFlow", "Click_ConvertButton");
                            Analytics.flowEvent("VTM", "Click_ConvertButton");
                        }
                        // The remembered choice is saved before the name check, so it is kept even
                        // when conversion stops here.
                        this.saveRememberedFormat();
                        if (this.validateName(this.nameLayout, this.nameInput)) {
                            // The format comes straight from the spinner position, and the source
                            // codec index is -1 when the codec is not in CODECS.
                            final int formatPosition = this.formatSpinner.getSelectedItemPosition();
                            this.mediaBean.setFormatIndex(formatPosition);
                            this.mediaBean.setSourceCodecIndex(this.codecIndex(this.codecName));
                            // "copy" is chosen when the target equals the source codec and the
                            // "copy" entry at position 0 is selected (selectedBitrateIndex gives
                            // -1). The bitrate index is then set to 3 for the bean.
                            if (CodecTable.CODECS[formatPosition].equals(this.codecName) && this.selectedBitrateIndex() == -1) {
                                this.mediaBean.setEncoder("copy");
                                this.mediaBean.setBitrateIndex(3);
                            }
                            else {
                                // Without copy, the encoder comes from ENCODERS and the bitrate is
                                // the position mapped back to BITRATES.
                                this.mediaBean.setEncoder(CodecTable.ENCODERS[this.mediaBean.getFormatIndex()]);
                                this.mediaBean.setBitrateIndex(this.selectedBitrateIndex());
                            }
                            this.mediaBean.setExtension(CodecTable.EXTENSIONS[this.mediaBean.getFormatIndex()]);
                            this.mediaBean.setOutputName(this.nameInput.getText().toString());
                            this.mediaBean.setStandalone(!this.fromUserFlow);
                            // The reported bitrate label drops " CBR" and turns " VBR(slow)" into
                            // "VBR"; a negative index reports nothing.
                            if ("copy".equals(this.mediaBean.getEncoder())) {
                                replace = "copy";
                            }
                            else if (this.mediaBean.getBitrateIndex() >= 0) {
                                replace = CodecTable.BITRATES[this.mediaBean.getBitrateIndex()].replace(" CBR", "").replace(" VBR(slow)", "VBR");
                            }
                            if (replace != null) {
                                EventReporter.report("vtm_saved_Bitrate", replace);
                            }
                            EventReporter.report("vtm_OriginalAudio_Formats", this.codecName + "," + this.mediaBean.getSourceFormat());
                            this.logOriginalBitrate(this.mediaBean);
                            // Edit mode stores the raw mapped index, so copy gives -1 here rather
                            // than 3. An aac source with an aac encoder at position 0 gets format
                            // index 2, and the bean returns with result -1 (RESULT_OK).
                            if (this.fromIntentEdit) {
                                this.mediaBean.setBitrateIndex(this.selectedBitrateIndex());
                                final boolean equals = "aac".equals(CodecTable.ENCODERS[this.mediaBean.getFormatIndex()]);
                                if (this.isAacFormat && equals && this.bitrateSpinner.getSelectedItemPosition() == 0) {
                                    this.mediaBean.setFormatIndex(2);
                                }
                                final Intent intent = new Intent();
                                intent.putExtra("uuimdb3t", this.mediaBean);
                                this.setResult(-1, intent);
                                this.finish();
                            }
                            else {
                                this.startConvertTask();
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case R.id.n3: {
                if (this.copyChosen) {
                    this.showCopyModeToast();
                    return;
                }
                // The quality dialog receives the format name at the index last applied by the
                // listeners or the restore.
                final String s = CodecTable.FORMAT_NAMES[this.selectedFormatIndex];
                new QualityDialog(this, this.mediaBean, s).show();
                Analytics.event("VTMEditPage", "Quality");
                break;
            }
            case R.id.mz: {
                // The spinner's format is copied to the bean first, so the tag dialog sees the
                // current choice.
                this.mediaBean.setFormatIndex(this.formatPosition());
                new TagEditDialog(this, this.mediaBean).show();
                Analytics.event("VTMEditPage", "EditTag");
                break;
            }
            case R.id.mt: {
                this.openCutPanel();
                Analytics.event("VTMEditPage", "Cut");
                break;
            }
        }
    }

    /**
     * The order matters: the bean must be read before initViews, and pageController is created
     * afterwards with its unlock result routed to onUnlockResult. Without a bean the views stay
     * unbound.
     */
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.a6);
        this.readIntentArgs(bundle);
        if (this.mediaBean != null) {
            this.initViews();
        }
        this.pageController = new AdHelper(this, (b, b2) -> this.onUnlockResult(b, b2), "ConvertPage");
        this.pageController.register();
        this.hideLockBadges();
    }

    /**
     * Clears the session bitrate flag so the next page starts without it.
     */
    @Override
    protected void onDestroy() {
        PrefUtils.putBoolean("dpeP9N62L", false);
        super.onDestroy();
        this.pageController.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.pageController.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.pageController.onResume();
    }

    /**
     * Only the codec name is written here; readIntentArgs reads it back when the bean is restored
     * from the bundle.
     */
    @Override
    protected void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("Zyi9BRZD", this.codecName);
    }

    /**
     * Runs on every start, so returning to the page logs the page events again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (this.fromUserFlow) {
            Analytics.event("VTM_UserFlow", "EditingPage");
            Analytics.flowEvent("VTM", "EditingPage");
        }
        if (this.isDirectEntry()) {
            Analytics.event("vtmEdit_Show", "");
        }
        Analytics.event("VTMEditPage", "VTMEditPage");
        if (App.getInstance().isNewUser()) {
            EventReporter.report("N_vtm_Flow_0", "N_EditPage");
        }
    }

    @Override
    public void onTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
    }

    /**
     * Clears the untouched flag on ACTION_UP (1), so only selections after the first lift reach
     * the listeners. The first format tap also hides the onboarding animation and the hint banner.
     * Returning false lets the spinner still open normally.
     */
    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        if (1 == motionEvent.getAction()) {
            if (view.getId() == R.id.iz) {
                this.formatUntouched = false;
                this.hideOnboardingAnimation();
                if (this.bannerView != null && this.bannerView.isShown()) {
                    ScrollUtils.setHintShown(this);
                    this.bannerView.setVisibility(8);
                }
            }
            else if (view.getId() == R.id.d7) {
                this.bitrateUntouched = false;
            }
        }
        return false;
    }

    @Override
    public void pause() {
    }

    @Override
    public void onPlaybackStopped() {
    }

    /**
     * A seek from the player moves the range start to the new position and always passes true as
     * the last argument.
     */
    @Override
    public void onSeekTo(final long n, final boolean b) {
        if (this.playerFragment != null && this.mediaBean != null) {
            final int n2 = (int) n;
            this.playerFragment.updateRange(true, n2, this.mediaBean.getEndTime(), n2, true);
        }
    }

    /**
     * Turns off cutting before the parent handles the decode error.
     */
    @Override
    public void onDecodeError(final int n) {
        this.setCutEnabled(false);
        super.onDecodeError(n);
    }

    @Override
    public void onPlayStateChanged(final boolean b) {
    }
}
