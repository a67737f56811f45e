/*
 * Lets the user pick an output format for a list of media files and queue a conversion job for
 * each one. The incoming list is shown in one RecyclerView and the formats in a 4-column grid. In
 * auto-convert mode a background thread first fills in each file's media fields. processSelection
 * then hands files whose codec check passes, or whose duration is zero or less, back to the caller
 * after DuplicateChecker confirms. On convert, each remaining usable file becomes a FormatBean
 * queued on ConvertManager. One job opens the result page; several open MainActivity and close
 * this screen.
 */
package com.torsavia.videotomp3;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.application.App;
import com.torsavia.videotomp3.bean.BaseMediaBean;
import com.torsavia.videotomp3.bean.FormatBean;
import com.torsavia.videotomp3.bean.MultiSelectVideoInfo;
import com.torsavia.videotomp3.service.ConvertManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mp3videoconverter.videotomp3.videotomp3converter.R;

import com.torsavia.videotomp3.utils.customglide.CoverModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import unnamed.CodecTable;
import unnamed.ConvertEvents;
import unnamed.DensityUtil;
import unnamed.DuplicateChecker;
import unnamed.FileUtils;
import com.torsavia.videotomp3.view.GridSpacingItemDecoration;
import unnamed.MediaConverter;
import unnamed.MediaUtils;
import unnamed.MediaUtils2;
import unnamed.Analytics;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

/**
 * Acts as the click listener for the back and convert buttons. Both adapters are inner classes
 * because they read and change this activity's selection state.
 */
public class MediaFormatActivity extends BaseBannerAdActivity implements View.OnClickListener, ConvertEvents.Listener {

    private Context context;
    private Toolbar toolbar;
    private TextView convertButton;
    private ProgressDialog progressDialog;

    /**
     * The adapter holds this same list object, not a copy. Removals and the clear-and-refill in
     * processSelection therefore show up once notifyDataSetChanged is called.
     */
    private ArrayList<MultiSelectVideoInfo> selectedVideos;
    /**
     * Paths handed back to the caller in finishWithResult. It is created lazily, so it stays null
     * until a file is removed or confirmed in processSelection.
     */
    private ArrayList<String> resultPaths;

    private VideoListAdapter selectedAdapter;
    
    private ArrayList<FormatItem> formatItems;
    private FormatAdapter formatAdapter;

    /**
     * An intent extra where the value 4 selects audio mode (see isAudioMode); any other value uses
     * the video tables.
     */
    private int mediaType;
    /**
     * Position in formatItems of the format the user tapped; -1 means nothing has been chosen yet.
     * It is also used as an index into CodecTable's codec arrays.
     */
    private int selectedFormatIndex = -1;
    /**
     * Extension shared by every selected file, or empty when they differ or have none. The grid
     * label matching it gets its own style and cannot be chosen.
     */
    private String selectedFormat = "";

    /**
     * Both flags hide the back view. While either is set, onStart skips the editing-page events.
     */
    private boolean autoConvert;
    private boolean isBatchFlow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        setContentView(R.layout.ac);

