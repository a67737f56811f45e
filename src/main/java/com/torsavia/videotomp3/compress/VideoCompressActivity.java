/*
 * Drives the editing screen for compressing one video. Setup parses a media parameter string,
 * taken from the intent or produced through loadMediaInfo, into mediaBean. It defaults the bean to
 * mode 2 at quality 75 with scaleMedium dimensions, shows the estimated size and resolution, and
 * loads a PreviewFragment once the preview container has a height. The size button opens a reused
 * CompressSizeDialog, whose onSizeSelected callback rewrites the bean's mode, target dimensions,
 * quality and shown size. The compress button derives a bitrate, may swap the target dimensions
 * and enqueues the bean with ConvertManager; both buttons read mediaBean as onMediaInfoLoaded
 * filled it.
 */
package com.torsavia.videotomp3.compress;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.torsavia.videotomp3.BaseEditActivity;
import com.torsavia.videotomp3.application.AppActivity;
import com.torsavia.videotomp3.bean.MultiSelectVideoInfo;
import com.torsavia.videotomp3.bean.VideoCompressBean;
import com.torsavia.videotomp3.bean.VideoFileInfo;
import com.torsavia.videotomp3.service.ConvertManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import mp3videoconverter.videotomp3.videotomp3converter.R;

import unnamed.Analytics;
import unnamed.CompressUtils;
import unnamed.FileUtils;
import unnamed.MediaConverter;
import unnamed.MediaUtils;
import unnamed.MediaUtils2;
import unnamed.PreviewFragment;
import unnamed.UriUtils;

/**
 * Activity for compressing a single video file to a smaller size.
 *
 * <p>The user picks a target size in {@link CompressSizeDialog}; the compression task
 * is then queued with {@link ConvertManager}.
 *
 * @see CompressSizeDialog
 */
