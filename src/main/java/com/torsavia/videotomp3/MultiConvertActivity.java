/*
 * Lets the user review selected media files, then either convert each one separately or join them
 * into one audio file; the editType extra picks the mode, with 1 meaning merge. In batch mode,
 * per-file settings live in a ConvertBean map keyed by file path. They are edited one at a time in
 * ConvertActivity or all at once through the format dialog, and are queued after an ad unlock
 * step. In merge mode, items are reordered by drag, trimmed in AudioCutterActivity, previewed by
 * AudioMergePlayerController and joined by one filter graph. Back, home and the add buttons return
 * removed paths, beans, order and format choice to the caller.
 */
package com.torsavia.videotomp3;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.torsavia.videotomp3.bean.AudioCutterBean;
import com.torsavia.videotomp3.bean.AudioMergerBean;
import com.torsavia.videotomp3.bean.ConvertBean;
import com.torsavia.videotomp3.bean.MultiSelectVideoInfo;
import com.torsavia.videotomp3.convert.widget.SegmentedProgress;
import com.torsavia.videotomp3.picker.AudioPreviewer;
import com.torsavia.videotomp3.picker.MediaFileInfo;
import com.torsavia.videotomp3.service.ConvertManager;
import com.torsavia.videotomp3.utils.widget.BarView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mp3videoconverter.videotomp3.videotomp3converter.R;
import unnamed.FooterViewHolder;
import unnamed.FileUtils;
import unnamed.Logger;
import unnamed.OutputPathUtils;
import unnamed.DensityUtil;
import unnamed.MediaUtils;
import unnamed.MergeUnifyPlayer;
import unnamed.MessageUtils;
import com.torsavia.videotomp3.utils.customglide.CoverModel;
import unnamed.AspectRatioUtils;
import unnamed.CodecTable;
import unnamed.PopupItem;
import unnamed.ItemPopupMenu;
import unnamed.ItemDragAdapter;
import unnamed.MediaUtils2;
import com.torsavia.videotomp3.utils.DialogUtils;
import unnamed.Analytics;
import unnamed.AdHelper;
import unnamed.TimeFormatUtil;
import unnamed.MediaConverter;
import unnamed.AudioMergePlayerController;
import unnamed.ListEditor;

/**
 * The page is the target for its own click, drag, dialog and player callbacks. The inner
 * ItemAdapter reads the outer fields directly, so selectedVideos, convertBeans and
 * playerController are shared state between the page and its rows.
 */
public class MultiConvertActivity extends BaseBannerAdActivity implements View.OnClickListener, ItemDragAdapter.ItemDragCallback, DialogUtils.DialogCallback, AudioMergePlayerController.Listener {
    private LinearLayoutManager layoutManager;
    private TextView applyButton;
    /**
     * Holds per-file convert settings keyed by getFilePath(). readIntentExtras creates an empty
     * map in batch mode when the caller sent none. In merge mode it can stay null, which is why
     * finishWithResult and removeVideo check it.
     */
    private HashMap<String, ConvertBean> convertBeans;
    private ItemAdapter adapter;
    private ImageView playButton;
    /**
     * Holds the radio button id of the chosen output format, not a format index. It defaults to
     * R.id.is, is restored from the intent and is sent back to the caller so the choice survives a
     * round trip.
     */
    private int formatViewId = R.id.is;
    private TextView formatTypeView;
    private ArrayList<MultiSelectVideoInfo> selectedVideos;
    /**
     * Holds the row whose menu was opened last. onActivityResult uses it to apply a returned cut
     * range to that item, so it must be set before openCutterPage runs.
     */
    private int editingIndex = -1;
    private ArrayList<String> removedPaths;
    /**
     * Holds the footer row height in pixels: 10dp in batch mode and 40dp in merge mode, set in
     * initListViews.
     */
    private int itemHeight = 0;
    private int editType;
    private AudioMergePlayerController playerController;
    private ImageView prevButton;
    private ImageView nextButton;
    private View previousView;
    private View nextView;
    /**
     * mergeBitrate and mergeSampleRate start at 0 and are filled by initInfo, possibly on a
     * background thread. startMerge clamps them again, so a query that has not finished yet still
     * gives the defaults.
     */
    private int mergeBitrate;
    private int mergeSampleRate;
    private AdHelper unlockHelper;
    private ItemDragAdapter<MultiSelectVideoInfo> reorderHelper;
    private ItemTouchHelper touchHelper;