        initViews();
        readIntent();
    }

    /**
     * Wires the toolbar, buttons and both lists. readIntent runs afterwards and needs toolbar and
     * both adapters to exist.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.a0u);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
                Analytics.logEvent(eventPrefix + "Edit", "Click_Back");
            }
        });

        View backView = findViewById(R.id.bl);
        backView.setOnClickListener(this);

        isBatchFlow = getIntent().getBooleanExtra("1gjNLro", false);
        autoConvert = getIntent().getBooleanExtra("12jkL3Fo", false);
        // In auto-convert or batch flow the back view is hidden, which removes that way of
        // returning to the caller.
        if (autoConvert || isBatchFlow) {
            backView.setVisibility(View.GONE);
        }

        convertButton = (TextView) findViewById(R.id.fd);
        convertButton.setOnClickListener(this);

        // Convert stays disabled until a format tile is tapped; FormatAdapter.onClick is what
        // enables it.
        setConvertEnabled(false);

        RecyclerView formatRecycler = (RecyclerView) findViewById(R.id.iy);
        formatRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        formatRecycler.addItemDecoration(new GridSpacingItemDecoration(4, DensityUtil.dpToPx(context, 8.0F), DensityUtil.dpToPx(context, 12.0F)));
        formatAdapter = new FormatAdapter();
        formatRecycler.setAdapter(formatAdapter);

        RecyclerView videoRecycler = (RecyclerView) findViewById(R.id.u_);
        videoRecycler.setLayoutManager(new LinearLayoutManager(App.getContext()));
        selectedAdapter = new VideoListAdapter();
        videoRecycler.setAdapter(selectedAdapter);

        // The bottom margin can only be set once the bottom bar has been measured, so the work is
        // deferred to a layout listener.
        adjustBottomMargin(videoRecycler);
    }

    @Override
    public String getBannerAdUnitId() {
        return null;
    }

    /**
     * Outside auto-convert mode this replaces the launch intent with a fresh one. That intent
     * carries resultPaths, or no list when none were collected, and returns RESULT_OK. In
     * auto-convert mode no result is set at all.
     */
    protected void finishWithResult() {
        Intent intent = getIntent();
        if (!intent.getBooleanExtra("12jkL3Fo", false)) {
            intent = new Intent();
            if (resultPaths != null) {
                intent.putStringArrayListExtra("bJwuWQEM", resultPaths);
            }
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    private String eventPrefix;

    /**
     * Reads the launch extras and fills both lists. A missing intent or file list closes the
     * screen at once, before any later step can touch selectedVideos.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        selectedVideos = intent.getParcelableArrayListExtra("WQEMbJwu");
        if (selectedVideos == null) {
            finish();
            return;
        }

        mediaType = intent.getIntExtra("Ma42x34F", 0);
        // mediaType must be read before this point. isAudioMode, the event prefix and the toolbar
        // title all depend on it.
        eventPrefix = isAudioMode() ? "AudioConverter" : "VideoConverter";
        toolbar.setTitle(isAudioMode()?R.string.ak:R.string.p5);

        selectedAdapter.setItems(selectedVideos);
        selectedAdapter.notifyDataSetChanged();

        // This runs before loadMediaInfo, so the album names logged here are whatever the
        // parcelled items carried in.
        logFormats(selectedVideos);

        loadFormatItems();

        // Auto-convert queries real media info off the main thread first; processSelection then
        // runs from its completion callback. Otherwise processSelection runs at once on the
        // parcelled data.
        boolean autoConvert = intent.getBooleanExtra("12jkL3Fo", false);
        if (autoConvert) {
            loadMediaInfo(isAudioMode());
        } else {
            processSelection();
        }
    }

    protected void startConversion(BaseMediaBean baseMediaBean) {
        super.openResultPage(baseMediaBean, false, "", isBatchFlow);
    }

    /**
     * Filters out unusable files, builds one bean per remaining file and enqueues each. It then
     * picks where to navigate from the count.
     */
    private void onConvertClicked() {
        if (selectedVideos == null || selectedVideos.size() == 0) {
            showEmptyDialog();
            return;
        }

        ArrayList<MultiSelectVideoInfo> validVideos = new ArrayList<>();
        for (MultiSelectVideoInfo info : selectedVideos) {
            // A file is skipped when its required codec field is null, its duration is zero or
            // less, or its extension already equals the chosen codec. Example: three files, one
            // already in the target format and one with duration 0, leave count equal to 1.
            if (isInvalidInfo(info) || info.getDuration() <= 0 || isSameFormat(info.getFilePath())) {
                continue;
            }
            validVideos.add(info);
        }

        int count = validVideos.size();
        FormatBean formatBean1 = null;
        for (int i = 0; i < count; i++) {
            MultiSelectVideoInfo info = validVideos.get(i);
            FormatBean formatBean;
            if (isAudioMode()) {
                formatBean = buildAudioBean(info);
            } else {
                formatBean = buildVideoBean(info);
            }

            // Only the first bean is kept. It drives the single-file result page and the
            // saved-format event.
            if (i == 0) {
                formatBean1 = formatBean;
            }

            if (isAudioMode()) {
                logBitrate(formatBean);
            }

            // Each job is told the batch size, so the queue knows how many jobs belong together.
            ConvertManager.getInstance().enqueueBatched(formatBean, count);
        }

        // With count 0 this still calls startConversion with a null bean.
        if (count == 1) {
            startConversion(formatBean1);
        } else {
            // finish() only schedules the close, so saveSelectedFormat and the events below still
            // run.
            MainActivity.start(this, 1, (byte) 5);
            finish();
        }

        // Gets null when no file passed the filter, in which case saveSelectedFormat logs nothing.
        saveSelectedFormat(formatBean1);

        Analytics.logEvent(eventPrefix + "_UserFlow", "Click_ConvertButton");
        Analytics.logPageEvent(eventPrefix, "Click_ConvertButton");
        Analytics.logEvent(eventPrefix + "Edit", "Click_Convert");
    }

    /**
     * Builds a job for audio output. Duration and end time both equal the file duration, so the
     * whole file is converted. The chosen format index goes in as is.
     */
    private FormatBean buildAudioBean(MultiSelectVideoInfo info) {
        FormatBean spanText = new FormatBean();
        spanText.setKind(mediaType);
        spanText.setInputPath(info.getFilePath());
        spanText.setDuration(info.getDuration());
        spanText.setEndTime(info.getDuration());
        spanText.setFormatIndex(selectedFormatIndex);

        // The extension comes from the display title, not from the file path as it does elsewhere.
        String fileExtension = FileUtils.getFileExtension(info.getTitle());
        spanText.setExtension(fileExtension);

        // The info string stored by loadMediaInfo is parsed back into a map. When it is missing or
        // does not parse, only the basic fields set above are filled.
        final Map<String, String> map = MediaConverter.parseInfoMap(info.getMimeType());
        if (map != null) {
            String audioCodec = map.get("wszr2sAQ");
            String easyQuality = MediaUtils.extractLink(map);
            String outputExt = map.get("BPvnLrNG");
            String outputCodec = map.get("taUcSkao");
            String outputBitrate = map.get("JwX2n3bF");
            String forceSampleRate = map.get("aGR1Bsgw");
            String audioPreset = map.get("xyQ0hlM0");
            String channelLayout = map.get("n8jOmT4r");
            String outputTag = map.get("nb0OmT4N");
            String outputSuffix = map.get("bh4OmT5C");

            spanText.setAudioCodec(audioCodec);
            spanText.setBitrate(easyQuality);
            spanText.setSampleRate(outputExt);
            spanText.setChannels(outputCodec);
            spanText.setTitle(outputBitrate);
            spanText.setArtist(forceSampleRate);
            spanText.setAlbum(audioPreset);
            spanText.setGenre(channelLayout);
            spanText.setTrack(outputTag);
            spanText.setYear(outputSuffix);
        }

        return spanText;
    }

    /**
     * Builds a video job. Duration and end time are first taken from the list item and then
     * overwritten by the parsed map when one exists.
     */
    private FormatBean buildVideoBean(MultiSelectVideoInfo info) {
        FormatBean spanText = new FormatBean();
        spanText.setKind(mediaType);
        spanText.setInputPath(info.getFilePath());
        spanText.setDuration(info.getDuration());
        spanText.setEndTime(info.getDuration());
        spanText.setFormatIndex(selectedFormatIndex);

        String fileExtension = FileUtils.getFileExtension(info.getTitle());
        spanText.setExtension(fileExtension);

        // Numeric fields fall back to defaults when absent or unparsable: 0 for duration, width
        // and height, 128000 for the bitrate and -1 for the video bitrate.
        final Map<String, String> map = MediaConverter.parseInfoMap(info.getMimeType());
        if (map != null) {
            String audioCodec = map.get("wszr2sAQ");
            String videoCodec = map.get("DwOxyfPa");
            boolean sdFormat = "1".equals(map.get("0SdJw2cS"));
            boolean has07 = "1".equals(map.get("zz8lJi6I"));
            // This parsed duration, not the list item's, becomes the job length. A map without it
            // gives a job with duration 0.
            long duration = MediaUtils2.parseLong(map.get("1UgQUfkN"), 0L);
            int width = MediaUtils2.parseInt(map.get("IuHg0EbB"), 0);
            int height = MediaUtils2.parseInt(map.get("WX6V1ecJ"), 0);
            int bitRate = MediaUtils2.parseInt(map.get("1ecJWX6V"), 0);

            spanText.setDuration(duration);
            spanText.setEndTime(duration);
            spanText.setAudioCodec(audioCodec);
            spanText.setVideoCodec(videoCodec);
            spanText.setHasAudio(sdFormat);
            spanText.setHasVideo(has07);
            spanText.setWidth(width);
            spanText.setHeight(height);
            spanText.setRotation(bitRate);
            // The extracted value is turned into an int and back into a String. A missing value
            // therefore becomes "128000" rather than null.
            spanText.setBitrate(String.valueOf(MediaUtils2.parseInt(MediaUtils.extractLink(map), 128000)));

            int videoTimeTiming = MediaUtils2.parseInt(map.get("Ey2fCh0r"), -1);
            spanText.setVideoBitrate(videoTimeTiming);
        }

        return spanText;
    }

    /**
     * Does nothing for an empty or missing list, so the dialog is never shown and processSelection
     * is never reached.
     */
    protected void loadMediaInfo(boolean isAudioOnly) {
        if (selectedVideos != null && selectedVideos.size() != 0) {
            // The dialog is created once and reused. It cannot be cancelled, which holds the user
            // on this screen until the thread posts back.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(getString(R.string.gt));
            }

            progressDialog.show();

            // Media probing runs on a plain thread because queryMediaInfo may be slow. The thread
            // writes straight into the shared list items.
            new Thread() {
                @Override
                public void run() {
                    for (MultiSelectVideoInfo selectedVideo : selectedVideos) {
                        String filePath = selectedVideo.getFilePath();
                        String mimeType = null;
                        if (!TextUtils.isEmpty(filePath)) {
                            mimeType = MediaConverter.queryMediaInfo(filePath, isAudioOnly);
                        }
                        // A null is stored when the path is empty, so buildAudioBean and
                        // buildVideoBean later find no map for that file.
                        selectedVideo.setMimeType(mimeType);

                        Map<String, String> map = MediaConverter.parseInfoMap(mimeType);
                        if (map != null) {
                            selectedVideo.setFileName(map.get("DwOxyfPa"));
                            selectedVideo.setAlbumName(map.get("wszr2sAQ"));
                            selectedVideo.setDuration(MediaUtils2.parseLong(map.get("1UgQUfkN"), 0L));
                            // The thumbnail-path field receives the formatted file size. bindItem
                            // shows it as the first part of the detail line.
                            selectedVideo.setThumbnailPath(MediaUtils2.formatSize(new File(selectedVideo.getFilePath()).length()));
                        }

                        String fileExtension = FileUtils.getFileExtension(filePath);
                        // Files whose extension is in the getSd2Formats list get duration 0. They
                        // then take the "duration zero or less" path in processSelection, bindItem
                        // and onConvertClicked.
                        if (!TextUtils.isEmpty(fileExtension) && MediaUtils.getSd2Formats().contains(fileExtension)) {
                            selectedVideo.setDuration(0L);
                        }
                    }

                    // UI work has to return to the main thread. The isFinishing check keeps a
                    // closing screen from touching the dialog or lists.
                    App.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                progressDialog.dismiss();
                                updateSelectedFormat();
                                processSelection();
                            }
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * Splits the list in two. Files with duration zero or less, or whose codec check passes, are
     * handed back to the caller; the rest stay here for conversion.
     */
    private void processSelection() {
        final List<String> titles = new ArrayList<>();
        final List<MultiSelectVideoInfo> pendingList = new ArrayList<>();
        final List<MultiSelectVideoInfo> validList = new ArrayList<>();
        for (MultiSelectVideoInfo info : selectedVideos) {
            boolean codecSupportedFor = MediaUtils.isCodecSupportedFor(isAudioMode(), info.getAlbumName(), info.getFileName());
            // Example: a file with duration 0 goes to validList even when its codec check fails,
            // and one with a positive duration and a failed check stays pending.
            if (info.getDuration() <= 0 || codecSupportedFor) {
                validList.add(info);
                titles.add(info.getTitle());
            } else {
                pendingList.add(info);
            }
        }

        // When nothing qualifies, no dialog is shown and the whole list stays on screen.
        if (validList.size() == 0) {
            return;
        }

        // The callback is where the split is applied. Nothing in resultPaths or the list changes
        // until onConfirm runs.
        DuplicateChecker.show(this, titles, new DuplicateChecker.Callback() {
            @Override
            public void onConfirm() {
                if (resultPaths == null) {
                    resultPaths = new ArrayList<>();
                }
                for (MultiSelectVideoInfo videoInfo : validList) {
                    resultPaths.add(videoInfo.getFilePath());
                }

                // When every file was handed back, the screen closes with them. Otherwise only the
                // pending files stay listed.
                if (validList.size() == selectedVideos.size()) {
                    finishWithResult();
                } else {
                    // The list is emptied and refilled in place, keeping the adapter and
                    // selectedVideos pointing at the same object.
                    if (selectedAdapter != null) {
                        selectedVideos.clear();
                        selectedVideos.addAll(pendingList);
                        selectedAdapter.setItems(selectedVideos);
                        selectedAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * A removed file is not dropped silently: its path joins resultPaths and goes back to the
     * caller. Removing the last item closes the screen.
     */
    private void removeVideo(MultiSelectVideoInfo videoInfo) {
        if (selectedVideos == null || videoInfo == null) {
            return;
        }
        selectedVideos.remove(videoInfo);
        updateSelectedFormat();

        selectedAdapter.notifyDataSetChanged();

        if (resultPaths == null) {
            resultPaths = new ArrayList<>();
        }
        resultPaths.add(videoInfo.getFilePath());

        // The adapter counts the same list that was just shrunk, so this becomes zero exactly when
        // selectedVideos is empty.
        if (selectedAdapter.getItemCount() <= 0) {
            finishWithResult();
        }
    }

    /**
     * Recomputes the shared source extension. When the current choice equals it, convert is
     * disabled. It has to run after any change to the list or to formatItems.
     */
    private void updateSelectedFormat() {
        if (selectedVideos == null || selectedVideos.size() <= 0) {
            return;
        }
        // Reset before the checks, so an empty first extension or mixed extensions leave it empty.
        selectedFormat = "";

        String firstExt = FileUtils.getFileExtension(selectedVideos.get(0).getFilePath());
        if (TextUtils.isEmpty(firstExt)) {
            return;
        }

        boolean hasSameFormat = true;
        for (MultiSelectVideoInfo info : selectedVideos) {
            if (!firstExt.equalsIgnoreCase(FileUtils.getFileExtension(info.getFilePath()))) {
                hasSameFormat = false;
                break;
            }
        }

        if (hasSameFormat) {
            // The extension matching CodecTable.audioCodecs[2] is shown as "aac", and every other
            // extension is kept as is.
            selectedFormat = firstExt.equalsIgnoreCase(CodecTable.audioCodecs[2])?"aac":firstExt;
            formatAdapter.notifyDataSetChanged();

            // With no format chosen yet there is nothing to compare, and the convert button is
            // already disabled.
            if (selectedFormatIndex < 0) {
                return;
            }
            // The chosen index is looked up in audioCodecs or videoCodecs. For audio this differs
            // from formatNames, which supplies the visible labels.
            String currentFormat = isAudioMode() ? CodecTable.audioCodecs[selectedFormatIndex] : CodecTable.videoCodecs[selectedFormatIndex];
            if (selectedFormat.equalsIgnoreCase(currentFormat)) {
                setConvertEnabled(false);
            }
        }
    }

    /**
     * Audio mode needs the album-name field and video mode the file-name field. These are the
     * fields loadMediaInfo fills from the parsed map.
     */
    private boolean isInvalidInfo(MultiSelectVideoInfo info) {
        return isAudioMode() ? info.getAlbumName() == null : info.getFileName() == null;
    }

    private boolean isAudioMode() {
        return mediaType == 4;
    }

    /**
     * The button stays visible but stops taking clicks, and its background changes to show the
     * state.
     */
    private void setConvertEnabled(boolean enabled) {
        convertButton.setClickable(enabled);
        convertButton.setBackgroundResource(enabled ? R.drawable.f6 : R.drawable.dl);
    }

    private void loadFormatItems() {
        formatItems = new ArrayList<>();

        // Audio mode lists formatNames, any other type the video codecs, the tables the chosen
        // index is looked up in. Labels are upper-cased, so every comparison ignores case.
        String[] arr = isAudioMode()?CodecTable.formatNames:CodecTable.videoCodecs;
        for (String format : arr) {
            FormatItem formatItem = new FormatItem(format.toUpperCase(), false);
            formatItems.add(formatItem);
        }

        updateSelectedFormat();
    }

    /**
     * Returns true when a file's extension already equals the chosen codec, so onConvertClicked
     * skips converting it. With no choice or no extension it returns false.
     */
    private boolean isSameFormat(String filePath) {
        String extension = FileUtils.getFileExtension(filePath);
        if (TextUtils.isEmpty(extension) ||
                selectedFormatIndex == -1) {
            return false;
        }

        String selectedFormat = isAudioMode() ? CodecTable.audioCodecs[selectedFormatIndex] : CodecTable.videoCodecs[selectedFormatIndex];
        return selectedFormat.equalsIgnoreCase(extension);
    }

    /**
     * Gives the file list a bottom margin equal to the bottom bar's height once the bar has been
     * laid out.
     */
    private void adjustBottomMargin(final RecyclerView recyclerView) {
        final View bottomBar = findViewById(R.id.o1);
        ViewTreeObserver viewTreeObserver = bottomBar.getViewTreeObserver();
        if (!viewTreeObserver.isAlive()) {
            return;
        }

        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver observer = bottomBar.getViewTreeObserver();
                // The listener is removed first so it runs once. Setting layout params triggers
                // another layout pass, which would otherwise call it again.
                observer.removeOnGlobalLayoutListener(this);
                int height = bottomBar.getHeight();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                params.bottomMargin = height;
                recyclerView.setLayoutParams(params);
            }
        });
    }

    private void logBitrate(FormatBean formatBean) {
        // The bitrate is a plain integer in bits per second; a missing or unparsable value logs
        // "None". Upper bounds are inclusive: 96000 logs "(64-128]kb/s" and 128000 does too.
        int bitRate = MediaUtils2.parseInt(formatBean.getBitrate(), 0);
        Analytics.logEvent("AudioConvert_OriginalBitrate",
                bitRate == 0 ? "None" : bitRate <= 32 * 1000 ? "[0-32]kb/s" : bitRate <= 64 * 1000 ? "(32-64]kb/s" : bitRate <= 128 * 1000 ? "(64-128]kb/s" :
                        bitRate <= 192 * 1000 ? "(128-192]kb/s" : bitRate <= 320 * 1000 ? "(192-320]kb/s" : bitRate <= 512 * 1000 ? "(320-512]kb/s" :">512kb/s");
    }

    /**
     * Logs the output format of the first queued job under the current event prefix.
     */
    private void saveSelectedFormat(FormatBean formatBean) {
        if (formatBean == null) return;
        Analytics.logEvent(eventPrefix + "Saved_SelectFormat",
                formatBean.getOutputFormat());
    }

    /**
     * Logs each distinct album-name value among the audio files once. Example: three audio files
     * sharing one value send a single event.
     */
    private void logFormats(ArrayList<MultiSelectVideoInfo> selectedVideos) {
        Set<String> formatsSet = new HashSet<>();
        for (MultiSelectVideoInfo info : selectedVideos) {
            String filePath = info.getFilePath();
            // Only paths that MediaUtils identifies as audio files are counted; video files
            // contribute nothing.
            if (MediaUtils.isAudioFile(filePath)) {
                formatsSet.add(info.getAlbumName());
            }
        }

        for (String s : formatsSet) {
            Analytics.logEvent("AudioConvert_OriginalFormat", s);
        }
    }

    /**
     * Shown when convert is pressed with no files. The dialog cannot be dismissed except by its
     * button, which returns to the caller.
     */
    private void showEmptyDialog() {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.mp)
                .setPositiveButton(R.string.au, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finishWithResult();
                    }
                })
                .show();
    }

    private static class FormatHolder extends RecyclerView.ViewHolder {
        final TextView label;

        FormatHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.iw);
        }
    }

    /**
     * Renders the format tiles and handles taps. Tapping changes selectedFormatIndex and the
     * tiles' selected flags, and enables convert.
     */
    public class FormatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

        @Override
        public int getItemCount() {
            // Returns 0 for a missing or empty list, so no row is bound before loadFormatItems
            // runs.
            return formatItems != null && formatItems.size()>0 ? formatItems.size() : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.da, parent, false);
            return new FormatHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (position >= 0 && position < formatItems.size()) {
                FormatHolder formatHolder = (FormatHolder) holder;
                FormatItem formatItem = formatItems.get(position);

                formatHolder.label.setText(formatItem.label);
                // The source-format check is tested before the selected flag, so a tile matching
                // selectedFormat always shows the source style.
                if (selectedFormat.equalsIgnoreCase(formatItem.label)) {
                    formatHolder.label.setTextColor(context.getResources().getColor(R.color.bo));
                    formatHolder.label.setBackgroundResource(R.drawable.dj);
                } else {
                    formatHolder.label.setTextColor(formatItem.selected ? context.getResources().getColor(R.color.ep) : context.getResources().getColor(R.color.bo));
                    formatHolder.label.setBackgroundResource(formatItem.selected ? R.drawable.dg : R.drawable.dp);
                }

                // The adapter position is stored as the tag so the single shared listener can tell
                // which tile was tapped.
                formatHolder.itemView.setTag(position);
                formatHolder.itemView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            if (position < 0 || position >= formatItems.size()) return;
            FormatItem formatItem = formatItems.get(position);
            // Tapping the tile that matches the files' own format does nothing, so it can never
            // become the target.
            if (selectedFormat.equalsIgnoreCase(formatItem.label)) {
                return;
            }

            // Only one tile is selected at a time: all flags are cleared before the tapped one is
            // set.
            for (FormatItem item : formatItems) {
                item.selected = false;
            }

            // The grid position doubles as the index into CodecTable arrays, so formatItems must
            // stay in table order.
            selectedFormatIndex = position;
            formatItems.get(position).selected = true;

            notifyDataSetChanged();

            // Convert is enabled here even if updateSelectedFormat later disables it because a
            // removal makes this choice match the source.
            setConvertEnabled(true);
        }
    }

    private static class FormatItem {
        String label;
        boolean selected;

        public FormatItem(String label, boolean selected) {
            this.label = label;
            this.selected = selected;
        }
    }

    private static class VideoHolder extends RecyclerView.ViewHolder {
        final ImageView videoThumb;
        final ImageView audioThumb;
        final TextView detailText;
        final TextView titleText;
        final TextView extraText;
        final ImageView deleteButton;

        VideoHolder(View itemView) {
            super(itemView);
            detailText = (TextView) itemView.findViewById(R.id.gu);
            titleText = (TextView) itemView.findViewById(R.id.rm);
            extraText = (TextView) itemView.findViewById(R.id.ip);
            deleteButton = (ImageView) itemView.findViewById(R.id.dl);
            audioThumb = (ImageView) itemView.findViewById(R.id.cg);
            videoThumb = (ImageView) itemView.findViewById(R.id.a4s);
        }
    }

    /**
     * Lists the selected files with a thumbnail, a detail line and a delete button that calls
     * removeVideo.
     */
    public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

        private ArrayList<MultiSelectVideoInfo> items;

        /**
         * Stores the caller's list by reference, so later changes to it are visible after a
         * notifyDataSetChanged call.
         */
        public void setItems(ArrayList<MultiSelectVideoInfo> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items != null ?items.size():0;
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they shift when an item is removed.
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.db, parent, false);
            return new VideoHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            // Skips binding while the activity is closing so that no Glide loads start for a
            // finishing context.
            if (isFinishing()) return;
            bindItem(holder, i);
        }

        private void bindItem(RecyclerView.ViewHolder holder, int i) {
            final MultiSelectVideoInfo info = items.get(i);

            VideoHolder itemHolder = (VideoHolder) holder;
            itemHolder.titleText.setText(info.getTitle());
            itemHolder.deleteButton.setTag(info);
            itemHolder.deleteButton.setOnClickListener(this);

            // Chooses the row state. Duration zero or less shows one message, a missing codec
            // field shows another, and 0 means a normal row.
            int tipsId = info.getDuration() <= 0 ? R.string.df : isInvalidInfo(info) ? R.string.di : 0;
            if (tipsId == 0) {
                itemHolder.titleText.setTextColor(context.getResources().getColor(R.color.a4));
                itemHolder.detailText.setTextColor(context.getResources().getColor(R.color.bb));
                // The detail line becomes the formatted size, plus " | " and the extension when
                // one exists.
                itemHolder.detailText.setText(info.getThumbnailPath());

                String extension = FileUtils.getFileExtension(info.getFilePath());
                if (!TextUtils.isEmpty(extension)) {
                    itemHolder.detailText.append(" | ");
                    itemHolder.detailText.append(extension);
                }

                if (isAudioMode()) {
                    itemHolder.videoThumb.setVisibility(View.GONE);
                    itemHolder.audioThumb.setVisibility(View.VISIBLE);
                    Glide.with(context)
                            .load(new CoverModel(info.getFilePath()))
                            .centerInside()
                            .placeholder(R.drawable.ch)
                            .into(itemHolder.audioThumb);
                } else {
                    itemHolder.videoThumb.setVisibility(View.VISIBLE);
                    itemHolder.audioThumb.setVisibility(View.GONE);
                    Glide.with(context)
                            .load(new CoverModel(info.getFilePath(), info.getDuration()))
                            .transform(new CenterCrop(), new RoundedCorners(DensityUtil.dpToPx(MediaFormatActivity.this, 2.0F)))
                            .placeholder(R.drawable.g3)
                            .into(itemHolder.videoThumb);
                }
            } else {
                itemHolder.videoThumb.setVisibility(View.VISIBLE);
                itemHolder.audioThumb.setVisibility(View.GONE);
                itemHolder.titleText.setTextColor(context.getResources().getColor(R.color.av));
                itemHolder.detailText.setTextColor(context.getResources().getColor(R.color.av));
                itemHolder.detailText.setText(tipsId);
                // The pending Glide load is cleared before the static image is set, so a recycled
                // row cannot later receive an earlier file's thumbnail.
                Glide.with(context).clear(itemHolder.videoThumb);
                itemHolder.videoThumb.setImageResource(R.drawable.j6);
            }
        }

        @Override
        public void onClick(View v) {
            if (isFinishing()) return;
            // The tag holds the row's file, set in bindItem, so a click reaches removeVideo
            // without looking up a position.
            if (v.getTag() instanceof MultiSelectVideoInfo) {
                MultiSelectVideoInfo info = (MultiSelectVideoInfo) v.getTag();
                switch (v.getId()) {
                    case R.id.dl:
                        removeVideo(info);
                        break;
                }
            }
        }
    }

    /**
     * Back always goes through finishWithResult, so files already removed or confirmed still reach
     * the caller.
     */
    @Override
    public void onBackPressed() {
        Analytics.logEvent(eventPrefix + "Edit", "Click_Back");
        finishWithResult();
    }

    @Override
    public void onClick(View v) {
        // Clicks arriving while the screen is closing are ignored, which blocks a second finish or
        // a conversion started after leaving.
        if (isFinishing()) return;
        switch (v.getId()) {
            case R.id.bl:
                finishWithResult();
                Analytics.logEvent(eventPrefix + "Edit", "Click_AddFiles");
                break;
            case R.id.fd:
                onConvertClicked();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The editing-page events are logged only in the manual flow. The show event is logged on
        // every start, including returns from other screens.
        if (!autoConvert && !isBatchFlow) {
            Analytics.logEvent(eventPrefix + "_UserFlow", "EditingPage");
            Analytics.logPageEvent(eventPrefix, "EditingPage");
        }

        Analytics.logEvent(eventPrefix + "Edit", isAudioMode() ? "AudioConverterShow" : "VideoConverterShow");
    }

}