public class VideoCompressActivity extends BaseEditActivity<VideoCompressBean>
        implements View.OnClickListener, CompressSizeDialog.OnSizeSelectedListener {

    private PreviewFragment previewFragment;
    /**
     * Measured height of the preview container. A value of 0 means it has not been measured yet,
     * so waitForLayoutThenLoad waits for a layout pass before loading the preview.
     */
    private int previewHeight;
    /**
     * Created on the first size-button click and then kept, so the dialog and its inflated views
     * are reused on later clicks.
     */
    private CompressSizeDialog sizeDialog;
    private TextView durationText;
    private TextView sizeLabel;
    private TextView resolutionText;
    private TextView estimatedSizeText;
    /**
     * Holds the latest estimated output size from CompressUtils.estimateSize, set in
     * onMediaInfoLoaded and again in onSizeSelected.
     */
    private long durationMs;
    private View popupAnchor;
    /**
     * Parameter map kept when onMediaInfoLoaded rejects the media, so buildMultiSelectList can
     * reuse it instead of parsing the string again.
     */
    private Map<String, String> savedParams;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views are bound before initData, because onMediaInfoLoaded writes to sizeLabel,
        // estimatedSizeText and durationText.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ao);
        initViews();
        initData(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the measured height lets a recreated activity load the preview without waiting
        // for another layout pass.
        outState.putInt("Wk8b3RoV", previewHeight);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.logEvent("VideoCompressor_UserFlow", "EditingPage");
        Analytics.logScreen("VideoCompressor", "EditingPage");
        Analytics.logEvent("VideoCompress_EditingPage", "VideoCompressor_Show");
    }

    @Override
    protected VideoCompressBean createBean() {
        return new VideoCompressBean();
    }

    /** Wires up toolbar, buttons, and info texts. */
    private void initViews() {
        Toolbar toolbar = findViewById(R.id.a0u);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The size button, compress button and popup anchor all share this activity's onClick,
        // which dispatches by view id.
        findViewById(R.id.o3).setOnClickListener(this);
        findViewById(R.id.a1h).setOnClickListener(this);
        popupAnchor = findViewById(R.id.lw);
        popupAnchor.setOnClickListener(this);
        sizeLabel = findViewById(R.id.a33);
        resolutionText = findViewById(R.id.a1i);
        estimatedSizeText = findViewById(R.id.a3g);
        durationText = findViewById(R.id.a1j);
    }

    /** Sends analytics event with the selected compression size tag. */
    private void trackCompressClick() {
        Analytics.logEvent("VideoCompress_EditingPage", "Click_Compress");
        if (mediaBean == null) {
            return;
        }
        int mode = ((VideoCompressBean) mediaBean).getSizeMode();
        // Mode 4 appends the quality, so quality 40 logs "CustomX40"; any mode outside 1 to 4 logs
        // an empty tag.
        String tag = mode == 1 ? "SmallFile"
                : mode == 2 ? "MediumFile"
                : mode == 3 ? "LargeFile"
                : mode == 4 ? ("CustomX" + mediaBean.getQuality()) : "";
        Analytics.logEvent("VideoCompressSaved_SelectFile", tag);
    }

    /** Updates the size label and resolution text based on the selected size mode. */
    private void updateSizeInfo(int mode, int w, int h) {
        // An unknown mode leaves the label empty, but the resolution text is still updated.
        String label = "";
        if (mode == 1) {
            label = getString(R.string.nm);
        } else if (mode == 2) {
            label = getString(R.string.hj);
        } else if (mode == 3) {
            label = getString(R.string.fx);
        } else if (mode == 4) {
            label = getString(R.string.ct);
        }
        sizeLabel.setText(label);
        // Width 1280 and height 720 display as "1280 x 720".
        resolutionText.setText(String.format("%s x %s", w, h));
    }

    /** Shows a popup window below the anchor view. */
    private void showSizePopup() {
        View contentView = LayoutInflater.from(this)
                .inflate(R.layout.g8, null);
        PopupWindow popup = new PopupWindow(contentView, -2, -2, true);
        popup.setContentView(contentView);
        popup.setBackgroundDrawable(new ColorDrawable());
        popup.setOutsideTouchable(true);
        int[] loc = new int[2];
        popupAnchor.getLocationInWindow(loc);
        // When the anchor's x position in the window is 0 or less, the popup is built but never
        // shown.
        if (loc[0] <= 0) {
            return;
        }
        // x is half the anchor's width and y is the anchor's bottom edge in window coordinates;
        // both are passed to showAtLocation as offsets.
        int x = popupAnchor.getMeasuredWidth() / 2;
        int y = loc[1] + popupAnchor.getMeasuredHeight();
        popup.showAtLocation(popupAnchor, 53, x, y);
    }

    /**
     * Converts a {@link VideoCompressBean} into a {@link VideoFileInfo} for the preview.
     */
    private static VideoFileInfo buildFileInfo(VideoCompressBean bean) {
        // Copies bean fields into the info object the preview takes. The duration is divided by
        // 1000 for the float fields, so 90500 becomes 90.5.
        VideoFileInfo info = new VideoFileInfo();
        info.setPath(bean.getInputPath());
        info.setCount(bean.getHeight());
        info.setIndex(bean.getWidth());
        info.setThumbnailPath(bean.getVideoCodec());
        info.setOutputPath(bean.getAudioCodec());
        info.setBitrate(0.0);
        info.setSpeed(bean.getDuration() / 1000.0f);
        info.setDuration(0.0);
        info.setScale(bean.getDuration() / 1000.0f);
        info.setStartTime(bean.getDuration() / 1000.0f);
        info.setCodec(bean.getFrameRate());
        return info;
    }

    /** Creates a {@link PreviewFragment} and adds it to the preview container. */
    private void loadPreview() {
        // This needs mediaBean filled and previewHeight set; it is reached only through
        // waitForLayoutThenLoad.
        previewFragment = PreviewFragment.newInstance(
                0,
                (int) mediaBean.getClipDuration(),
                buildFileInfo(mediaBean),
                previewHeight, 2);
        // Places the fragment in the t7 container, the same view whose height
        // waitForLayoutThenLoad measures.
        AppActivity.replaceFragment(R.id.t7, getSupportFragmentManager(), previewFragment, false);
    }

    /**
     * Initializes the bean from saved state or the intent, then loads its parameters.
     *
     * @param savedInstanceState non-null when restoring a saved state
     */
    private void initData(Bundle savedInstanceState) {
        // On recreation the bean and the measured preview height come back from the bundle. If no
        // bean is restored, the code below builds one from the intent.
        if (savedInstanceState != null) {
            mediaBean = savedInstanceState.getParcelable("NRbpWkys");
            previewHeight = savedInstanceState.getInt("Wk8b3RoV", 0);
        }
        if (mediaBean == null) {
            mediaBean = new VideoCompressBean();
            // Resolves the intent's Uri to a file path; all later setup steps read the file at
            // this path.
            Uri uri = getIntent().getParcelableExtra("pWkNRbys");
            mediaBean.setInputPath(UriUtils.getPath(this, uri, false));
        }
        // Files whose extension is in the audio-only set are rejected before any media parsing. An
        // empty extension is let through.
        String ext = FileUtils.getExtension(mediaBean.getInputPath());
        if (!TextUtils.isEmpty(ext) && MediaUtils.getAudioOnlyFormats().contains(ext)) {
            onLoadFailed(1);
            return;
        }
        // This local shadows the savedParams field, which is left untouched here. A string carried
        // by the intent is parsed at once; otherwise loadMediaInfo(false) is asked to produce it.
        String savedParams = getIntent().getStringExtra("2dbpsxys");
        if (savedParams == null) {
            loadMediaInfo(false);
        } else {
            onMediaInfoLoaded(savedParams);
        }
    }

    /** Waits for the preview container to be laid out, then calls {@link #loadPreview()}. */
    private void waitForLayoutThenLoad() {
        // A height of 0 or less, the default when nothing was restored, means the container must
        // be measured first.
        if (previewHeight <= 0) {
            View previewContainer = findViewById(R.id.t7);
            ViewTreeObserver vto = previewContainer.getViewTreeObserver();
            // If the observer is no longer alive, no listener is added and the preview is not
            // loaded on this path.
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Global layout fires on every layout pass, so removing the listener first
                        // makes the preview load only once.
                        previewContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        previewHeight = previewContainer.getMeasuredHeight();
                        loadPreview();
                    }
                });
            }
        } else {
            loadPreview();
        }
    }

    /**
     * Fills the bean from a media parameter string.
     *
     * @param params serialized map of media parameters
     */
    @Override
    protected void onMediaInfoLoaded(String params) {
        // A null map fails the load with code 1, the same code as every other rejection path here.
        Map<String, String> map = MediaConverter.parseInfoMap(params);
        if (map == null) {
            onLoadFailed(1);
            return;
        }

        String outPath = map.get("DwOxyfPa");
        long duration = MediaUtils2.parseLong(map.get("1UgQUfkN"), 0L);
        // The value is the difference of two parsed fields, each 0 when missing. For example, 1200
        // minus 128 gives 1072, while a result of 0 or less rejects the media.
        int bitrate = MediaUtils2.parseIntOrDefault(map.get("b0pfCh4E"), 0)
                - MediaUtils2.parseIntOrDefault(map.get("wOwYbNVc"), 0);
        if (TextUtils.isEmpty(outPath) || duration <= 0 || bitrate <= 0) {
            // The map is kept on failure so buildMultiSelectList can reuse it without parsing
            // again.
            savedParams = map;
            onLoadFailed(1);
            return;
        }

        String audioCodec = map.get("wszr2sAQ");
        int width = MediaUtils2.parseIntOrDefault(map.get("IuHg0EbB"), 0);
        int height = MediaUtils2.parseIntOrDefault(map.get("WX6V1ecJ"), 0);
        int frameRate = MediaUtils2.parseIntOrDefault(map.get("1ecJWX6V"), 0);
        mediaBean.setDuration(duration);
        mediaBean.setClipDuration(duration);
        String ext = FileUtils.getExtension(mediaBean.getInputPath());
        mediaBean.setAudioCodec(MediaUtils.chooseAudioEncoder(ext, audioCodec));
        mediaBean.setVideoCodec(MediaUtils.chooseVideoEncoder(ext, outPath));
        mediaBean.setWidth(width);
        mediaBean.setHeight(height);
        mediaBean.setFrameRate(frameRate);
        // The computed difference is stored as the target size, and it feeds every estimateSize
        // call here and in CompressSizeDialog.
        mediaBean.setTargetSize(bitrate);
        File file = new File(mediaBean.getInputPath());
        // File.length() returns 0 for a missing file, so the size becomes 0 instead of throwing.
        mediaBean.setSize(file.length());
        // These defaults match the dialog's Medium preset: mode 2, scaleMedium dimensions and
        // quality 75, which is also the percentage used for the first estimate below.
        mediaBean.setSizeMode(2);
        mediaBean.setTargetWidth(CompressUtils.scaleMedium(mediaBean.getWidth()));
        mediaBean.setTargetHeight(CompressUtils.scaleMedium(mediaBean.getHeight()));
        mediaBean.setQuality(75);
        updateSizeInfo(2, mediaBean.getTargetWidth(), mediaBean.getTargetHeight());
        // Shows the R.string.nl label followed by the bean's duration text.
        estimatedSizeText.setText(String.format("%s: %s",
                getString(R.string.nl), mediaBean.getDurationText()));
        durationMs = CompressUtils.estimateSize(75, mediaBean.getTargetSize(), mediaBean.getDuration());
        durationText.setText(MediaUtils2.formatValue(durationMs));
        // Called last because loadPreview reads the clip duration and other fields that were only
        // just set on the bean.
        waitForLayoutThenLoad();
    }

    /** No extra parameters are appended for video compression. */
    @Override
    protected void appendDebugInfo(StringBuilder sb) {
    }

    @Override
    protected ArrayList<MultiSelectVideoInfo> buildMultiSelectList() {
        ArrayList<MultiSelectVideoInfo> result = new ArrayList<>();
        MultiSelectVideoInfo info = new MultiSelectVideoInfo();
        info.setFilePath(mediaBean.getInputPath());
        info.setTitle(FileUtils.getFileName(mediaBean.getInputPath()));
        // Parse the info string when no parameter map has been kept yet.
        if (savedParams == null || savedParams.size() == 0) {
            savedParams = MediaConverter.parseInfoMap(info.getMimeType());
        }
        // If parsing still yields null, the info keeps only the path and title.
        if (savedParams != null) {
            info.setFileName(savedParams.get("DwOxyfPa"));
            info.setAlbumName(savedParams.get("wszr2sAQ"));
            info.setDuration(MediaUtils2.parseLong(savedParams.get("1UgQUfkN"), 0L));
            // The formatted size of the input file is stored in the thumbnail path field.
            info.setThumbnailPath(MediaUtils2.formatValue(new File(mediaBean.getInputPath()).length()));
            info.setWidth(MediaUtils2.parseIntOrDefault(savedParams.get("IuHg0EbB"), 0));
            info.setHeight(MediaUtils2.parseIntOrDefault(savedParams.get("WX6V1ecJ"), 0));
        }
        result.add(info);
        return result;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lw) {
            showSizePopup();
        } else if (id == R.id.o3) {
            // The dialog is created once and reused. Its show method re-reads the bean's size mode
            // on every call, so the checked preset follows the bean.
            if (sizeDialog == null) {
                sizeDialog = new CompressSizeDialog();
                sizeDialog.setListener(this);
            }
            sizeDialog.show(this, mediaBean);
            Analytics.logEvent("VideoCompress_EditingPage", "Click_CompressSizeButton");
        } else if (id == R.id.a1h) {
            // The output name is the input's base name with the prefix VideoCompress_.
            mediaBean.setOutputName("VideoCompress_" + FileUtils.getBaseName(mediaBean.getInputPath()));
            // Takes the chosen quality percentage, the target size from onMediaInfoLoaded and the
            // clip duration.
            int bitrateK = CompressUtils.computeBitrate(
                    mediaBean.getQuality(),
                    mediaBean.getTargetSize(),
                    mediaBean.getClipDuration());
            // The computed bitrate is in kb/s; for example, 850 means "850k".
            mediaBean.setVideoBitrate(bitrateK);
            // Swap output width and height for rotated videos
            if (mediaBean.getFrameRate() % 180 != 0) {
                int temp = mediaBean.getTargetWidth();
                mediaBean.setTargetWidth(mediaBean.getTargetHeight());
                mediaBean.setTargetHeight(temp);
            }
            // The bean is enqueued only after its bitrate and final target dimensions are set.
            ConvertManager.getInstance().enqueue(mediaBean);
            // The intent's boolean extra is passed to finishEditing as is, and it defaults to
            // false when absent.
            finishEditing(getIntent().getBooleanExtra("1gjNLro", false));
            Analytics.logEvent("VideoCompressor_UserFlow", "Click_CompressButton");
            Analytics.logScreen("VideoCompressor", "Click_CompressButton");
            // trackCompressClick reads the mode and quality that were last written to the bean.
            trackCompressClick();
        }
    }

    /**
     * Called when the user picks a compression size in {@link CompressSizeDialog}.
     *
     * @param mode      selected size mode (1=Small, 2=Medium, 3=Large, 4=Custom)
     * @param outWidth  output video width in pixels
     * @param outHeight output video height in pixels
     * @param type      compression percentage (e.g. 50, 75, 100, or custom-derived)
     * @param fileSize  estimated compressed file size
     */
    @Override
    public void onSizeSelected(int mode, int outWidth, int outHeight, int type, long fileSize) {
        // trackCompressClick later reads the mode back with getSizeMode.

        mediaBean.setSizeMode(mode);
        // These targets may be swapped again at compress time, depending on the frame-rate check.
        mediaBean.setTargetWidth(outWidth);
        mediaBean.setTargetHeight(outHeight);

        // For Custom the dialog sends seek progress plus 10, so progress 30 stores quality 40.
        mediaBean.setQuality(type);
        // The dialog's estimate is stored so that this screen's value matches what the dialog
        // showed.
        durationMs = fileSize;
        if (durationText != null) {
            durationText.setText(MediaUtils2.formatValue(fileSize));
        }
        // Refreshes the label and resolution text with the same values just written to the bean.
        updateSizeInfo(mode, outWidth, outHeight);
    }
}