    /**
     * Runs after the ad unlock in batch mode. It queues one job per usable item and then jumps to
     * MainActivity, so unusable items are dropped silently at this point.
     */
    private void applyConvert() {
        if (this.selectedVideos == null) {
            showPromptDialog();
            return;
        }
        ArrayList arrayList = new ArrayList();
        Iterator<MultiSelectVideoInfo> it = this.selectedVideos.iterator();
        while (it.hasNext()) {
            MultiSelectVideoInfo next = it.next();
            // An item is usable only when getAlbumName() is non-null and getDuration() is positive. Other items are
            // skipped without a message.
            if (!(next.getAlbumName() == null || next.getDuration() <= 0)) {
                arrayList.add(next);
            }
        }
        // size counts only usable items and is passed with every job as the batch total. For
        // example, 5 selected files with 1 unusable give 4 jobs, each told the batch size is 4.
        int size = arrayList.size();
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            MultiSelectVideoInfo multiSelectVideoInfo = (MultiSelectVideoInfo) it2.next();
            ConvertBean convertBean = this.convertBeans.get(multiSelectVideoInfo.getFilePath());
            if (convertBean == null) {
                // A bean built here for an item the user never edited is only queued. It is not
                // put into convertBeans.
                convertBean = buildConvertBean(multiSelectVideoInfo);
            }
            // A bean whose getEndTime() is not positive takes its value from getDuration() before being queued.
            if (convertBean.getEndTime() <= 0) {
                convertBean.setEndTime((int) multiSelectVideoInfo.getDuration());
            }
            convertBean.setBatch(true);
            ConvertManager.getInstance().enqueueBatched(convertBean, size);
        }
        MainActivity.start(this, 1, (byte) 5);
        finish();
        // Logs selectedVideos.size(), which includes unusable items, unlike the size passed to the
        // queue.
        Analytics.logUserFlow("VTMBatchConvert", String.valueOf(this.selectedVideos.size()));
    }

    /**
     * A bitrate of 0 stands for no value found and becomes 128000, and anything above 320000 is
     * capped. For example, 192000 stays 192000 and 448000 becomes 320000. Negative values are not
     * changed.
     */
    private int clampBitrate(int i) {
        if (i == 0) {
            return 128000;
        }
        return i > 320000 ? 320000 : i;
    }

    /**
     * Works like clampBitrate: 0 becomes 44100 and anything above 48000 becomes 48000, so 96000 is
     * stored as 48000.
     */
    private int clampSampleRate(int i) {
        if (i == 0) {
            return 44100;
        }
        return i > 48000 ? 48000 : i;
    }

    /**
     * Gives the format text shown on a batch row. A stored bean's getFormatIndex() is used
     * directly as an index into formatNames(), so it must lie within the range of
     * CodecTable.FORMAT_NAMES.
     */
    private String formatLabelFor(MultiSelectVideoInfo multiSelectVideoInfo) {
        HashMap<String, ConvertBean> hashMap = this.convertBeans;
        if (hashMap != null) {
            ConvertBean convertBean = hashMap.get(multiSelectVideoInfo.getFilePath());
            if (convertBean != null) {
                return formatNames()[convertBean.getFormatIndex()];
            }
        }
        // Without a stored bean, the label index is 2 when getAlbumName() equals "aac" (ignoring case),
        // otherwise 0. This matches buildConvertBean.
        return formatNames()["aac".equalsIgnoreCase(multiSelectVideoInfo.getAlbumName()) ? 2 : 0];
    }

    // Copy of the codec names with a label appended to the third entry.
    private String[] formatNames() {
        String[] names = CodecTable.FORMAT_NAMES;
        int length = names.length;
        String[] copy = new String[length];
        // Changing a fresh copy leaves the shared CodecTable array as it is, so repeated calls do
        // not add the suffix more than once.
        System.arraycopy(names, 0, copy, 0, length);
        copy[2] = copy[2] + "(" + getString(R.string.eg) + ")";
        return copy;
    }

    /**
     * Returns RESULT_OK with whatever state exists. The removed paths and the bean map are sent
     * only when non-null, the ordered list only in merge mode, and the format id always.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        if (this.removedPaths != null) {
            intent.putStringArrayListExtra("bJwuWQEM", this.removedPaths);
        }
        if (this.convertBeans != null) {
            intent.putExtra("bEMJwuWQ", this.convertBeans);
        }
        if (isMergeMode()) {
            intent.putParcelableArrayListExtra("dataListByOrder", this.selectedVideos);
        }
        intent.putExtra("Ma42x3jD", this.formatViewId);
        // -1 is Activity.RESULT_OK.
        setResult(-1, intent);
        finish();
    }

    /**
     * Stops at the first usable item. It returns false for a null list and for a list in which
     * every item fails the album-name and duration test.
     */
    private boolean hasValidItem() {
        if (this.selectedVideos == null) {
            return false;
        }
        Iterator<MultiSelectVideoInfo> it = this.selectedVideos.iterator();
        while (true) {
            if (!it.hasNext()) {
                return false;
            }
            MultiSelectVideoInfo next = it.next();
            if (next.getAlbumName() != null && next.getDuration() > 0) {
                return true;
            }
        }
    }

    private boolean isMergeMode() {
        return this.editType == 1;
    }

    /**
     * Always false in batch mode, where playerController is never created.
     */
    private boolean isPlayerActive() {
        AudioMergePlayerController audioMergePlayerController = this.playerController;
        return audioMergePlayerController != null && audioMergePlayerController.isPlaying();
    }

    /**
     * Opens the single-file editor for batch mode with request code 1825. A stored bean is passed
     * through its copy() result, and the edited bean comes back in onActivityResult.
     */
    private void openConvertPage(MultiSelectVideoInfo multiSelectVideoInfo) {
        Intent intent = new Intent(this, ConvertActivity.class);
        intent.putExtra("2dbpsxys", multiSelectVideoInfo.getMimeType());
        intent.putExtra("db3tuuim", true);
        ConvertBean convertBean = this.convertBeans.get(multiSelectVideoInfo.getFilePath());
        if (convertBean != null) {
            intent.putExtra("uuimdb3t", convertBean.copy());
        }
        intent.putExtra("pWkNRbys", Uri.fromFile(new File(multiSelectVideoInfo.getFilePath())));
        // Without a stored bean the editor gets no settings extra and starts from its own
        // defaults.
        startActivityForResult(intent, 1825);
    }

    /**
     * Opens the cutter for merge mode with request code 1826. The item's current range is passed
     * in, so a second trim starts from the first one.
     */
    private void openCutterPage(MultiSelectVideoInfo multiSelectVideoInfo) {
        Intent intent = new Intent(this, AudioCutterActivity.class);
        intent.putExtra("2dbpsxys", multiSelectVideoInfo.getMimeType());
        intent.putExtra("db3turim", true);
        intent.putExtra("uueGdb3t", buildCutterBean(multiSelectVideoInfo));
        intent.putExtra("pWkNRbys", Uri.fromFile(new File(multiSelectVideoInfo.getFilePath())));
        startActivityForResult(intent, 1826);
    }

    /**
     * Shows ListEditor over the current list. When the callback's second list is null nothing
     * changes. An empty or null first list closes the page through finishWithResult, and any other
     * list becomes the new selectedVideos and is pushed to the adapter, the drag helper and the
     * bottom bar.
     */
    private void reloadVideoList() {
        ListEditor.open(this, this.selectedVideos, new ListEditor.Callback() {
            @Override
            public void onResult(ArrayList<MultiSelectVideoInfo> arrayList, List<MultiSelectVideoInfo> list) {
                if (list != null) {
                    if (arrayList == null || arrayList.size() == 0) {
                        MultiConvertActivity.this.finishWithResult();
                        return;
                    }
                    MultiConvertActivity.this.selectedVideos = arrayList;
                    // readIntentExtras calls this before initListViews, so adapter and
                    // reorderHelper may still be null when the callback runs.
                    if (MultiConvertActivity.this.adapter != null) {
                        MultiConvertActivity.this.adapter.notifyDataSetChanged();
                    }
                    if (MultiConvertActivity.this.reorderHelper != null) {
                        MultiConvertActivity.this.reorderHelper.setItems(arrayList);
                    }
                    MultiConvertActivity.this.refreshBottomBar();
                }
            }
        });
    }

    /**
     * Drops the item from the list and from convertBeans and records its path in removedPaths, so
     * the caller can also remove it. getItemCount() includes the footer row, so a count of 1 or
     * less means no files are left and the page closes.
     */
    private void removeVideo(MultiSelectVideoInfo multiSelectVideoInfo) {
        if (this.selectedVideos != null && multiSelectVideoInfo != null) {
            this.selectedVideos.remove(multiSelectVideoInfo);
            this.adapter.notifyDataSetChanged();
            if (this.removedPaths == null) {
                this.removedPaths = new ArrayList<>();
            }
            this.removedPaths.add(multiSelectVideoInfo.getFilePath());
            if (this.convertBeans != null) {
                this.convertBeans.remove(multiSelectVideoInfo.getFilePath());
            }
            // For example, removing one of 3 files leaves a count of 3 (2 files plus the footer),
            // so the page stays open.
            if (this.adapter.getItemCount() <= 0 || this.adapter.getItemCount() <= 1) {
                finishWithResult();
            } else if (isMergeMode()) {
                refreshBottomBar();
            } else {
                // The title shows the count minus the footer row, which is the number of remaining
                // files.
                getSupportActionBar().setTitle(getString(R.string.iv, new Object[]{Integer.valueOf(Math.max(0, this.adapter.getItemCount() - 1))}));
            }
        }
    }

    /**
     * Runs after 100 ms so the layout has caught up with the latest notifyDataSetChanged. It
     * scrolls only when the target row is off screen: with rows 2 to 6 visible, 8 scrolls and 4
     * does not.
     */
    private void scrollToPosition(final int i) {
        this.nextButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                int e2 = MultiConvertActivity.this.layoutManager.findFirstVisibleItemPosition();
                int k2 = MultiConvertActivity.this.layoutManager.findLastVisibleItemPosition();
                if (i < e2 || i > k2) {
                    MultiConvertActivity.this.layoutManager.scrollToPosition(i);
                }
            }
        }, 100L);
    }

    /**
     * Only clickability and alpha change; the click listener stays attached. A disabled button is
     * drawn at half opacity.
     */
    private void setActionEnabled(boolean z) {
        this.applyButton.setClickable(z);
        if (z) {
            this.applyButton.setAlpha(1.0f);
        } else {
            this.applyButton.setAlpha(0.5f);
        }
    }

    /**
     * Pre-selects the current formatViewId. Only the positive button applies the checked id,
     * through applyFormatToAll, and cancel leaves every bean as it was.
     */
    private void showFormatDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.bl, null, false);
        final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.tl);
        // Resets the selection to the default option.
        view.findViewById(R.id.it).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                radioGroup.check(R.id.is);
            }
        });
        radioGroup.check(this.formatViewId);
        new AlertDialog.Builder(this).setView(view).setTitle(R.string.c4).setPositiveButton(R.string.jw, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (!MultiConvertActivity.this.isFinishing()) {
                    MultiConvertActivity.this.applyFormatToAll(radioGroup.getCheckedRadioButtonId());
                }
            }
        }).setNegativeButton(R.string.b7, null).show();
    }

    /**
     * z is true when the file has no extension or its extension is not in the set from
     * getAc3WmaOpusAviFormats(). Only merge mode passes it on to build the menu, and batch mode
     * uses the default item list.
     */
    private void showItemMenu(View view, final MultiSelectVideoInfo multiSelectVideoInfo) {
        boolean z;
        String extension = FileUtils.getExtension(multiSelectVideoInfo.getFilePath());
        if (extension == null || !MediaUtils.getAc3WmaOpusAviFormats().contains(extension)) {
            z = true;
        } else {
            z = false;
        }
        int dpToPx = DensityUtil.dpToPx(view.getContext(), 25.0f);
        List<PopupItem> buildItems = isMergeMode() ? ItemPopupMenu.buildItems(z) : ItemPopupMenu.buildDefaultItems();
        new ItemPopupMenu(view.getContext(), view, dpToPx, buildItems).show(new ItemPopupMenu.OnItemClickListener() {
            @Override
            public void onItemClick(PopupItem popupItem) {
                if (!MultiConvertActivity.this.isFinishing()) {
                    // Action 1001 opens the cutter in merge mode or the convert page in batch
                    // mode. Action 1002 removes the item. Other action ids do nothing.
                    switch (popupItem.getActionId()) {
                        case 1001:
                            if (MultiConvertActivity.this.isMergeMode()) {
                                MultiConvertActivity.this.openCutterPage(multiSelectVideoInfo);
                            } else {
                                MultiConvertActivity.this.openConvertPage(multiSelectVideoInfo);
                            }
                            if (MultiConvertActivity.this.isMergeMode()) {
                                Analytics.logUserFlow("AudioMerger", "Click_More_Trim");
                                return;
                            } else {
                                Analytics.logEvent("MultiPage", "Edit");
                                return;
                            }
                        case 1002:
                            MultiConvertActivity.this.removeVideo(multiSelectVideoInfo);
                            if (MultiConvertActivity.this.isMergeMode()) {
                                Analytics.logUserFlow("AudioMerger", "Click_More_Delete");
                                return;
                            } else {
                                Analytics.logEvent("MultiPage", "Remove");
                                return;
                            }
                    }
                }
            }
        });
    }

    /**
     * Does nothing while the page is finishing or when the first flag is true. Otherwise it
     * continues the action that asked for the unlock: startMerge in merge mode or applyConvert in
     * batch mode. The success events are logged only in batch mode and only when the second flag
     * is true.
     */
    private void onAdUnlockResult(boolean z, boolean z2) {
        if (!isFinishing() && !z) {
            if (isMergeMode()) {
                startMerge();
                return;
            }
            applyConvert();
            if (z2) {
                Analytics.logUserFlow("VTMBatch_UserFlow", "AdUnlockedSuccess");
                Analytics.logPageEvent("VTMBatch", "AdUnlockedSuccess");
            }
        }
    }

    @Override
    protected boolean shouldShowBanner() {
        // The banner is shown in batch mode only.
        return !isMergeMode();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        if (this.touchHelper != null) {
            // touchHelper exists only in merge mode, so drag requests in batch mode are ignored.
            this.touchHelper.startDrag(viewHolder);
        }
    }

    /**
     * Applies one chosen format to every usable item, creating and storing beans for items that
     * had none, so later edits and applyConvert see them. An unknown radio id makes applyFormat
     * return -1, and no bean changes.
     */
    private void applyFormatToAll(int i) {
        int applyFormat = applyFormat(i);
        if (applyFormat != -1 && this.selectedVideos != null) {
            for (MultiSelectVideoInfo next : this.selectedVideos) {
                if (!(next.getAlbumName() == null || next.getDuration() <= 0)) {
                    ConvertBean convertBean = this.convertBeans.get(next.getFilePath());
                    if (convertBean == null) {
                        convertBean = buildConvertBean(next);
                        this.convertBeans.put(next.getFilePath(), convertBean);
                    }
                    Logger.log("Convert", "batchSetFormat index = " + applyFormat);
                    // Index 2 is never stored as it is. For each item it becomes 1 when getAlbumName() is
                    // "aac" and 0 otherwise. Only the "aac" case also gets "copy".
                    if (applyFormat == 2) {
                        if ("aac".equalsIgnoreCase(next.getAlbumName())) {
                            convertBean.setFormatIndex(1);
                            convertBean.setEncoder("copy");
                        } else {
                            convertBean.setFormatIndex(0);
                        }
                    } else {
                        // For example, choosing the MP3 button gives index 0 for every usable
                        // item.
                        convertBean.setFormatIndex(applyFormat);
                    }
                }
            }
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps a format radio id to a format index and a label suffix. For a known id it also stores
     * the id and rewrites formatTypeView. For example, R.id.ir gives 3 and a label ending in ":
     * AC3". An unknown id returns -1 before any state or text changes.
     */
    private int applyFormat(int i) {
        int i2;
        String str;
        switch (i) {
            case R.id.iq:
                i2 = 1;
                str = ": AAC";
                break;
            case R.id.ir:
                i2 = 3;
                str = ": AC3";
                break;
            case R.id.is:
                i2 = 2;
                str = ": " + getString(R.string.at);
                break;
            case R.id.iu:
                i2 = 4;
                str = ": FLAC";
                break;
            case R.id.iv:
                i2 = 0;
                str = ": MP3";
                break;
            case R.id.ix:
                i2 = 7;
                str = ": OGG";
                break;
            case R.id.j0:
                i2 = 5;
                str = ": WAV";
                break;
            case R.id.j1:
                i2 = 6;
                str = ": WMA";
                break;
            default:
                return -1;
        }
        this.formatViewId = i;
        this.formatTypeView.setText(R.string.c4);
        this.formatTypeView.append(str);
        return i2;
    }

    /**
     * Uses the same usable-item test as hasValidItem. With at least one usable item it asks
     * unlockHelper for unlock type 1, and the answer comes back through onAdUnlockResult.
     * Otherwise it shows the prompt dialog.
     */
    private void checkConvertReady() {
        boolean z;
        if (this.selectedVideos == null) {
            showPromptDialog();
            return;
        }
        Iterator<MultiSelectVideoInfo> it = this.selectedVideos.iterator();
        while (true) {
            if (!it.hasNext()) {
                z = false;
                break;
            }
            MultiSelectVideoInfo next = it.next();
            if (next.getAlbumName() != null && next.getDuration() > 0) {
                z = true;
                break;
            }
        }
        if (z) {
            this.unlockHelper.requestUnlock(1);
        } else {
            showPromptDialog();
        }
    }

    /**
     * Describes only the unusable items that have a path, giving file name, size, whether it
     * exists, duration and codec when known. It returns an empty string when all items are usable,
     * and null when there is no list.
     */
    @Override
    public String getDebugInfo() {
        if (this.selectedVideos == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (MultiSelectVideoInfo next : this.selectedVideos) {
            if ((next.getAlbumName() == null || next.getDuration() <= 0) && next.getFilePath() != null) {
                File file = new File(next.getFilePath());
                builder.append("name:");
                builder.append(file.getName());
                builder.append(",size:");
                // File.length() gives 0 for a missing file, so a gone file reads as
                // "size:0,exist:false".
                builder.append(String.valueOf(file.length()));
                builder.append(",exist:");
                builder.append(file.exists());
                builder.append(",duration:");
                builder.append(next.getDuration());
                if (next.getAlbumName() != null) {
                    builder.append(",aCodec:");
                    builder.append(next.getAlbumName());
                }
            }
        }
        return builder.toString();
    }

    /**
     * Finds the highest sample rate and bitrate among the given files for use as merge output
     * settings. With no paths, the defaults are set at once. Otherwise the files are probed on a
     * new thread.
     */
    protected void initInfo(final ArrayList<String> arrayList) {
        if (arrayList == null || arrayList.size() <= 0) {
            this.mergeBitrate = 128000;
            this.mergeSampleRate = 44100;
            return;
        }
        new Thread() {
            @Override
            public void run() {
                int bitrate = 0;
                int sampleRate = 0;
                for (String str : arrayList) {
                    if (TextUtils.isEmpty(str)) {
                        continue;
                    }
                    String queryMediaInfo = MediaConverter.queryMediaInfo(str, true);
                    if (TextUtils.isEmpty(queryMediaInfo)) {
                        continue;
                    }
                    Map<String, String> parseInfoMap = MediaConverter.parseInfoMap(queryMediaInfo);
                    // Values that are missing or cannot be parsed count as 0. Taking the maximum
                    // means files at 44100/128000 and 48000/192000 give 48000 and 192000.
                    sampleRate = Math.max(sampleRate, MediaUtils2.parseInt(parseInfoMap.get("BPvnLrNG"), 0));
                    bitrate = Math.max(bitrate, MediaUtils2.parseInt(parseInfoMap.get("wOwYbNVc"), 0));
                }
                // Results are dropped if the page is already finishing. Both values pass through
                // the clamps, so a run where every probe failed still stores 128000 and 44100.
                if (!MultiConvertActivity.this.isFinishing()) {
                    MultiConvertActivity.this.mergeBitrate = MultiConvertActivity.this.clampBitrate(bitrate);
                    MultiConvertActivity.this.mergeSampleRate = MultiConvertActivity.this.clampSampleRate(sampleRate);
                }
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        // Back always returns the current state to the caller instead of only closing the page.
        finishWithResult();
    }

    @Override
    public void onClick(View view) {
        if (!isFinishing()) {
            switch (view.getId()) {
                case R.id.bl:
                case R.id.bo:
                    if (isMergeMode()) {
                        Analytics.logUserFlow("AudioMerger", "Click_AddAudio");
                    } else {
                        Analytics.logEvent("MultiPage", "Add");
                    }
                    // The count includes the footer row, so adding is allowed while fewer than
                    // 9999 files are listed. With 9999 files the count is 10000 and the toast is
                    // shown instead.
                    if (this.adapter.getItemCount() < 10000) {
                        // The add buttons close this page with a result instead of opening a
                        // picker here.
                        finishWithResult();
                        return;
                    } else {
                        MessageUtils.showToast(getString(R.string.ms, new Object[]{10000}));
                        return;
                    }
                case R.id.fd:
                    // The apply button acts only in merge mode; batch mode hides it and uses
                    // R.id.a4v instead.
                    if (isMergeMode()) {
                        if (this.playerController != null) {
                            this.playerController.pause();
                        }
                        if (!hasValidItem()) {
                            showPromptDialog();
                            return;
                        } else if (this.selectedVideos.size() <= 3) {
                            startMerge();
                            return;
                        } else {
                            this.unlockHelper.requestUnlock(3);
                            return;
                        }
                    } else {
                        return;
                    }
                case R.id.rf:
                    Analytics.logEvent("MultiPage", "FormatSet");
                    showFormatDialog();
                    return;
                case R.id.va:
                    // playerController exists only in merge mode, where this play/pause toggle is
                    // used.
                    if (!this.playerController.isPlaying()) {
                        this.playerController.play();
                        return;
                    } else {
                        this.playerController.pause();
                        return;
                    }
                case R.id.vb:
                    if (this.playerController != null) {
                        this.playerController.skipForward();
                    }
                    Analytics.logUserFlow("AudioMerger", "Forward");
                    return;
                case R.id.vc:
                    if (this.playerController != null) {
                        this.playerController.skipBackward();
                    }
                    Analytics.logUserFlow("AudioMerger", "Backward");
                    return;
                case R.id.a4v:
                    checkConvertReady();
                    Analytics.logUserFlow("VTMBatch_UserFlow", "Click_ConvertButton");
                    Analytics.logPageEvent("VTMBatch", "Click_ConvertButton");
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Order matters. readIntentExtras sets editType and the lists, which initListViews and
     * initPlayerViews both read, and the unlock helper is set up last.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.ad);
        readIntentExtras();
        initListViews();
        initPlayerViews();
        this.unlockHelper = new AdHelper(this, (z, z2) -> onAdUnlockResult(z, z2), "MultiPage");
        this.unlockHelper.init();
        this.unlockHelper.loadAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // playerController is set to null after release so that later checks in click and touch
        // handlers skip it.
        this.unlockHelper.release();
        if (this.playerController != null) {
            this.playerController.release();
            this.playerController = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the toolbar's up arrow is handled, and it leaves through finishWithResult like back
        // does.
        if (menuItem.getItemId() != android.R.id.home) {
            return false;
        }
        finishWithResult();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.unlockHelper.onPause();
        // Preview playback stops whenever the page leaves the foreground, including while
        // ConvertActivity or AudioCutterActivity is open.
        if (this.playerController != null) {
            this.playerController.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.unlockHelper.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning from the editor or cutter pages logs the editing page
        // again.
        if (isMergeMode()) {
            Analytics.logUserFlow("AudioMerger_UserFlow", "EditingPage");
            Analytics.logPageEvent("AudioMerger", "EditingPage");
            Analytics.logUserFlow("AudioMerger", "AudioMergerEditPage");
            return;
        }
        Analytics.logUserFlow("VTMBatch_UserFlow", "EditingPage");
        Analytics.logPageEvent("VTMBatch", "EditingPage");
    }

    @Override
    public void onStateChanged(int i) {
        if (isMergeMode()) {
            this.playButton.setImageResource(i == 1 ? R.drawable.md : R.drawable.mh);
            if (this.adapter != null) {
                this.adapter.refreshPlayingState();
            }
        }
    }

    @Override
    public void onStopped() {
        // The UI is set to the non-1 state before the controller is reset.
        onStateChanged(0);
        this.playerController.reset();
    }

    /**
     * Finds the views for both modes, then sets up batch mode (format label and restored beans) or
     * merge mode (drag reorder and media probing). Finally it sets up the toolbar, whose title
     * shows the file count without the footer row.
     */
    private void initListViews() {
        View addView = findViewById(R.id.bl);
        addView.setOnClickListener(this);
        this.applyButton = (TextView) findViewById(R.id.fd);
        this.applyButton.setOnClickListener(this);
        findViewById(R.id.rf).setOnClickListener(this);
        this.formatTypeView = (TextView) findViewById(R.id.rg);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.u_);
        this.layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(this.layoutManager);
        this.adapter = new ItemAdapter();
        if (!isMergeMode()) {
            this.adapter.setHasStableIds(true);
        }
        recyclerView.setAdapter(this.adapter);
        if (!isMergeMode()) {
            this.applyButton.setVisibility(8);
            findViewById(R.id.og).setVisibility(0);
            findViewById(R.id.pg).setVisibility(0);
            findViewById(R.id.ny).setVisibility(8);
            addView.setVisibility(8);
            this.itemHeight = DensityUtil.dpToPx(this, 10.0f);
            ((TextView) findViewById(R.id.a4v)).setOnClickListener(this);
            findViewById(R.id.bo).setOnClickListener(this);
            // Called for its side effects too: it writes the restored format label and stores the
            // id again.
            int applyFormat = applyFormat(this.formatViewId);
            // With the default format id, beans are built only when needed. Otherwise each item
            // without a stored bean gets one now with the restored format, and beans the caller
            // sent keep their own format.
            if (this.formatViewId != R.id.is) {
                if (this.selectedVideos == null) {
                    return;
                }
                Iterator<MultiSelectVideoInfo> it = this.selectedVideos.iterator();
                while (it.hasNext()) {
                    MultiSelectVideoInfo next = it.next();
                    if (!this.convertBeans.containsKey(next.getFilePath())) {
                        ConvertBean buildConvertBean = buildConvertBean(next);
                        this.convertBeans.put(next.getFilePath(), buildConvertBean);
                        if (applyFormat == 2) {
                            buildConvertBean.setFormatIndex("aac".equalsIgnoreCase(next.getAlbumName()) ? 1 : 0);
                            buildConvertBean.setEncoder("copy");
                        } else {
                            buildConvertBean.setFormatIndex(applyFormat);
                        }
                    }
                }
            }
        } else {
            this.applyButton.setText(R.string.hk);
            findViewById(R.id.og).setVisibility(8);
            this.itemHeight = DensityUtil.dpToPx(this, 40.0f);
            // The drag helper holds selectedVideos itself, so drag moves reorder the list that
            // merge and playback read.
            this.reorderHelper = new ItemDragAdapter<>(this.adapter, this.selectedVideos);
            this.reorderHelper.setItemDragListener(new ItemDragAdapter.ItemDragListener<MultiSelectVideoInfo>() {
                @Override
                public void onItemsChanged(ArrayList<MultiSelectVideoInfo> arrayList) {
                    if (arrayList != null) {
                        if (MultiConvertActivity.this.playerController != null) {
                            MultiConvertActivity.this.playerController.loadItems(arrayList);
                        }
                        // After a reorder, the selection goes back to the first row.
                        // setCurrentPosition refreshes rows only when the position really changes,
                        // so the extra notify covers the case where it was already 0.
                        MultiConvertActivity.this.updateNavigation(0, false);
                        if (MultiConvertActivity.this.adapter != null && MultiConvertActivity.this.adapter.getCurrentPosition() == 0) {
                            MultiConvertActivity.this.adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
            this.adapter.setDragListener(this);
            this.touchHelper = new ItemTouchHelper(this.reorderHelper);
            this.touchHelper.attachToRecyclerView(recyclerView);
            // Every path is probed, including unusable items, whose probe results still count
            // toward the maxima.
            ArrayList<String> arrayList = new ArrayList<>();
            Iterator<MultiSelectVideoInfo> it2 = this.selectedVideos.iterator();
            while (it2.hasNext()) {
                arrayList.add(it2.next().getFilePath());
            }
            initInfo(arrayList);
        }
        setSupportActionBar((Toolbar) findViewById(R.id.a0u));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.p_);
        if (isMergeMode()) {
            actionBar.setTitle(getString(R.string.iw, new Object[]{Integer.valueOf(Math.max(0, this.adapter.getItemCount() - 1))}));
        } else {
            actionBar.setTitle(getString(R.string.iv, new Object[]{Integer.valueOf(Math.max(0, this.adapter.getItemCount() - 1))}));
        }
    }

    /**
     * Tells the user there is nothing usable. Dismissing the dialog closes the page through
     * finishWithResult while the local flag holds FALSE.
     */
    public void showPromptDialog() {
        if (!isFinishing()) {
            View inflate = LayoutInflater.from(this).inflate(R.layout.ce, null);
            final MediaUtils2.Ref dismissHandled = new MediaUtils2.Ref<>(Boolean.FALSE);
            AlertDialog dialog = new AlertDialog.Builder(this).setView(inflate).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (!(Boolean) dismissHandled.value && !MultiConvertActivity.this.isFinishing()) {
                        MultiConvertActivity.this.finishWithResult();
                    }
                }
            }).show();
            // Sets the width to 328dp; -2 is ViewGroup.LayoutParams.WRAP_CONTENT for the height.
            dialog.getWindow().setLayout(DensityUtil.dpToPx(this, 328.0f), -2);
            MediaUtils2.loadImage((ImageView) inflate.findViewById(R.id.hc), R.drawable.ke);
        }
    }

    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // 1825 is the request code used by openConvertPage. The returned bean replaces any stored
        // one under its getInputPath() key.
        if (i == 1825 && i2 == -1) {
            ConvertBean convertBean = (ConvertBean) intent.getParcelableExtra("uuimdb3t");
            if (convertBean != null) {
                // A bean returned without an end time gets its duration as the end, so the list
                // and the queue show the full length.
                if (convertBean.getEndTime() <= 0) {
                    convertBean.setEndTime((int) convertBean.getDuration());
                }
                // getInputPath() is the file path that buildConvertBean stored, so the returned
                // bean takes the place of the one under the same key.
                this.convertBeans.put(convertBean.getInputPath(), convertBean);
                if (this.adapter != null) {
                    this.adapter.notifyDataSetChanged();
                }
            }
        } else if (i == 1826 && i2 == -1) {
            AudioCutterBean cutterBean = (AudioCutterBean) intent.getParcelableExtra("ubi5db3N");
            // The cut range is applied to the row recorded in editingIndex. The bounds check skips
            // it if the list changed size meanwhile.
            if (cutterBean != null && this.editingIndex >= 0 && this.selectedVideos != null && this.editingIndex < this.selectedVideos.size()) {
                MultiSelectVideoInfo multiSelectVideoInfo = this.selectedVideos.get(this.editingIndex);
                multiSelectVideoInfo.setStartPos(cutterBean.getStartTime());
                multiSelectVideoInfo.setEndPos(cutterBean.getEndTime());
                if (this.playerController != null) {
                    // Reloading the player picks up the new range. The selection then goes back to
                    // the first row and its navigation state.
                    this.playerController.loadItems(this.selectedVideos);
                }
                if (this.adapter != null) {
                    this.adapter.resetPosition();
                }
                updateNavigation(0, false);
            }
        }
    }

    @Override
    public void onIndexChanged(int i) {
        // Called when the player moves to another item. Unlike the reorder path, this also scrolls
        // the list to that row.
        updateNavigation(i, true);
    }

    /**
     * Moves the highlighted row and updates the previous and next controls. With 3 items, index 2
     * dims and disables next, and index 0 dims and disables previous; with 1 item both are off.
     */
    private void updateNavigation(int i, boolean z) {
        if (this.adapter != null) {
            this.adapter.setCurrentPosition(i, z);
        }
        this.nextButton.setAlpha(i == this.selectedVideos.size() - 1 ? 0.12f : 1.0f);
        this.nextView.setEnabled(i != this.selectedVideos.size() - 1);
        this.prevButton.setAlpha(i != 0 ? 1.0f : 0.12f);
        this.previousView.setEnabled(i > 0);
    }

    private void refreshBottomBar() {
        getSupportActionBar().setTitle(getString(R.string.iw, new Object[]{Integer.valueOf(Math.max(0, this.adapter.getItemCount() - 1))}));
        // Merging needs at least 2 entries, so with one left the apply button is dimmed and
        // unclickable.
        setActionEnabled(this.selectedVideos.size() >= 2);
        if (this.playerController != null) {
            this.playerController.loadItems(this.selectedVideos);
        }
        // The player is reloaded from the start, so previous is always disabled here and next only
        // when there is more than one entry.
        if (this.selectedVideos.size() <= 1) {
            this.nextButton.setAlpha(0.12f);
            this.nextView.setEnabled(false);
        } else {
            this.nextButton.setAlpha(1.0f);
            this.nextView.setEnabled(true);
        }
        this.prevButton.setAlpha(0.12f);
        this.previousView.setEnabled(false);
    }

    /**
     * The controls are looked up in both modes, but the player controller is built and bound to
     * the list only in merge mode. Previous starts disabled because playback begins at the first
     * item.
     */
    private void initPlayerViews() {
        this.playButton = (ImageView) findViewById(R.id.su);
        this.prevButton = (ImageView) findViewById(R.id.t1);
        this.prevButton.setAlpha(0.12f);
        this.nextButton = (ImageView) findViewById(R.id.t0);
        this.previousView = findViewById(R.id.vc);
        this.previousView.setEnabled(false);
        this.previousView.setOnClickListener(this);
        findViewById(R.id.va).setOnClickListener(this);
        this.nextView = findViewById(R.id.vb);
        this.nextView.setOnClickListener(this);
        if (isMergeMode()) {
            TextView positionText = (TextView) findViewById(R.id.t4);
            TextView durationText = (TextView) findViewById(R.id.sx);
            SegmentedProgress progress = (SegmentedProgress) findViewById(R.id.wp);
            this.playerController = new AudioMergePlayerController();
            this.playerController.bind(new MergeUnifyPlayer(this), progress, positionText, durationText, this.selectedVideos);
            this.playerController.setListener(this);
        }
    }

    private void readIntentExtras() {
        this.selectedVideos = getIntent().getParcelableArrayListExtra("WQEMbJwu");
        this.convertBeans = (HashMap) getIntent().getSerializableExtra("bEMJwuWQ");
        this.formatViewId = getIntent().getIntExtra("Ma42x3jD", R.id.is);
        this.editType = getIntent().getIntExtra("keyMultiEditType", 0);
        // Batch mode always has a non-null bean map after this, which the batch paths use without
        // null checks.
        if (!isMergeMode() && this.convertBeans == null) {
            this.convertBeans = new HashMap<>();
        }
        // Merge mode opens ListEditor first; its callback may replace selectedVideos.
        if (isMergeMode()) {
            reloadVideoList();
        }
    }

    /**
     * Builds default settings for one item. An "aac" album name gives format index 2, and any
     * other value leaves the index the new bean starts with. The output name is the title passed
     * through FileUtils.toSafeName.
     */
    private ConvertBean buildConvertBean(MultiSelectVideoInfo multiSelectVideoInfo) {
        ConvertBean convertBean = new ConvertBean();
        convertBean.setInputPath(multiSelectVideoInfo.getFilePath());
        convertBean.setDuration(multiSelectVideoInfo.getDuration());
        if ("aac".equalsIgnoreCase(multiSelectVideoInfo.getAlbumName())) {
            convertBean.setFormatIndex(2);
        }
        convertBean.setOutputName(FileUtils.toSafeName(multiSelectVideoInfo.getTitle()));
        return convertBean;
    }

    /**
     * Builds the cutter input from the item's path and duration.
     */
    private AudioCutterBean buildCutterBean(MultiSelectVideoInfo multiSelectVideoInfo) {
        AudioCutterBean audioCutterBean = new AudioCutterBean();
        audioCutterBean.setInputPath(multiSelectVideoInfo.getFilePath());
        audioCutterBean.setDuration(multiSelectVideoInfo.getDuration());
        // The range is copied only when getEndPos() is positive and greater than getStartPos(). Otherwise the cutter
        // opens with no range set.
        if (multiSelectVideoInfo.getEndPos() > 0 && multiSelectVideoInfo.getEndPos() > multiSelectVideoInfo.getStartPos()) {
            audioCutterBean.setStartTime(multiSelectVideoInfo.getStartPos());
            audioCutterBean.setEndTime(multiSelectVideoInfo.getEndPos());
        }
        return audioCutterBean;
    }

    /**
     * Builds one filter graph for all usable items, in list order. Items with getAlbumName() null or getDuration() not
     * positive are skipped, and the input index i counts only the items that were kept, so stream
     * [k:a] always matches the k-th path in arrayList. For two kept items, the first with a range
     * and the second without, the graph reads
     * "[0:a]atrim=S:E[a1];[1:a]atrim=duration=D[a2];[a1][a2]concat=n=2:v=0:a=1".
     */
    private void startMerge() {
        if (this.selectedVideos != null) {
            List arrayList = new ArrayList();
            StringBuilder sb = new StringBuilder();
            StringBuilder sb2 = new StringBuilder();
            // i counts only kept inputs, so the stream label [i:a] and the output label [a(i+1)]
            // follow the order of paths in arrayList.
            int i = 0;
            long j = 0;
            for (int i2 = 0; i2 < this.selectedVideos.size(); i2++) {
                MultiSelectVideoInfo multiSelectVideoInfo = this.selectedVideos.get(i2);
                if (!(multiSelectVideoInfo.getAlbumName() == null || multiSelectVideoInfo.getDuration() <= 0)) {
                    // The total duration adds each kept item's getClipDuration(), so trimmed items
                    // count only their kept part.
                    j += multiSelectVideoInfo.getClipDuration();
                    arrayList.add(multiSelectVideoInfo.getFilePath());
                    // Same range test as buildCutterBean. A range is used only when getEndPos() is
                    // positive and greater than getStartPos(); otherwise the item is trimmed by duration
                    // alone.
                    boolean z = multiSelectVideoInfo.getEndPos() > 0 && multiSelectVideoInfo.getEndPos() > multiSelectVideoInfo.getStartPos();
                    int i3 = i + 1;
                    String str = "[a" + i3 + "]";
                    sb2.append(str);
                    sb.append("[").append(i).append(":").append("a").append("]");
                    // Milliseconds become seconds with 3 decimals, so a start of 12345 becomes
                    // 12.345 in the atrim range.
                    float round = AspectRatioUtils.divide(((float) multiSelectVideoInfo.getStartPos()) * 1.0f, 1000.0f, 3);
                    if (z) {
                        sb.append("atrim=").append(round).append(":").append(AspectRatioUtils.divide(((float) multiSelectVideoInfo.getEndPos()) * 1.0f, 1000.0f, 3));
                    } else {
                        sb.append("atrim=").append("duration=").append(multiSelectVideoInfo.getDuration());
                    }
                    sb.append(str);
                    sb.append(";");
                    i = i3;
                }
            }
            // The concat step joins all kept streams as audio only (v=0, a=1), with n equal to the
            // number of kept paths.
            sb.append(sb2.toString()).append("concat=").append("n=").append(arrayList.size()).append(":v=").append(0).append(":a=").append(1);
            // If no item is usable the graph is built but not used: nothing is queued and no page
            // opens.
            if (arrayList.size() > 0) {
                AudioMergerBean audioMergerBean = new AudioMergerBean();
                audioMergerBean.setInputPaths((String[]) arrayList.toArray(new String[arrayList.size()]));
                audioMergerBean.setDuration(j);
                audioMergerBean.setFilter(sb.toString());
                // Clamping again covers an initInfo run that has not finished, when the fields are
                // still 0.
                audioMergerBean.setSampleRate(clampSampleRate(this.mergeSampleRate));
                audioMergerBean.setBitrate(clampBitrate(this.mergeBitrate));
                String buildMergedFileName = buildMergedFileName();
                audioMergerBean.setOutputPath(OutputPathUtils.buildOutputPath(audioMergerBean.getOutputDir(), buildMergedFileName, audioMergerBean.getOutputFormat()));
                startMergeTask(audioMergerBean);
                Analytics.logUserFlow("AudioMerger_UserFlow", "Click_ConvertButton");
                Analytics.logPageEvent("AudioMerger", "Click_ConvertButton");
                Analytics.logUserFlow("AudioMerger", "Click_Merge");
                Analytics.logUserFlow("AudioMergerCount", String.valueOf(arrayList.size()));
            }
        }
    }

    private void startMergeTask(AudioMergerBean audioMergerBean) {
        // The merge job is queued before the result page opens.
        ConvertManager.getInstance().enqueue(audioMergerBean);
        openResultPage(audioMergerBean, false, "AudioMerger", false);
        Analytics.logUserFlow("Filter_AudioMerger", "ResultPage");
    }

    /**
     * The prefix counts all selected entries, including unusable ones. Three entries give
     * "3FilesMerged_" followed by the day, month and year as eight digits. With no entries the
     * number is left out.
     */
    private String buildMergedFileName() {
        int i = 0;
        if (this.selectedVideos != null && this.selectedVideos.size() > 0) {
            i = this.selectedVideos.size();
        }
        return String.format("%s%s%s", new Object[]{i == 0 ? "" : Integer.valueOf(i), "FilesMerged_", new SimpleDateFormat("ddMMyyyy").format(new Date())});
    }

    /**
     * One holder type serves both row layouts. Views missing from a layout come back as null,
     * which is why progressBar is checked before each use.
     */
    private static class ItemHolder extends RecyclerView.ViewHolder {
        final RelativeLayout swipeLayout;
        final ImageView statusIcon;
        final ImageView thumbnail;
        final View itemClickView;
        final TextView durationText;
        final ImageView menuButton;
        final TextView formatText;
        final View selectedMark;
        final TextView nameText;
        final BarView progressBar;

        ItemHolder(View view) {
            super(view);
            this.thumbnail = (ImageView) view.findViewById(com.google.ads.mediation.pangle.R.id.icon);
            this.durationText = (TextView) view.findViewById(R.id.gu);
            this.nameText = (TextView) view.findViewById(R.id.rm);
            this.itemClickView = view.findViewById(R.id.dq);
            this.formatText = (TextView) view.findViewById(R.id.ip);
            this.menuButton = (ImageView) view.findViewById(R.id.dm);
            this.statusIcon = (ImageView) view.findViewById(R.id.su);
            this.swipeLayout = (RelativeLayout) view.findViewById(R.id.va);
            this.selectedMark = view.findViewById(R.id.tc);
            this.progressBar = (BarView) view.findViewById(R.id.d1);
        }
    }

    /**
     * Shows one row per entry plus a trailing footer row. currentPosition marks the entry the
     * merge player is on and drives the highlight and playing state of each row.
     */
    public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnTouchListener, AudioPreviewer.PreviewListener {
        private ItemDragAdapter.ItemDragCallback dragListener;
        private int currentPosition = 0;

        /**
         * Matches paths without regard to case and returns the first match, or -1 for null or
         * unknown paths.
         */
        private int indexOfPath(String str) {
            if (str == null) {
                return -1;
            }
            int i = -1;
            for (MultiSelectVideoInfo info : MultiConvertActivity.this.selectedVideos) {
                i++;
                if (str.equalsIgnoreCase(info.getFilePath())) {
                    return i;
                }
            }
            return -1;
        }

        public int getCurrentPosition() {
            return this.currentPosition;
        }

        public void resetPosition() {
            this.currentPosition = 0;
            notifyDataSetChanged();
        }

        /**
         * Payload 1 makes the partial bind update only the play icon and progress bar of the
         * current row.
         */
        public void refreshPlayingState() {
            notifyItemChanged(this.currentPosition, 1);
        }

        /**
         * Same and out-of-range positions are ignored. Otherwise every row is rebound, since both
         * the old and new rows change, and the list scrolls only when z is true.
         */
        public void setCurrentPosition(int i, boolean z) {
            if (this.currentPosition != i && i >= 0 && i < MultiConvertActivity.this.selectedVideos.size()) {
                this.currentPosition = i;
                notifyDataSetChanged();
                if (z) {
                    MultiConvertActivity.this.scrollToPosition(i);
                }
            }
        }

        void setDragListener(ItemDragAdapter.ItemDragCallback itemDragCallback) {
            this.dragListener = itemDragCallback;
        }

        @Override
        public void onPlaybackFailed(MediaFileInfo mediaFileInfo) {
        }

        @Override
        public void onFileSwitched(MediaFileInfo mediaFileInfo, MediaFileInfo mediaFileInfo2) {
            // Refreshes only when the previous file belongs to this list.
            if (mediaFileInfo != null && indexOfPath(mediaFileInfo.getPath()) != -1) {
                notifyDataSetChanged();
            }
        }

        @Override
        public int getItemCount() {
            // The +1 is the footer row. A null list gives 0 rows, with no footer either.
            return MultiConvertActivity.this.selectedVideos != null ? MultiConvertActivity.this.selectedVideos.size() + 1 : 0;
        }

        @Override
        public long getItemId(int i) {
            // The position is the id. Stable ids are turned on only in batch mode, where rows are
            // not dragged.
            return (long) i;
        }

        @Override
        public int getItemViewType(int i) {
            // The row just after the last entry is the footer.
            return i == MultiConvertActivity.this.selectedVideos.size() ? 2 : 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            if (!MultiConvertActivity.this.isFinishing()) {
                if (viewHolder instanceof FooterViewHolder) {
                    FooterViewHolder footerViewHolder = (FooterViewHolder) viewHolder;
                    footerViewHolder.footerView.setVisibility(0);
                    footerViewHolder.footerView.getLayoutParams().height = MultiConvertActivity.this.itemHeight;
                } else if (MultiConvertActivity.this.isMergeMode()) {
                    bindMergeItem(viewHolder, i);
                } else {
                    bindCutItem(viewHolder, i);
                }
            }
        }

        @Override
        public void onClick(View view) {
            // Every clickable row view carries its entry as the plain tag, and the row index under
            // R.id.z6.
            if (!MultiConvertActivity.this.isFinishing() && (view.getTag() instanceof MultiSelectVideoInfo)) {
                MultiSelectVideoInfo multiSelectVideoInfo = (MultiSelectVideoInfo) view.getTag();
                if (multiSelectVideoInfo != null) {
                    switch (view.getId()) {
                        case R.id.dq:
                            // Records the row before the menu opens, so a later cut result can
                            // find its entry.
                            MultiConvertActivity.this.editingIndex = ((Integer) view.getTag(R.id.z6)).intValue();
                            MultiConvertActivity.this.showItemMenu(view, multiSelectVideoInfo);
                            return;
                        case R.id.va:
                            // The R.id.z1 tag is false for unusable rows, so tapping them does
                            // nothing.
                            if (((Boolean) view.getTag(R.id.z1)).booleanValue()) {
                                int intValue = ((Integer) view.getTag(R.id.z6)).intValue();
                                // Tapping the playing row pauses it; any other tap starts
                                // playback. If row 0 is playing and row 2 is tapped, play() runs
                                // and then playItem(2) switches to row 2.
                                if (MultiConvertActivity.this.isPlayerActive() && this.currentPosition == intValue) {
                                    MultiConvertActivity.this.playerController.pause();
                                } else {
                                    MultiConvertActivity.this.playerController.play();
                                }
                                if (this.currentPosition != intValue) {
                                    MultiConvertActivity.this.playerController.playItem(intValue);
                                    return;
                                } else {
                                    return;
                                }
                            } else {
                                return;
                            }
                        default:
                            // Other views reach this case only in batch mode, where the whole row
                            // opens the convert page.
                            Analytics.logEvent("MultiPage", "Edit");
                            MultiConvertActivity.this.openConvertPage(multiSelectVideoInfo);
                            return;
                    }
                }
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // 0 is MotionEvent.ACTION_DOWN. Preview playback is paused and dragging begins at
            // once, using the holder stored in the handle's tag.
            if (motionEvent.getAction() == 0) {
                if (MultiConvertActivity.this.playerController != null && MultiConvertActivity.this.isPlayerActive()) {
                    MultiConvertActivity.this.playerController.pause();
                }
                if (this.dragListener != null) {
                    this.dragListener.onStartDrag((RecyclerView.ViewHolder) view.getTag());
                }
            }
            // Returning false lets the touch go on to the view's other handling.
            return false;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i, List<Object> list) {
            // With no payload, or for the footer, the full bind runs through the base method.
            if (list == null || list.size() == 0 || (viewHolder instanceof FooterViewHolder)) {
                super.onBindViewHolder(viewHolder, i, list);
                return;
            }
            // The first payload must be an Integer. Only 1 is handled, and other values leave the
            // row as it is.
            Integer num = (Integer) list.get(0);
            if (num == null) {
                super.onBindViewHolder(viewHolder, i, list);
            } else if (num.intValue() == 1) {
                ItemHolder itemHolder = (ItemHolder) viewHolder;
                if (this.currentPosition != i || !MultiConvertActivity.this.isPlayerActive()) {
                    itemHolder.statusIcon.setImageResource(R.drawable.iv);
                    if (itemHolder.progressBar != null) {
                        itemHolder.progressBar.stopAnimation();
                        itemHolder.progressBar.setVisibility(8);
                    }
                } else {
                    itemHolder.statusIcon.setImageResource(R.drawable.iu);
                    if (itemHolder.progressBar != null) {
                        itemHolder.progressBar.setVisibility(0);
                        itemHolder.progressBar.startAnimation();
                    }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // View type 2 is the footer; the other rows inflate the layout for the current mode.
            if (i == 2) {
                return new FooterViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cw, viewGroup, false));
            }
            return new ItemHolder(LayoutInflater.from(viewGroup.getContext()).inflate(MultiConvertActivity.this.isMergeMode() ? R.layout.dd : R.layout.df, viewGroup, false));
        }

        /**
         * Numbers rows from 1 and marks the current one. The tags set here are what onClick and
         * onTouch read back.
         */
        private void bindMergeItem(RecyclerView.ViewHolder viewHolder, int i) {
            boolean z;
            MultiSelectVideoInfo multiSelectVideoInfo = (MultiSelectVideoInfo) MultiConvertActivity.this.selectedVideos.get(i);
            ItemHolder itemHolder = (ItemHolder) viewHolder;
            itemHolder.nameText.setText(String.format("%s. %s", new Object[]{Integer.valueOf(i + 1), multiSelectVideoInfo.getTitle()}));
            itemHolder.selectedMark.setVisibility(this.currentPosition == i ? 0 : 8);
            int i2 = 0;
            // A non-positive getDuration() is reported before a missing getAlbumName(). An i2 of 0 means the item is
            // usable.
            if (multiSelectVideoInfo.getDuration() <= 0) {
                i2 = R.string.df;
                z = false;
            } else if (multiSelectVideoInfo.getAlbumName() == null) {
                i2 = R.string.di;
                z = false;
            } else {
                z = true;
            }
            if (z) {
                itemHolder.durationText.setText(TimeFormatUtil.format(multiSelectVideoInfo.getClipDuration()));
                itemHolder.durationText.append("  ");
                itemHolder.durationText.append(multiSelectVideoInfo.getThumbnailPath());
                // These fixed colors stay only on the row that is both current and playing. Every
                // other row gets the resource colors further down.
                itemHolder.nameText.setTextColor(-570425344);
                itemHolder.durationText.setTextColor(-1962934272);
                ((RequestBuilder) ((RequestBuilder) Glide.with(MultiConvertActivity.this).load(new CoverModel(multiSelectVideoInfo.getFilePath())).placeholder(R.drawable.k1)).centerInside()).into(itemHolder.thumbnail);
                itemHolder.statusIcon.setVisibility(View.VISIBLE);
                // Playback is allowed only for usable rows, as checked in onClick.
                itemHolder.swipeLayout.setTag(R.id.z1, true);
            } else {
                itemHolder.durationText.setText(i2);
                itemHolder.nameText.setTextColor(-774324);
                itemHolder.durationText.setTextColor(-774324);
                itemHolder.thumbnail.setImageResource(R.drawable.j6);
                itemHolder.statusIcon.setVisibility(View.GONE);
                itemHolder.swipeLayout.setTag(R.id.z1, false);
            }
            // The handle's tag is the holder, which onTouch passes to onStartDrag.
            itemHolder.menuButton.setTag(itemHolder);
            itemHolder.menuButton.setOnTouchListener(this);
            itemHolder.itemClickView.setTag(R.id.z6, Integer.valueOf(i));
            itemHolder.itemClickView.setTag(multiSelectVideoInfo);
            itemHolder.itemClickView.setOnClickListener(this);
            itemHolder.swipeLayout.setTag(R.id.z6, Integer.valueOf(i));
            itemHolder.swipeLayout.setTag(R.id.z2, itemHolder.statusIcon);
            itemHolder.swipeLayout.setTag(multiSelectVideoInfo);
            // Rows that are not playing get resource colors that depend on whether the row is
            // usable, plus the idle icon. The playing row shows the active icon and the moving
            // progress bar.
            if (this.currentPosition != i || !MultiConvertActivity.this.isPlayerActive()) {
                if (i2 == 0) {
                    itemHolder.nameText.setTextColor(MultiConvertActivity.this.getResources().getColor(R.color.a4));
                    itemHolder.durationText.setTextColor(MultiConvertActivity.this.getResources().getColor(R.color.a3));
                } else {
                    itemHolder.nameText.setTextColor(MultiConvertActivity.this.getResources().getColor(R.color.av));
                    itemHolder.durationText.setTextColor(MultiConvertActivity.this.getResources().getColor(R.color.av));
                }
                itemHolder.statusIcon.setImageResource(R.drawable.iv);
                if (itemHolder.progressBar != null) {
                    itemHolder.progressBar.stopAnimation();
                    itemHolder.progressBar.setVisibility(8);
                }
            } else {
                itemHolder.statusIcon.setImageResource(R.drawable.iu);
                if (itemHolder.progressBar != null) {
                    itemHolder.progressBar.setVisibility(0);
                    itemHolder.progressBar.startAnimation();
                }
            }
            itemHolder.swipeLayout.setOnClickListener(this);
        }

        /**
         * Shows a batch-mode row. A usable row gets its length, format label and first-frame
         * thumbnail, and an unusable row gets a reason text and a fixed image.
         */
        private void bindCutItem(RecyclerView.ViewHolder viewHolder, int i) {
            boolean z;
            MultiSelectVideoInfo multiSelectVideoInfo = (MultiSelectVideoInfo) MultiConvertActivity.this.selectedVideos.get(i);
            ItemHolder itemHolder = (ItemHolder) viewHolder;
            int i2 = 0;
            if (multiSelectVideoInfo.getDuration() <= 0) {
                i2 = R.string.df;
                z = false;
            } else if (multiSelectVideoInfo.getAlbumName() == null) {
                i2 = R.string.di;
                z = false;
            } else {
                z = true;
            }
            // Unusable rows are still given tags and listeners below, so their menu and editor can
            // still be opened.
            itemHolder.nameText.setText(multiSelectVideoInfo.getTitle());
            if (z) {
                ConvertBean convertBean = (ConvertBean) MultiConvertActivity.this.convertBeans.get(multiSelectVideoInfo.getFilePath());
                if (convertBean == null || convertBean.getEndTime() <= 0) {
                    // Without an edited bean, or when the bean has no end time, the full file
                    // length is shown.
                    itemHolder.durationText.setText(TimeFormatUtil.format(multiSelectVideoInfo.getDuration()));
                } else {
                    // With an edited bean, the length shown is getEndTime() minus getStartTime(). For example, 90000
                    // and 30000 show as 60000.
                    itemHolder.durationText.setText(TimeFormatUtil.format(convertBean.getEndTime() - convertBean.getStartTime()));
                }
                itemHolder.durationText.append("  ");
                itemHolder.durationText.append(multiSelectVideoInfo.getThumbnailPath());
                itemHolder.formatText.setVisibility(View.VISIBLE);
                itemHolder.nameText.setTextColor(-570425344);
                itemHolder.durationText.setTextColor(-1962934272);
                itemHolder.formatText.setText(MultiConvertActivity.this.formatLabelFor(multiSelectVideoInfo));
                ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(MultiConvertActivity.this).load(multiSelectVideoInfo.getFilePath()).centerCrop()).frame(0L)).placeholder(R.drawable.lw)).into(itemHolder.thumbnail);
            } else {
                itemHolder.durationText.setText(i2);
                itemHolder.nameText.setTextColor(-774324);
                itemHolder.durationText.setTextColor(-774324);
                itemHolder.formatText.setVisibility(View.GONE);
                itemHolder.thumbnail.setImageResource(R.drawable.j5);
            }
            // The inner click view opens the item menu, and the rest of the row falls to the
            // default case in onClick, which opens the convert page.
            itemHolder.itemClickView.setTag(R.id.z6, Integer.valueOf(i));
            itemHolder.itemClickView.setTag(multiSelectVideoInfo);
            itemHolder.itemClickView.setOnClickListener(this);
            itemHolder.itemView.setTag(R.id.z6, Integer.valueOf(i));
            itemHolder.itemView.setTag(multiSelectVideoInfo);
            itemHolder.itemView.setOnClickListener(this);
        }
    }
}
