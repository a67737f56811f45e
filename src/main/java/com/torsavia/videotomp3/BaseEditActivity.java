package com.torsavia.videotomp3;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.torsavia.videotomp3.application.AppContext;
import com.torsavia.videotomp3.bean.BaseMediaBean;
import com.torsavia.videotomp3.bean.MultiSelectVideoInfo;
import com.torsavia.videotomp3.picker.PickerActivity;
import com.torsavia.videotomp3.utils.DialogUtils;
import com.torsavia.videotomp3.utils.DisplayUtils;
import com.torsavia.videotomp3.utils.AppUtils;
import com.torsavia.videotomp3.utils.FileUtils;
import com.torsavia.videotomp3.utils.MediaPaths;
import com.torsavia.videotomp3.utils.PackageUtils;
import com.torsavia.videotomp3.utils.ShareEntryUtil;
import unnamed.MessageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

import unnamed.Analytics2;
import unnamed.MediaConverter;

/**
 * Base of the edit screens. It keeps the bean being edited, loads its media info on a worker
 * thread, and leaves by way of the picker. Subclasses supply createBean, onMediaInfoLoaded and
 * appendDebugInfo.
 */
public abstract class BaseEditActivity<BEAN extends BaseMediaBean> extends BaseBannerAdActivity implements DialogUtils.DialogCallback {
    protected BEAN mediaBean;
    /**
     * Matches any one of * \ / " : ? < > |. A single such character anywhere makes getNameError
     * reject the whole name.
     */
    private static final Pattern INVALID_NAME_PATTERN = Pattern.compile("[*\\\\/\":?<>|]");
    /**
     * Content Uri from a share entry that has not yet been copied to a local file. loadMediaInfo's
     * worker clears it once the copy has been tried.
     */
    private Uri pendingUri;
    private ProgressDialog progressDialog;
    // Set when the activity was opened from a share entry; the picker is then not reopened on exit.
    protected boolean openedExternally;
    // Set unless the screen is a step of the user flow (intent flag dbtB0uim4); the flow's
    // analytics events are then skipped.
    protected boolean skipUserFlow;
    // Set once a rewarded ad unlocked the screen's limited feature.
    protected boolean rewardUnlocked;
    // Set once debug info was requested; onResume then keeps quiet about a missing file.
    private boolean debugRequested;

    protected void onSaveComplete() {
        finishEditing(false);
    }

    // ConvertDialog hands its changed settings back here; public because the dialog sits in another package.
    public void onConvertBeanChanged(com.torsavia.videotomp3.bean.ConvertBean bean) {
    }

    public void onLoadFailed() {
        onLoadFailed(2131689608);
    }

    /**
     * Opens the result page of the queued bean; fromMain makes its back button return to
     * MainActivity.
     */
    protected void finishEditing(boolean fromMain) {
        openResultPage(mediaBean, false, "", fromMain);
    }

    /**
     * Acts only while no bean exists. A non-empty path wins over the Uri, and the Uri is parked in
     * pendingUri to be copied later. With neither one given, the new bean is dropped, mediaBean
     * stays null and false is returned.
     */
    private boolean applyShareEntry(Uri shareUri, String path, String name) {
        if (mediaBean == null) {
            BEAN bean = createBean();
            if (!TextUtils.isEmpty(name)) {
                bean.setOutputName(FileUtils.getBaseName(name));
            }
            if (!TextUtils.isEmpty(path)) {
                bean.setInputPath(path);
                this.mediaBean = bean;
                return true;
            }
            if (shareUri != null) {
                pendingUri = shareUri;
                this.mediaBean = bean;
                return true;
            }
        }
        return false;
    }

    /**
     * Finishes directly when the intent flag is set or the screen came from a share entry.
     * Otherwise it reopens PickerActivity, passing this class name and the two int extras.
     */
    protected void returnToPicker() {
        if (getIntent().getBooleanExtra("tduDNDCH", false) || openedExternally) {
            finish();
            return;
        }
        Intent categoryIntent = new Intent(this, PickerActivity.class)
                .putExtra("r6hXyxYb", getClass().getName())
                .putExtra("YilIilI", getIntent().getIntExtra("YilIilI", 1))
                .putExtra("Yhl96ilI0", getIntent().getIntExtra("Yhl96ilI0", -1));
        if (getIntent() != null) {
            // Copied after the explicit extras, so a key already in the incoming intent replaces
            // the value set above.
            categoryIntent.putExtras(getIntent());
        }
        startActivity(categoryIntent);
        finish();
    }

    /**
     * Requires mediaBean to be non-null. The progress dialog is created once and reused on later
     * calls.
     */
    protected void loadMediaInfo(final boolean forceVideo) {
        // Nothing to query: no file name and no Uri waiting to be copied.
        if (mediaBean.getInputPath() == null && pendingUri == null) {
            onLoadFailed();
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(2131689685));
        }
        progressDialog.show();
        new Thread() {
            @Override
            public void run() {
                String name = mediaBean.getInputPath();
                // The copy runs here, off the main thread. If it fails, the name stays empty, info
                // is null and onMediaInfoLoaded gets null.
                if (TextUtils.isEmpty(name) && pendingUri != null) {
                    name = copyToTempFile(pendingUri);
                    mediaBean.setInputPath(name);
                    pendingUri = null;
                }
                final String info = TextUtils.isEmpty(name) ? null :
                        MediaConverter.queryMediaInfo(name, forceVideo);
                if (!isFinishing()) {
                    AppContext.getInstance().runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because the activity may finish between posting and
                            // running. A finishing activity skips dismissing the dialog.
                            if (!isFinishing()) {
                                progressDialog.dismiss();
                                onMediaInfoLoaded(info);
                            }
                        }
                    });
                }
            }
        }.start();
    }

    public void setBean(BEAN bean) {
        this.mediaBean = bean;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Runs before subclasses restore their state, so a bean built here is kept unless a saved
        // state replaces it.
        ShareEntryUtil.ShareEntryBean shareEntry = intent != null ?
                intent.<ShareEntryUtil.ShareEntryBean>getParcelableExtra("1bgBlQBF") : null;
        if (shareEntry != null && applyShareEntry(shareEntry.uri, shareEntry.path, shareEntry.name)) {
            openedExternally = true;
        }
        skipUserFlow = openedExternally || intent == null
                || !intent.getBooleanExtra("dbtB0uim4", false);
    }

    @Override
    public void onBackPressed() {
        onBackClicked();
    }

    public void onBackClicked() {
        returnToPicker();
    }

    /**
     * A player that cannot decode the file reports it like a failed load.
     */
    public void onDecodeError(int code) {
        onLoadFailed();
    }

    /**
     * False for screens that do not edit one source file: the base then skips its file check on
     * resume.
     */
    protected boolean isAutoStart() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isAutoStart()) {
            return;
        }
        if (!debugRequested) {
            BEAN current = mediaBean;
            // The screen is kept only while the bean has either a Uri still to copy or an existing
            // file.
            if (current != null && (pendingUri != null || MediaPaths.isValidPath(current.getInputPath()))) {
                return;
            }
        }
        // Once debug info has been requested, the early return above is skipped. Every later
        // resume then clears the bean and goes back to the picker.
        if (mediaBean != null) {
            if (!debugRequested) {
                MessageUtils.showToast(2131689636);
            }
            mediaBean = null;
        }
        returnToPicker();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key that CutterActivity.restoreState reads back.
        outState.putParcelable("NRbpWkys", mediaBean);
    }

    /**
     * Returns an error message, or null when the name is acceptable. Null or empty gives the
     * empty-name message. "a:b" gives the invalid-character message listing the forbidden set.
     */
    public static CharSequence getNameError(Context context, CharSequence name) {
        if (TextUtils.isEmpty(name)) {
            return context.getString(2131689635);
        }
        if (INVALID_NAME_PATTERN.matcher(name).find()) {
            return context.getString(2131689769, "*\\/\":?<>|");
        }
        return null;
    }

    /**
     * Receives the media info string of the source file, or null when it could not be read.
     * Screens that edit no single file (isAutoStart false) load none.
     */
    protected void onMediaInfoLoaded(String info) {
    }

    /**
     * mediaType 2 selects the first string and "MP4". Any other value selects the second string
     * and "MP3".
     */
    public void showFormatChoiceDialog(int mediaType) {
        View convertView = LayoutInflater.from(this).inflate(2131492933, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(convertView);
        final AlertDialog dialog = dialogBuilder.show();
        Window window = dialog.getWindow();
        // 328 dp wide; -2 is WRAP_CONTENT for the height.
        window.setLayout(DisplayUtils.dpToPx(this, 328.0F), -2);
        TextView hintText = (TextView) convertView.findViewById(2131296915);
        String fileKind = getString(mediaType == 2 ? 2131689835 : 2131689524);
        String extHint = mediaType == 2 ? "MP4" : "MP3";
        hintText.setText(String.format(getString(2131689704), fileKind, extHint));
        final int finalMediaType = mediaType;
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFinishing()) return;
                if (v.getId() == 2131296397) {
                    returnToPicker();
                } else if (v.getId() == 2131296423) {
                    ArrayList<MultiSelectVideoInfo> choices = buildMultiSelectList();
                    // Returns before dismiss, so with the base implementation this button leaves
                    // the dialog open.
                    if (choices == null) {
                        return;
                    }
                    Intent formatIntent = new Intent(BaseEditActivity.this, MediaFormatActivity.class);
                    formatIntent.putParcelableArrayListExtra("WQEMbJwu", choices);
                    formatIntent.putExtra("Ma42x34F", finalMediaType);
                    startActivity(formatIntent);
                }
                dialog.dismiss();
            }
        };
        convertView.findViewById(2131296397).setOnClickListener(clickListener);
        convertView.findViewById(2131296423).setOnClickListener(clickListener);
    }

    /**
     * Dismissing the dialog returns to the picker, except after the button that opens the confirm
     * dialog. There, only cancelling the confirm dialog returns.
     */
    public void onLoadFailed(final int docResId) {
        if (isFinishing()) {
            return;
        }
        View helpView = LayoutInflater.from(this).inflate(2131492949, null);
        final PackageUtils.ValueHolder<Boolean> skipExit = new PackageUtils.ValueHolder<Boolean>(false);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(helpView);
        dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!skipExit.value && !BaseEditActivity.this.isFinishing()) {
                    returnToPicker();
                }
            }
        });
        final AlertDialog dialog = dialogBuilder.show();
        Window window = dialog.getWindow();
        window.setLayout(DisplayUtils.dpToPx(this, 328.0F), -2);
        PackageUtils.loadImage((ImageView) helpView.findViewById(2131296482), 2131231035);
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFinishing()) return;
                if (v.getId() == 2131296385) {
                    // Must be set before dismiss below, because the dismiss listener reads it.
                    skipExit.value = true;
                    DialogUtils.showConfirmDialog(BaseEditActivity.this, false, BaseEditActivity.this, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (!isFinishing()) {
                                returnToPicker();
                            }
                        }
                    });
                }
                dialog.dismiss();
            }
        };
        TextView helpText = (TextView) helpView.findViewById(2131296506);
        helpView.findViewById(2131296382).setOnClickListener(clickListener);
        helpView.findViewById(2131296385).setOnClickListener(clickListener);
        String prefix = getString(2131689627);
        String suffix = getString(2131689842);
        SpannableString spannable = new SpannableString(prefix + suffix);
        // The color, underline and link spans cover only the suffix. With a 10-character prefix
        // and a 5-character suffix the range is 10 to 15.
        final int total = spannable.length();
        final int tail = suffix.length();
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#F42F4C"));
        spannable.setSpan(colorSpan, total - tail, total, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        spannable.setSpan(underlineSpan, total - tail, total, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        URLSpan urlSpan = new URLSpan("https://community.example/groups/help") {
            @Override
            public void onClick(View widget) {
                super.onClick(widget);
                Analytics2.logClick("ErrorFileDialog", "ErrorFile/ViewGroup");
            }
        };
        spannable.setSpan(urlSpan, total - tail, total, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the URLSpan would not receive clicks.
        helpText.setMovementMethod(LinkMovementMethod.getInstance());
        helpText.setHighlightColor(Color.parseColor("#ffffff"));
        helpText.setText(spannable);
    }

    /**
     * Returning null disables the format choice; subclasses override this to supply the selection.
     */
    protected ArrayList<MultiSelectVideoInfo> buildMultiSelectList() {return null;}

    /**
     * Returns the copied file's absolute path, or null for a null Uri, a failed copy or any
     * exception.
     */
    private String copyToTempFile(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            // The mkdirs result is ignored; if the directory is still missing, createTempFile
            // throws and the catch returns null.
            File tempDir = new File(MediaPaths.getTempDir());
            if (!tempDir.exists()) {
                //noinspection ResultOfMethodCallIgnored
                tempDir.mkdirs();
            }
            // createTempFile inserts random digits between prefix and suffix, so repeated copies
            // of one Uri get distinct files. The suffix is used as given, without a dot.
            File temp = File.createTempFile(FileUtils.hashMd5(uri.toString()), "mp4", tempDir);
            if (AppUtils.copyUriToFile(getApplicationContext(), uri, temp.getAbsolutePath())) {
                return temp.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected abstract BEAN createBean();

    /**
     * Called after the duration field; entries should begin with a comma.
     */
    protected abstract void appendDebugInfo(StringBuilder sb);

    @Override
    public final String getDebugInfo() {
        // Set before the null checks, so even a call returning null changes how onResume behaves.
        debugRequested = true;
        BEAN current = mediaBean;
        if (current == null || current.getInputPath() == null) {
            return null;
        }
        File file = new File(mediaBean.getInputPath());
        // Produces e.g. "name:a.mp4,size:1024,exist:true,duration:5000", followed by the subclass
        // fields.
        StringBuilder info = new StringBuilder("name:")
                .append(file.getName())
                .append(",size:")
                .append(String.valueOf(file.length()))
                .append(",exist:")
                .append(file.exists())
                .append(",duration:")
                .append(mediaBean.getDuration());
        appendDebugInfo(info);
        return info.toString();
    }
}
