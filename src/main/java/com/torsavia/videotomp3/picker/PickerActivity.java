/*
 * Media picker screen: two ViewPager tabs of MediaListFragment (all files and folders) show what
 * MediaLoader finds, and the user's choices are kept here in selectedPaths or selectedItems,
 * picked by the pickType extra of the launching intent. pickType also decides which bars are
 * shown, whether batch mode and the external file manager are offered, and where Next leads:
 * conversion, multi-convert, format, speed or merge screens, or a result handed back to the
 * caller. Each Next path reads media info for every selection in a LoadingHelper background task,
 * with loadTask non-null while it runs, and then launches a screen with a request code.
 * onActivityResult folds that screen's result back into the selection. Public methods such as
 * refreshSelectionState, addMediaItem and the selection getters let other classes read and change
 * the selection.
 */
package com.torsavia.videotomp3.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.torsavia.videotomp3.AudioCutterActivity;
import com.torsavia.videotomp3.BaseBannerAdActivity;
import com.torsavia.videotomp3.ConvertActivity;
import com.torsavia.videotomp3.CutterActivity;
import com.torsavia.videotomp3.MainActivity;
import com.torsavia.videotomp3.MediaFormatActivity;
import com.torsavia.videotomp3.MultiConvertActivity;
import com.torsavia.videotomp3.application.App;
import com.torsavia.videotomp3.bean.MultiSelectVideoInfo;
import com.torsavia.videotomp3.bean.SpeedBean;
import com.torsavia.videotomp3.speed.MultiAudioSpeedActivity;
import com.torsavia.videotomp3.utils.customglide.CoverModel;
import com.torsavia.videotomp3.utils.widget.MyViewPager;
import com.torsavia.videotomp3.utils.widget.RoundImageView;
import com.torsavia.videotomp3.videomerge.VideoMergeActivity;
import com.torsavia.videotomp3.view.SortMode;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mp3videoconverter.videotomp3.videotomp3converter.R;
import unnamed.AdHelper;
import unnamed.AdPreloader;
import unnamed.Analytics;
import unnamed.ClickFilter;
import unnamed.DensityUtil;
import unnamed.DuplicateChecker;
import unnamed.ContentPicker;
import unnamed.FileUtils;
import unnamed.FlowTracker;
import unnamed.MediaConverter;
import unnamed.MediaUtils;
import unnamed.MediaUtils2;
import unnamed.MessageUtils;
import unnamed.PermissionUtils;
import unnamed.PickedMedia;
import unnamed.PrefUtils;
import unnamed.UnsupportedFormatDialog;
import unnamed.UriUtils;

/**
 * Implements four listener interfaces itself: MediaLoader.LoadCallback gets the scan result in
 * onLoaded, View.OnClickListener handles every button bound in bindViews and bindTopViews through
 * one switch on view id, TextWatcher drives search filtering, and OnPageChangeListener swaps the
 * toolbar state when the tab changes.
 */
public class PickerActivity extends BaseBannerAdActivity implements MediaLoader.LoadCallback, View.OnClickListener, TextWatcher, ViewPager.OnPageChangeListener {
    private Context context;
    private MyViewPager viewPager;
    private TabLayout tabLayout;
    private MediaListFragment allFragment;
    private MediaListFragment folderFragment;
    /**
     * Non-null while a LoadingHelper task is running; each launcher sets it back to null, and most
     * of the methods that start a task return early while it is set, so a double tap on Next
     * cannot start two tasks.
     */
    private LoadingHelper loadTask;
    /**
     * Index of the visible tab: 0 for allFragment, 1 for folderFragment; getCurrentFragment and
     * the per-tab refresh methods branch on it.
     */
    private int currentTab;
    /**
     * Appended after the number in the count labels. It stays empty until bindViews or
     * enterBatchMode sets it to a space plus a string resource, so a count of 3 then reads as "3"
     * followed by that text.
     */
    private String countSuffix = "";
    /**
     * Selection as plain paths, used when usesItemList is false; bindViews allocates only one of
     * selectedPaths and selectedItems, so the other one stays null for the life of the screen.
     */
    private List<String> selectedPaths;
    /**
     * Selection as PickedMedia objects for pick types 10 and 4; replaced wholesale by the folder
     * popup's onSelected and rebuilt from the ordered list returned for request 22332.
     */
    private List<PickedMedia> selectedItems;
    /**
     * Items shown in the horizontal selected strip. Each entry is added right after its path goes
     * into selectedPaths, so index i here matches index i there, which the strip's remove button
     * depends on.
     */
    private List<MediaFileInfo> mediaList;
    /**
     * MediaFileInfo objects built for files picked in the external file manager that allFragment
     * did not already list; they are passed to the folder popup next to the scanned files.
     */
    private List<MediaFileInfo> recentFiles;
    private View mainBar;
    private View bottomBar;
    private View footerBar;
    private SwipeRefreshLayout refreshLayout;
    private ImageView backButton;
    private ImageView folderArrow;
    private ImageView folderIcon;
    private ImageView formatButton;
    private TextView nextButton;
    private TextView batchNextButton;
    private TextView selectionHint;
    private TextView folderLabel;
    private View searchButton;
    private View openFileButton;
    private View batchButton;
    private View nextContainer;
    private TextView countText;
    private TextView countTextMulti;
    private ImageView clearButton;
    private EditText searchInput;
    private RecyclerView selectedRecycler;
    private SelectedMediaAdapter selectedAdapter;
    /**
     * Read from the intent with default 1; isVideoMedia treats 1 as video and isAudioMedia treats
     * 3 as audio.
     */
    private int mediaType;
    /**
     * Read from the intent with default -1; the is...Type helpers below map its codes to
     * behaviour.
     */
    private int pickType;
    /**
     * True while a non-empty query has filtered the current fragment, so emptying the query or
     * closing search knows that a reloadList is needed.
     */
    private boolean searchActive;
    /**
     * Records that search mode was opened; hideSearchInput leaves it set so onPageSelected can
     * reopen search on tab 0.
     */
    private boolean searchVisible;
    private boolean mergeMode;
    /**
     * True between enterBatchMode and exitBatchMode; while set, counts go to the selection hint
     * instead of the bottom bar, and the sort bar cannot be shown.
     */
    private boolean batchMode;
    /**
     * Serializable handed back by MultiConvertActivity under "bEMJwuWQ" and sent again with the
     * next launch, so what was set there carries over when the user comes back here.
     */
    private Serializable extraData;
    /**
     * Last ordered list returned for request 22332; prepareMultiConvertOrdered looks its entries
     * up by their getFileSize value to reuse them instead of querying the file again.
     */
    private List<MultiSelectVideoInfo> orderedInfoList;
    /**
     * Sent with each multi-convert launch under "Ma42x3jD" and replaced by the value returned for
     * request 22331.
     */
    private int editTypeId = R.id.is;
    private TextView sortLabel;
    private ImageView sortArrow;
    private View sortBar;
    private AdHelper adHelper;
    /**
     * File waiting on the unlock dialog; onPendingFileResult adds it to the selection and then
     * clears it.
     */
    private MediaFileInfo pendingFile;
    private String sourceTag;
    /**
     * False until onLoaded runs; most toolbar clicks return early while it is false, and
     * showProgressRunnable checks it before showing the spinner.
     */
    private boolean dataLoaded;
    private boolean formatFilterOn;
    /**
     * Set by each Next click and cleared in onPause; exposed through isNextPressed.
     */
    private boolean nextPressed;
    private View permissionBanner;
    private Runnable pendingRunnable;

    static {
        // Lets AppCompat load vector drawables referenced from resources on older platform
        // versions; set once for the class, before any instance inflates views.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Pick types grouped here send an external file manager pick straight to handleExternalFile
     * instead of adding it to a selection.
     */
    private boolean isSimpleType() {
        return pickType == 9 || pickType == 8
                || pickType == 11
                || pickType == 12
                || pickType == 14;
    }
    private boolean isMergeType() {
        return pickType == 6;
    }
    private boolean isAudioCutType() {
        return pickType == 11;
    }

    private boolean isVtmType() {
        return pickType == 7;
    }

    private boolean permissionRequested;
    private boolean adFree = false;

    /**
     * Posted by initRefresh with a 500 ms delay and removed by stopRefreshing. If the scan
     * finishes within that delay the spinner never appears; otherwise it starts when this runs.
     */
    private final Runnable showProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (!dataLoaded) {
                refreshLayout.setRefreshing(true);
            }
        }
    };

    /**
     * Created anew each time the footer opens it.
     */
    private PickerPanel folderPopup;
    /**
     * Both callbacks turn the arrow back to 0 degrees, since the click handler set it to 180 when
     * it opened the popup. onSelected adopts the popup's list as the new selection and redraws
     * both tabs and the counts.
     */
    private final PickerPanel.PickerListener folderPopupListener = new PickerPanel.PickerListener() {
        @Override
        public void onSelected(List<PickedMedia> items) {
            if (folderArrow != null) {
                folderArrow.setRotation(0F);
            }
            PickerActivity.this.selectedItems = items;
            refreshFragments();
            updateSelectionState();
        }

        @Override
        public void onDismiss() {
            if (folderArrow != null) {
                folderArrow.setRotation(0F);
            }
        }
    };

    /**
     * Starts MainActivity before finishing only when the launching intent carried "xf4aY0DI" as
     * true; otherwise finishing just reveals the screen that started this one.
     */
    private void backToMain() {
        if (getIntent().getBooleanExtra("xf4aY0DI", false)) {
            MainActivity.start(this, 0);
        }
        finish();
    }

    /**
     * Does nothing when no filter is on, so the tab and search switches can call it freely;
     * otherwise shows allFragment's unfiltered list and resets the format button icon.
     */
    private void clearFormatFilter() {
        if (!formatFilterOn) {
            return;
        }
        if (allFragment != null) {
            allFragment.showAllFiles();
        }
        setFormatFilterOn(false);
    }

    /**
     * AdHelper's callback after the unlock dialog for pendingFile. When isShow is false it sets
     * adFree and adds pendingFile as if it had just been picked: path into selectedPaths, counts
     * refreshed, entry into the strip, tabs redrawn, and pendingFile cleared so it cannot be added
     * twice. isReward is not read.
     */
    private void onPendingFileResult(boolean isShow, boolean isReward) {
        if (isFinishing()) {
            return;
        }
        if (!isShow) {
            adFree = true;
            if (selectedPaths != null && pendingFile != null) {
                selectedPaths.add(pendingFile.getPath());
                refreshSelectionState();
                addMediaItem(pendingFile);
                refreshFragments();
                pendingFile = null;
            }
        }
    }

    /**
     * Tells the fragment of the tab being left that it lost focus. onPageSelected calls this before currentTab
     * changes, so it still points at the old tab.
     */
    private void resetCurrentTab() {
        if (currentTab == 0) {
            if (allFragment != null) {
                allFragment.pausePreview();
            }
        } else if (currentTab == 1) {
            if (folderFragment != null) {
                folderFragment.pausePreview();
            }
        }
    }

    /**
     * Ignored if batch mode is already on. Paging and tab taps are disabled so the selection stays
     * on one tab, and the sort, batch, search and open-file buttons and the bottom bar are hidden.
     * nextContainer is shown disabled until updateSelectionHint sees a count above zero, and both
     * fragments switch to selection mode.
     */
    private void enterBatchMode() {
        if (batchMode) {
            return;
        }
        batchMode = true;
        backButton.setImageResource(R.drawable.he);
        backButton.setImageTintList(ContextCompat.getColorStateList(this, R.color.bf));
        nextContainer.setVisibility(View.VISIBLE);
        nextContainer.setEnabled(false);
        if (viewPager != null) {
            viewPager.setSlideEnable(false);
        }
        if (tabLayout != null) {
            DensityUtil.setViewEnabled(tabLayout, false);
        }
        sortBar.setVisibility(View.GONE);
        batchButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.GONE);
        openFileButton.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        countSuffix = " " + getString(R.string.f4);
        if (allFragment != null) {
            allFragment.setSelectionMode(true);
        }
        if (folderFragment != null) {
            folderFragment.setSelectionMode(true);
        }
    }

    /**
     * Redraws the visible rows of both fragments so their selection marks match selectedPaths or
     * selectedItems after a change made outside the list.
     */
    private void refreshFragments() {
        if (folderFragment != null) {
            folderFragment.refreshVisible();
        }
        if (allFragment != null) {
            allFragment.refreshVisible();
        }
    }

    /**
     * Hides the main and sort bars and shows the search field with focus and keyboard. For pick
     * types 4 and 5 the format button is hidden and any active format filter is dropped, so the
     * search runs over the whole list.
     */
    private void enterSearchMode() {
        searchVisible = true;
        sortBar.setVisibility(View.GONE);
        mainBar.setVisibility(View.GONE);
        if (isFormatBarType()) {
            formatButton.setVisibility(View.GONE);
            clearFormatFilter();
        }
        searchInput.setVisibility(View.VISIBLE);
        searchInput.requestFocus();
        DensityUtil.setKeyboardVisible(searchInput, true);
    }

    /**
     * Counts whichever selection list this pick type uses, writes it to the count label and
     * enables the bottom bar for any count above zero. Next needs at least two items for types 10
     * and 6 and at least one otherwise; for example, merge with one path gives an enabled bottom
     * bar and a disabled Next.
     */
    private void updateSelectionState() {
        int count = usesItemList() ? selectedItems.size() : selectedPaths.size();
        updateCountText(count);
        setBottomBarEnabled(count > 0);
        setNextEnabled(isConvertType() ? count >= 2
                : isMergeType() ? count >= 2 : count >= 1);
    }

    /**
     * Returns false without changing anything unless the pick type is 7 or 13 and batch mode is
     * on, which lets onBackPressed move on to its next step. Otherwise it restores the toolbar
     * according to the tab and whether a folder is open, clears selectedPaths, turns selection
     * mode off in both fragments and returns true.
     */
    private boolean exitBatchMode() {
        if (!isVtmType() && !isFormatType()) return false;
        if (!batchMode) {
            return false;
        }
        batchMode = false;
        backButton.setImageResource(R.drawable.p_);
        nextContainer.setVisibility(View.GONE);
        if (viewPager != null) {
            viewPager.setSlideEnable(true);
        }
        if (tabLayout != null) {
            DensityUtil.setViewEnabled(tabLayout, true);
        }
        updateSelectionHint(0);
        if (currentTab == 0 || folderFragment.isFolderOpen()) {
            batchButton.setVisibility(View.VISIBLE);
        }
        if (!folderFragment.isFolderOpen()) {
            sortBar.setVisibility(View.VISIBLE);
        }
        if (!folderFragment.isFolderOpen()) {
            searchButton.setVisibility(View.VISIBLE);
        }
        openFileButton.setVisibility(View.VISIBLE);
        selectedPaths.clear();
        if (allFragment != null) {
            allFragment.setSelectionMode(false);
        }
        if (folderFragment != null) {
            folderFragment.setSelectionMode(false);
        }
        return true;
    }

    /**
     * Puts -1 in the size field; only prepareMultiConvertOrdered passes another value there.
     */
    private MultiSelectVideoInfo createDefaultSelectInfo(String srcPath, String infoString) {
        return createSelectInfo(-1L, srcPath, infoString);
    }
    /**
     * Fills a MultiSelectVideoInfo from a path and the info string returned by
     * MediaConverter.queryMediaInfo. The string is stored with setMimeType and parsed into a key
     * map, and missing or unparsable numbers fall back to 0 through MediaUtils2. Width, height and
     * rotation are read only when mediaType is 1, and setThumbnailPath receives the formatted file
     * length.
     */
    private MultiSelectVideoInfo createSelectInfo(long fileSize, String srcPath, String infoString) {
        MultiSelectVideoInfo selectInfo = new MultiSelectVideoInfo();
        selectInfo.setFileSize(fileSize);
        selectInfo.setFilePath(srcPath);
        selectInfo.setTitle(FileUtils.getFileName(srcPath));
        selectInfo.setMimeType(infoString);
        Map<String, String> infoMap = MediaConverter.parseInfoMap(selectInfo.getMimeType());
        if (infoMap != null) {
            selectInfo.setAlbumName(infoMap.get("wszr2sAQ"));
            // For pick types 11 and 6, an entry whose "wszr2sAQ" value is empty gets its volume
            // set to 0.
            if (isAudioCutType() || isMergeType()) {
                if (TextUtils.isEmpty(selectInfo.getAlbumName())) { selectInfo.setVolume(0f);
}
            }
            selectInfo.setDuration(MediaUtils2.parseLong(infoMap.get("1UgQUfkN"),0L));
            selectInfo.setThumbnailPath(MediaUtils2.formatSize(new File(srcPath).length()));
            if (isVideoMedia()) {
                selectInfo.setFileName(infoMap.get("DwOxyfPa"));
                selectInfo.setWidth(MediaUtils2.parseInt(infoMap.get("IuHg0EbB"), 0));
                selectInfo.setHeight(MediaUtils2.parseInt(infoMap.get("WX6V1ecJ"), 0));
                selectInfo.setRotation(MediaUtils2.parseInt(infoMap.get("1ecJWX6V"), 0));
            }
        }
        // When MediaUtils.canCopyStream accepts the filled entry, its parsed duration is reset to
        // 0.
        if (MediaUtils.canCopyStream(selectInfo, isAudioMedia())) {
            selectInfo.setDuration(0L);
        }
        return selectInfo;
    }

	private boolean isFormatType() {
        return pickType == 13;
    }

    private boolean isAudioMedia() {
        return mediaType == 3;
    }

	private boolean isFormatBarType() {
        return pickType == 4 || pickType == 5;
    }

    private boolean isVideoMedia() {
        return mediaType == 1;
    }

    /**
     * Types 10 and 4 keep the selection in selectedItems and use the footer bar with
     * countTextMulti and batchNextButton; all other types use selectedPaths, countText and
     * nextButton.
     */
    private boolean usesItemList() {
        return pickType == 10 || pickType == 4;
    }

    private boolean isSelectedItemType() {
        return pickType == 4;
    }

    private boolean isConvertType() {
        return pickType == 10;
    }

    private boolean isFormatBatch() {
        return batchMode && isFormatType();
    }

	/**
	 * Picks the Next button that belongs to this pick type's bar. Disabling makes it unclickable
	 * and swaps its background and text colour; setEnabled is not used.
	 */
	private void setNextEnabled(boolean enable){
	    TextView v;
	    if (usesItemList()) {
	        v = batchNextButton;
        } else {
			v = nextButton;
		}
        v.setClickable(enable);
        if (enable) {
            v.setBackground(getResources().getDrawable(R.drawable.f3));
            v.setTextColor(getResources().getColor(R.color.ep));
        } else {
            v.setBackground(getResources().getDrawable(R.drawable.c1));
            v.setTextColor(getResources().getColor(R.color.bb));
        }
    }
    /**
     * On the item-list bar, the folder arrow and label appear only while something is selected,
     * and the icon switches drawable; on the path bar only the count text colour and its
     * clickability change.
     */
    private void setBottomBarEnabled(boolean enable){
        if (usesItemList()) {
            countTextMulti.setClickable(enable);
            if (enable) {
                countTextMulti.setTextColor(getResources().getColor(R.color.c2));
                folderArrow.setVisibility(View.VISIBLE);
                folderLabel.setVisibility(View.VISIBLE);
                folderIcon.setImageResource(R.drawable.ni);
            } else {
                countTextMulti.setTextColor(getResources().getColor(R.color.bb));
                folderArrow.setVisibility(View.GONE);
                folderLabel.setVisibility(View.GONE);
                folderIcon.setImageResource(R.drawable.nj);
            }
        } else {
            countText.setClickable(enable);
            if (enable) {
                countText.setTextColor(getResources().getColor(R.color.c2));
            } else {
                countText.setTextColor(getResources().getColor(R.color.bb));
            }
        }
    }
    /**
     * Prefers the MediaFileInfo that allFragment already holds for the same path, so the strip and
     * the popup share the scanned object. Otherwise it builds one from the file on disk, with type
     * 3, the duration from MediaUtils, the modified time and the length, and records it in
     * recentFiles, which is created on first use.
     */
    private MediaFileInfo findOrCreateMediaInfo(String path) {
        if (recentFiles == null) {
            recentFiles = new ArrayList<>();
        }
        List<MediaFileInfo> list = allFragment != null ? allFragment.getAllFiles() : null;
        MediaFileInfo mediaInfo = null;
        if (list != null) {
            for (MediaFileInfo info : list) {
                if (!TextUtils.isEmpty(info.getPath()) && info.getPath().equals(path)) {
                    mediaInfo = info;
                    break;
                }
            }
        }
        if (mediaInfo == null) {
            File file = new File(path);
            mediaInfo = new MediaFileInfo();
            mediaInfo.setPath(path);
            mediaInfo.setMetadata(new MetadataInfo(MediaUtils.getMediaDuration(path)));
            mediaInfo.setType(3);
            mediaInfo.dateModified = file.lastModified();
            mediaInfo.setSize(file.length());
            recentFiles.add(mediaInfo);
        }
        return mediaInfo;
    }

    /**
     * Key used to store and restore each tab fragment in the saved state bundle; tab 0 gives
     * "pickerFragment:0".
     */
    private String fragmentTag(long index) {
        return "pickerFragment:" + index;
    }
    /**
     * Locale.US keeps the digits ASCII; for example, count 2 with a suffix gives "2" followed by
     * that suffix.
     */
    private void updateCountText(int count) {
        if (usesItemList()) {
            countTextMulti.setText(String.format(Locale.US, "%d%s", count, countSuffix));
        } else {
            countText.setText(String.format(Locale.US, "%d%s", count, countSuffix));
        }
    }
    /**
     * With count 2 the hint is the counted string resource formatted with "2", and nextContainer
     * is enabled; with 0 it shows the default string resource, and nextContainer is disabled.
     */
    private void updateSelectionHint(int count) {
        String str = "";
        if (count > 0) {
            str = String.format(Locale.ENGLISH, getString(R.string.j1) , String.valueOf(count));
            nextContainer.setEnabled(true);
        } else {
            str = getString(R.string.mq);
            nextContainer.setEnabled(false);
        }
        selectionHint.setText(str);
    }

    /**
     * Holds the thumbnail, remove button, name text and divider of one item in the selected strip.
     */
    private static class MediaViewHolder extends RecyclerView.ViewHolder {
        private final RoundImageView thumbnail;
        private final View removeButton;
        private final TextView nameText;
        private final View divider;
        public MediaViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.l1);
            removeButton = itemView.findViewById(R.id.l4);
            nameText = itemView.findViewById(R.id.a3s);
            divider = itemView.findViewById(R.id.ml);
        }
    }

    /**
     * Adapter over mediaList for the horizontal strip; it also serves as the click listener for
     * every remove button.
     */
    private class SelectedMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
        private final LayoutInflater inflater;

        public SelectedMediaAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.dv, parent, false);
            return new MediaViewHolder(itemView);
        }
        /**
         * The divider shows only under the last item. Glide loads the thumbnail through a
         * CoverModel built from path and duration, with a placeholder, and the text shows the
         * duration. The remove button's tag holds the bound position for onClick.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MediaViewHolder mediaViewHolder = (MediaViewHolder) holder;
            MediaFileInfo mediaFileInfo = mediaList.get(position);
            mediaViewHolder.divider.setVisibility(position == mediaList.size() - 1 ? View.VISIBLE : View.GONE);
            Glide.with(context)
                    .load(new CoverModel(mediaFileInfo.getPath(), mediaFileInfo.getDuration()))
                    .centerCrop().placeholder(R.drawable.lw)
                    .into(mediaViewHolder.thumbnail);
            mediaViewHolder.nameText.setText(mediaFileInfo.getDurationText());
            mediaViewHolder.removeButton.setTag(position);
            mediaViewHolder.removeButton.setOnClickListener(this);
        }
        @Override
        public int getItemCount() {
            return mediaList == null ? 0 : mediaList.size();
        }
        /**
         * Removes the entry at the tagged position from both mediaList and selectedPaths, which
         * are kept in the same order. It returns early when the position is stale or either list
         * is too short. notifyDataSetChanged rebinds every item, so all tags match the new
         * positions.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.l4) {
                int position = (int) v.getTag();
                if (mediaList == null || position < 0 || position >= mediaList.size() ||
                        selectedPaths == null || position >= selectedPaths.size()) {
                    return;
                }
                mediaList.remove(position);
                selectedPaths.remove(position);
                notifyDataSetChanged();
                if (mediaList.size() == 0) {
                    clearButton.setVisibility(View.GONE);
                }
                MediaListFragment fragment = getCurrentFragment();
                if (fragment != null) {
                    fragment.refreshVisible();
                }
				refreshSelectionState();
            }
        }
    }

    /**
     * Appends to the strip, creating the list on first use, then scrolls to the new last item and
     * shows the clear-all button. The strip view exists only for pick types 5 and 6, where
     * initRecycler runs.
     */
    public void addMediaItem(MediaFileInfo info) {
        if (mediaList == null) {
            mediaList = new ArrayList<>();
        }
        mediaList.add(info);
        if (selectedRecycler != null) {
            selectedRecycler.setVisibility(View.VISIBLE);
            selectedAdapter.notifyDataSetChanged();
            selectedRecycler.smoothScrollToPosition(mediaList.size() - 1);
        }
        if (clearButton.getVisibility() == View.GONE) {
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When the last entry is removed, both the strip and the clear button are hidden.
     */
    public void removeMediaItem(MediaFileInfo info) {
        if (mediaList == null) {
            return;
        }
        mediaList.remove(info);
        if (mediaList.size() == 0) {
            selectedRecycler.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
        }
    }

    /**
     * Ignored once finishing; only pick types 7 and 13 have a batch button to toggle.
     */
    public void setBatchButtonVisible(boolean visible) {
        if (isFinishing()) {
            return;
        }
        if (batchButton != null && (isVtmType() || isFormatType())) {
            batchButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Runtime request only on API 33 and above, with request code 1, which
     * onRequestPermissionsResult checks; below 33 hasStoragePermission already returns true.
     */
    public void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= 33) {
            requestPermissions(PermissionUtils.MEDIA_PERMISSIONS, 1);
        }
    }

    /**
     * Parks the file and opens the unlock dialog; AdHelper reports back through
     * onPendingFileResult, which adds the file.
     */
    public void promptPendingFile(MediaFileInfo info, int source) {
        pendingFile = info;
        adHelper.showUnlockDialog(source);
    }

	public boolean isNextPressed() {
		return nextPressed;
	}

    /**
     * Runs the ordered multi-convert path, which is what the batch Next button does for pick type
     * 10.
     */
    public void startBatchNext() {
        prepareMultiConvertOrdered();
        Analytics.logEvent(sourceTag + "SelectPage","Next");
    }

    /**
     * In batch mode the count goes to the selection hint; otherwise updateSelectionState updates
     * the bottom bar. refreshCurrentFragment then runs in both cases.
     */
    public void refreshSelectionState() {
        if (batchMode) {
            updateSelectionHint(selectedPaths != null ? selectedPaths.size() : 0);
        } else {
            updateSelectionState();
        }
        refreshCurrentFragment();
    }

    /**
     * Returns true when it closed the popup, so onBackPressed stops there; only the item-list
     * types have this popup.
     */
    private boolean dismissFolderPopup() {
        if (usesItemList() && folderPopup != null
                && folderPopup.isShowing()) {
            folderPopup.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Leaves search completely: clears searchVisible and the text and restores the bars. The field
     * is hidden before setText(null), so afterTextChanged returns early, and this method reloads
     * the list itself when a query had been applied. Returns false if search was not open.
     */
    public boolean closeSearch() {
        if (searchInput.getVisibility() == View.VISIBLE) {
            searchVisible = false;
            DensityUtil.setKeyboardVisible(searchInput, false);
            searchInput.setVisibility(View.GONE);
            mainBar.setVisibility(View.VISIBLE);
            sortBar.setVisibility(View.VISIBLE);
            if (isFormatBarType()) {
                formatButton.setVisibility(View.VISIBLE);
            }
            searchInput.setText(null);
            if (searchActive) {
                searchActive = false;
                MediaListFragment fragment = getCurrentFragment();
                if (fragment != null) {
                    fragment.reloadList();
                }
            }
            return true;
        }
        return false;
    }
    /**
     * Null only when currentTab holds a value other than 0 or 1.
     */
    private MediaListFragment getCurrentFragment() {
        if (currentTab == 0) {
            return allFragment;
        } else if (currentTab == 1) {
            return folderFragment;
        }
        return null;
    }
    /**
     * adFree starts from the "kmgJSgyY" preference, and AdHelper results are forwarded to
     * onPendingFileResult. When adFree is set, the bottom margin of whichever bar bindViews made
     * visible is set to 0, so this must run after bindViews for those visibility checks to hold.
     */
    private void initAdHelper() {
        adFree = PrefUtils.getBoolean("kmgJSgyY", false);
        adHelper = new AdHelper(this, (isShow,rewarded) -> {
            onPendingFileResult(isShow,rewarded);
        }, "videoMerge");
        adHelper.load();
        adHelper.setOnAdShowListener(new AdHelper.OnAdShowListener() {
            @Override
            public void onAdShow() {
                if (isMergeType()) {
                    Analytics.logEvent("VideoMergerSelectPage", "AdShow_Morethan2");
                }
            }
        });
        if (adFree) {
            if (footerBar != null && footerBar.getVisibility() == View.VISIBLE) {
                ((ViewGroup.MarginLayoutParams) footerBar.getLayoutParams()).bottomMargin = 0;
            }
            if (bottomBar != null && bottomBar.getVisibility() == View.VISIBLE) {
                ((ViewGroup.MarginLayoutParams) bottomBar.getLayoutParams()).bottomMargin = 0;
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
    /**
     * resetCurrentTab must run before currentTab changes so the page being left gets paused. Tab 0
     * restores its buttons and allFragment's sort state, and reopens search if searchVisible is
     * still set. Tab 1 hides search and the format button, drops any format filter, hides the
     * batch button unless a folder is open, and shows folderFragment's sort state.
     */
    @Override
    public void onPageSelected(int position) {
        resetCurrentTab();
        currentTab = position;
        if (position == 0) {
            searchButton.setVisibility(View.VISIBLE);
            openFileButton.setVisibility(View.VISIBLE);
            if (isFormatBarType()) {
                formatButton.setVisibility(View.VISIBLE);
            }
            if (!batchMode) {
                sortBar.setVisibility(View.VISIBLE);
            }
            if (isVtmType() || isFormatType()) {
                batchButton.setVisibility(View.VISIBLE);
            }
            if (searchVisible) {
                enterSearchMode();
			}
			if (allFragment != null) {
				updateSortLabel(allFragment.getSortKey());
				updateSortArrow(allFragment.getSortOrder());
            }
        } else if (position == 1) {
            openFileButton.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.GONE);
            if (isFormatBarType()) {
                formatButton.setVisibility(View.GONE);
            }
            clearFormatFilter();
            if (!folderFragment.isFolderOpen()) {
                batchButton.setVisibility(View.GONE);
            }
            hideSearchInput();
            if (folderFragment != null) {
                updateSortLabel(folderFragment.getSortKey());
                updateSortArrow(folderFragment.getSortOrder());
            }
        }
        Analytics.logEvent(sourceTag +"SelectPage",position == 1 ? "FolderTab_Show" : "AllTab_Show");
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Records the filter state and swaps the format button between its two icons.
     */
    public void setFormatFilterOn(boolean on) {
        formatFilterOn = on;
        formatButton.setImageResource(on ? R.drawable.kk : R.drawable.ki);
    }

    /**
     * Turns off BaseBannerAdActivity's banner on this screen.
     */
    @Override
    protected boolean shouldShowBanner() {
        return false;
    }
    /**
     * Unlike closeSearch, this keeps searchVisible and the typed text so onPageSelected can bring search back.
     * The sort bar stays hidden in batch mode or inside an open folder.
     */
    private void hideSearchInput() {
        DensityUtil.setKeyboardVisible(searchInput, false);
        searchInput.setVisibility(View.GONE);
        mainBar.setVisibility(View.VISIBLE);
        if (batchMode || folderFragment.isFolderOpen()) {
            sortBar.setVisibility(View.GONE);
        } else {
            sortBar.setVisibility(View.VISIBLE);
        }
    }

    public EditText getSearchInput() {
        return searchInput;
    }

    public List<PickedMedia> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Maps each SortMode to its label string; any other value leaves the label empty.
     */
    public void updateSortLabel(SortMode sortedBy) {
        String sortByStr = "";
        if (SortMode.DATE == sortedBy) {
            sortByStr = getString(R.string.cv);
        } else if (SortMode.NAME == sortedBy) {
            sortByStr = getString(R.string.j2);
        } else if (SortMode.DURATION == sortedBy) {
            sortByStr = getString(R.string.d9);
        } else if (SortMode.COUNT == sortedBy) {
            sortByStr = getString(R.string.ez);
        }
        sortLabel.setText(sortByStr);
    }

    public List<String> getSelectedPaths() {
        return selectedPaths;
    }

    /**
     * Descending shows the arrow unrotated; any other order turns it 180 degrees.
     */
    public void updateSortArrow(SortMode order) {
        sortArrow.setRotation(SortMode.DESC == order ? 0 : 180F);
    }

    /**
     * The sort bar never shows in batch mode, whatever canShow says.
     */
    public void setSortBarVisible(boolean canShow) {
        if (sortBar == null) {
            return;
        }
        sortBar.setVisibility(!batchMode && canShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Ignores results once finishing has started. Stops the spinner, marks the data as loaded and
     * passes the same folder list to both fragments, as file groups to allFragment and as folders
     * to folderFragment.
     */
    @Override
    public void onLoaded(List<MediaFolder> result) {
        if (isFinishing()) {
            return;
        }
        stopRefreshing();
        dataLoaded = true;
        // Added only when scanning video without media permission and at least one group exists.
        if (isVideoMedia() && !hasStoragePermission() && !result.isEmpty()) {
            // Placeholder entry at the top of the first group
            MediaFileInfo info = new MediaFileInfo();
            info.setType(-1);
            result.get(0).mediaFiles.add(0, info);
        }
        if (allFragment != null) {
            allFragment.setFileGroups(result);
        }
        if (folderFragment != null) {
            folderFragment.setFolders(result);
        }
    }

    /**
     * Handles one file picked outside the list. It returns while another loadTask runs or when the
     * path is empty. Otherwise it reads media info in a background task; pick type 11 then
     * finishes with that file as the result, and other types open the conversion screen.
     */
    public void handleExternalFile(final String filePath) {
        hideKeyboard();
        if (loadTask != null || TextUtils.isEmpty(filePath)) {
            return;
        }
        // Audio speed takes a single pick as a batch of one, to its speed screen.
        if (isFormatType() && !batchMode) {
            // The selection is replaced, not added to, so the speed screen gets exactly this file.
            selectedPaths.clear();
            selectedPaths.add(filePath);
            prepareSpeedEdit();
            return;
        }
        // The background step turns this Uri back into a path through UriUtils.getPath and passes
        // mediaType 3 as the audio flag.
        final Uri uri = Uri.fromFile(new File(filePath));
        loadTask = new LoadingHelper(this);
        loadTask.runWithDialog(new LoadingHelper.Task<String>() {
            @Override
            public String run() {
                return MediaConverter.queryMediaInfo(UriUtils.getPath(App.getContext(), uri, mediaType == 3), mediaType == 3);
            }
        }, new LoadingHelper.ResultCallback<String>() {
            @Override
            public void onResult(String result) {
                if (isAudioCutType()) {
                    returnMergeResult(createDefaultSelectInfo(filePath, result));
                } else {
                    launchConvert(uri, result);
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Ignores changes while the field is hidden, such as the reset to null in closeSearch and
     * exitSearchMode. A non-empty query filters the current fragment and sets searchActive;
     * emptying the query reloads the full list once.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (searchInput.getVisibility() != View.VISIBLE) {
            return;
        }
        MediaListFragment fragment = getCurrentFragment();
        if (TextUtils.isEmpty(s)) {
            if (searchActive) {
                searchActive = false;
                if (fragment != null) {
                    fragment.reloadList();
                }
            }
        } else {
            searchActive = true;
            if (fragment != null) {
                fragment.filterBySearch(s.toString());
            }
        }
    }

    /**
     * True when adFree is set or AdHelper reports the feature unlocked.
     */
    public boolean isAdUnlocked() {
        return adFree || adHelper.isUnlocked();
    }

    /**
     * Unlike closeSearch, this re-enables paging and tab taps, leaves the sort bar and the list as
     * they are, and hides the search button even when the field was not showing.
     */
    public void exitSearchMode() {
        if (searchInput.getVisibility() == View.VISIBLE) {
            if (viewPager != null) {
                viewPager.setSlideEnable(true);
            }
            if (tabLayout != null) {
                DensityUtil.setViewEnabled(tabLayout, true);
            }
            DensityUtil.setKeyboardVisible(searchInput, false);
            searchInput.setVisibility(View.GONE);
            mainBar.setVisibility(View.VISIBLE);
            searchInput.setText(null);
        }
        searchButton.setVisibility(View.GONE);

    }

    /**
     * Does nothing until the search field has been bound.
     */
    public void hideKeyboard() {
        if (searchInput == null) {
            return;
        }
        DensityUtil.setKeyboardVisible(searchInput,false);
    }

    /**
     * Skips an empty selection or a running task. Reads media info for each selected path, in
     * selection order, in a background task and opens MultiConvertActivity with the resulting
     * list.
     */
    private void prepareMultiConvert() {
        if (selectedPaths == null || selectedPaths.isEmpty()) {
            return;
        }
        if (loadTask != null) {
            return;
        }
        loadTask = new LoadingHelper(this);
        loadTask.runWithDialog(new LoadingHelper.Task<ArrayList<MultiSelectVideoInfo>>() {
            @Override
            public ArrayList<MultiSelectVideoInfo> run() {
                ArrayList<MultiSelectVideoInfo> list = new ArrayList<>(selectedPaths.size());
                for (String selected: selectedPaths) {
                    list.add(createDefaultSelectInfo(selected, MediaConverter.queryMediaInfo(selected, mediaType == 3)));
                }
                return list;
            }
        }, new LoadingHelper.ResultCallback<ArrayList<MultiSelectVideoInfo>>() {
            @Override
            public void onResult(ArrayList<MultiSelectVideoInfo> result) {
                launchMultiConvert(result);
            }
        });
    }

    /**
     * keyMultiEditType 2 marks this unordered launch; request 22331 brings back paths to drop,
     * extraData and editTypeId. loadTask is cleared here so a later Next can start a new task.
     */
    private void launchMultiConvert(ArrayList<MultiSelectVideoInfo> data) {
        Intent intent = new Intent(this, MultiConvertActivity.class);
        intent.putParcelableArrayListExtra("WQEMbJwu", data);
        if (extraData != null) {
            intent.putExtra("bEMJwuWQ", extraData);
        }
        intent.putExtra("Ma42x3jD", editTypeId);
        intent.putExtra("keyMultiEditType", 2);
        startActivityForResult(intent, 22331);
        loadTask = null;
    }

    /**
     * Works from selectedItems and keeps their order, so the list shown next matches what the user
     * arranged.
     */
    private void prepareMultiConvertOrdered() {
        if (selectedItems != null && !selectedItems.isEmpty()) {
            if (loadTask != null) {
                return;
            }
            loadTask = new LoadingHelper(this);
            loadTask.runWithDialog(new LoadingHelper.Task<ArrayList<MultiSelectVideoInfo>>() {
                @Override
                public ArrayList<MultiSelectVideoInfo> run() {
                    ArrayList<MultiSelectVideoInfo> list = new ArrayList<>(selectedItems.size());
                    Map<Long, MultiSelectVideoInfo> infoMap = null;
                    // Keyed by the size field, which holds the id assigned below; when ids repeat,
                    // the later entry wins.
                    if (orderedInfoList != null && orderedInfoList.size() > 0) {
                        infoMap = new HashMap<>();
                        for (MultiSelectVideoInfo info : orderedInfoList) {
                            infoMap.put(info.getFileSize(), info);
                        }
                    }
                    // Ids for new entries are currentTime + i + 1; for example, with currentTime
                    // 1000, items 0 and 1 get 1001 and 1002, and 22332's result turns these back
                    // into PickedMedia ids.
                    long currentTime = System.currentTimeMillis();
                    for (int i = 0; i < selectedItems.size(); i++) {
                        PickedMedia selected = selectedItems.get(i);
                        MultiSelectVideoInfo selectedInfo = null;
                        // Only positive ids are looked up, so items created from a plain path are
                        // always queried again.
                        if (selected.getId() > 0 && infoMap != null && infoMap.size() > 0) {
                            selectedInfo = infoMap.get(selected.getId());
                        }
                        if (selectedInfo == null) {
                            selectedInfo = createSelectInfo(i + currentTime + 1L, selected.getPath(), MediaConverter.queryMediaInfo(selected.getPath(), isAudioMedia()));
                        }
                        list.add(selectedInfo);
                    }
                    return list;
                }
            }, new LoadingHelper.ResultCallback<ArrayList<MultiSelectVideoInfo>>() {
                @Override
                public void onResult(ArrayList<MultiSelectVideoInfo> result) {
                    launchMultiConvertOrdered(result);
                }
            });
        }
    }

    /**
     * Same extras as launchMultiConvert, but with keyMultiEditType 1 and request 22332, whose
     * result replaces selectedItems in the order it returns.
     */
    private void launchMultiConvertOrdered(ArrayList<MultiSelectVideoInfo> dataList) {
        Intent intent = new Intent(this, MultiConvertActivity.class);
        intent.putParcelableArrayListExtra("WQEMbJwu", dataList);
        if (extraData != null) {
            intent.putExtra("bEMJwuWQ", extraData);
        }
        intent.putExtra("Ma42x3jD", editTypeId);
        intent.putExtra("keyMultiEditType", 1);
        startActivityForResult(intent, 22332);
        loadTask = null;
    }

    /**
     * Builds one SpeedBean per selected path in a background task, querying info with the audio
     * flag true whatever mediaType is. When the info cannot be parsed, the bean carries only its
     * path and title.
     */
    private void prepareSpeedEdit() {
        if (selectedPaths == null || selectedPaths.isEmpty()) {
            return;
        }
        if (loadTask != null) {
            return;
        }
        loadTask = new LoadingHelper(this);
        loadTask.runWithDialog(new LoadingHelper.Task<ArrayList<SpeedBean>>() {
            @Override
            public ArrayList<SpeedBean> run() {
                ArrayList<SpeedBean> list = new ArrayList<>(selectedPaths.size());
                for (String selected: selectedPaths) {
                    SpeedBean bean = new SpeedBean();
                    bean.setInputPath(selected);
                    bean.setTitle(FileUtils.getFileName(selected));
                    Map<String, String> map = MediaConverter.parseInfoMap(MediaConverter.queryMediaInfo(selected, true));
                    if (map != null) {
                        bean.setAudioCodec(map.get("wszr2sAQ"));
                        // Defaults to the full range: start 0, end at the duration cast to int,
                        // and an output duration equal to the source; for example, 5000 gives
                        // start 0 and end 5000.
                        bean.setDuration(MediaUtils2.parseLong(map.get("1UgQUfkN"), 0L));
                        bean.setEndTime((int) bean.getDuration());
                        bean.setStartTime(0);
                        bean.setOutputDuration(bean.getDuration());
                        // A missing bitrate falls back to 128000 and a missing sample rate to
                        // 44100.
                        bean.setAudioBitrate(MediaUtils2.parseInt(MediaUtils.extractLink(map), 128000));
                        bean.setSampleRate(MediaUtils2.parseInt(map.get("BPvnLrNG"), 44100));
                        bean.setSizeText(MediaUtils2.formatSize(new File(selected).length()));
                    }
                    list.add(bean);
                }
                return list;
            }
        }, new LoadingHelper.ResultCallback<ArrayList<SpeedBean>>() {
            @Override
            public void onResult(ArrayList<SpeedBean> result) {
                launchSpeedEdit(result);
            }
        });
    }

    /**
     * Request 22334 returns the edited list, whose input paths become the new selection.
     */
    private void launchSpeedEdit(ArrayList<SpeedBean> data) {
        Intent intent = new Intent(this, MultiAudioSpeedActivity.class);
        intent.putParcelableArrayListExtra("WQEMbJwu", data);
        startActivityForResult(intent, 22334);
        loadTask = null;
    }

    /**
     * Passes pickType under "Ma42x34F"; request 22333 returns paths to drop from the selection.
     */
    private void launchMediaFormat(ArrayList<MultiSelectVideoInfo> infoList) {
        Intent intent = new Intent(this, MediaFormatActivity.class);
        intent.putParcelableArrayListExtra("WQEMbJwu", infoList);
        intent.putExtra("Ma42x34F", pickType);
        startActivityForResult(intent, 22333);
        loadTask = null;
    }

    private void refreshCurrentFragment() {
        if (currentTab == 0) {
            if (folderFragment != null) {
                folderFragment.refreshVisible();
            }
        } else if (currentTab == 1) {
            if (allFragment != null) {
                allFragment.refreshVisible();
            }
        }
    }

    /**
     * The target class comes from the launching intent's "r6hXyxYb" extra, with ConvertActivity as
     * the default, and only ConvertActivity gets the "dbtB0uim4" flag. The info string, mediaType,
     * pickType and mergeMode are forwarded, and the screen is started without a result request.
     */
    private void launchConvert(Uri uri, String mediaInfo) {
        Intent intent = new Intent();
        intent.putExtra("pWkNRbys", uri);
        String clsName = getIntent() != null ? getIntent().getStringExtra("r6hXyxYb") : null;
        if (clsName == null) {
            clsName = ConvertActivity.class.getName();
        }
        intent.setClassName(this, clsName);
        if (clsName.equals(ConvertActivity.class.getName())) {
            intent.putExtra("dbtB0uim4", true);
        }
        intent.putExtra("2dbpsxys", mediaInfo);
        intent.putExtra("YilIilI", mediaType);
        intent.putExtra("Yhl96ilI0", pickType);
        intent.putExtra("x3saYvD2", mergeMode);
        startActivity(intent);
        loadTask = null;
    }

    /**
     * Pick type 4 reads selectedItems and every other type reads selectedPaths; an empty selection
     * returns. The results go to MediaFormatActivity.
     */
    private void processNext() {
        if (isSelectedItemType()) {
            if (selectedItems == null || selectedItems.isEmpty()) {
                return;
            }
        } else {
            if (selectedPaths == null || selectedPaths.isEmpty()) {
                return;
            }
        }
        if (loadTask != null) {
            return;
        }
        loadTask = new LoadingHelper(this);
        loadTask.runWithDialog(new LoadingHelper.Task<ArrayList<MultiSelectVideoInfo>>() {
            @Override
            public ArrayList<MultiSelectVideoInfo> run() {
                ArrayList<MultiSelectVideoInfo> list = new ArrayList<>();
                if (isSelectedItemType()) {
                    for (PickedMedia selected: selectedItems) {
                        list.add(createDefaultSelectInfo(selected.getPath(), MediaConverter.queryMediaInfo(selected.getPath(), isAudioMedia())));
                    }
                } else {
                    for (String selected: selectedPaths) {
                        list.add(createDefaultSelectInfo(selected, MediaConverter.queryMediaInfo(selected, isAudioMedia())));
                    }
                }
                return list;
            }
        }, new LoadingHelper.ResultCallback<ArrayList<MultiSelectVideoInfo>>() {
            @Override
            public void onResult(ArrayList<MultiSelectVideoInfo> result) {
                launchMediaFormat(result);
            }
        });
    }

    /**
     * Queries info for every selected path, then sorts the entries into kept and rejected. With
     * nothing rejected, every entry goes to VideoMergeActivity; otherwise a DuplicateChecker
     * dialog lists the rejected titles and waits for confirmation.
     */
    private void processMergeNext() {
        // The event is logged before the empty check, so it is sent even when nothing is selected.
        Analytics.logEvent(sourceTag + "SelectPage","Next");
        if (selectedPaths == null || selectedPaths.isEmpty()) return;
        if (loadTask == null) {
			loadTask = new LoadingHelper(this);
		}
        loadTask.runWithDialog(new LoadingHelper.Task<ArrayList<MultiSelectVideoInfo>>() {
            @Override
            public ArrayList<MultiSelectVideoInfo> run() {
                ArrayList<MultiSelectVideoInfo> list = new ArrayList<>(selectedPaths.size());
                for (String selected: selectedPaths) {
                    list.add(createDefaultSelectInfo(selected, MediaConverter.queryMediaInfo(selected, isAudioMedia())));
                }
                return list;
            }
        }, new LoadingHelper.ResultCallback<ArrayList<MultiSelectVideoInfo>>() {
            @Override
            public void onResult(ArrayList<MultiSelectVideoInfo> result) {
                ArrayList<MultiSelectVideoInfo> validInfoList = new ArrayList<>();
                ArrayList<MultiSelectVideoInfo> invalidInfoList = new ArrayList<>();
                List<String> invalidTitleList = new ArrayList<>();
                for (MultiSelectVideoInfo info : result) {
                    // Kept when the duration is above 0 and MediaUtils.isCodecSupported returns
                    // false for the entry's file name; everything else is rejected and its title
                    // collected.
                    if (info.getDuration() > 0L && !MediaUtils.isCodecSupported(false, info.getFileName())) {
                        validInfoList.add(info);
                    } else {
                        invalidInfoList.add(info);
                        invalidTitleList.add(info.getTitle());
                    }
                }
                if (invalidInfoList.size() == 0) {
                    launchVideoMerge(result);
                } else {
                    DuplicateChecker.show(PickerActivity.this, invalidTitleList, new DuplicateChecker.Callback() {
                        @Override
                        public void onConfirm() {
                            // Each rejected path leaves selectedPaths, and a MediaFileInfo built
                            // from the same path is removed from mediaList.
                            for (MultiSelectVideoInfo info : invalidInfoList) {
                                selectedPaths.remove(info.getFilePath());
                                MediaFileInfo mediaInfo = new MediaFileInfo();
                                mediaInfo.setPath(info.getFilePath());
                                mediaList.remove(mediaInfo);
                            }
                            // With at least two paths left, only the kept entries are merged;
                            // otherwise the tab, strip and counts are redrawn so the user can pick
                            // more.
                            if (selectedPaths.size() >= 2) {
                                launchVideoMerge(validInfoList);
                            } else {
                                MediaListFragment fragment = getCurrentFragment();
                                if (fragment != null) {
                                    fragment.refreshVisible();
                                }
                                if (selectedAdapter != null) {
                                    selectedAdapter.notifyDataSetChanged();
                                }
                                refreshSelectionState();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Hands one entry back to the caller as the activity result and closes the screen;
     * handleExternalFile uses it for pick type 11.
     */
    private void returnMergeResult(MultiSelectVideoInfo info) {
        Intent intent = new Intent(this, VideoMergeActivity.class);
        intent.putExtra("NRbpWkys", info);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
    private void launchVideoMerge(ArrayList<MultiSelectVideoInfo> dataList) {
        Intent intent = new Intent(this, VideoMergeActivity.class);
        intent.putParcelableArrayListExtra("WQEMbJwu", dataList);
        startActivityForResult(intent, 0);
        finish();
    }
    /**
     * Below API 33 no runtime check is made; from 33 on, every permission in
     * PermissionUtils.MEDIA_PERMISSIONS must be held.
     */
    private boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT < 33) {
            return true;
        }
        return PermissionUtils.hasPermissions(this, PermissionUtils.MEDIA_PERMISSIONS);
    }

    /**
     * Needs pickType, which onCreate sets before calling this. Binds every button to this
     * activity's onClick and sets up the bars by pick type.
     */
    private void bindViews(){
        mainBar = findViewById(R.id.a0x);
        searchInput = findViewById(R.id.wf);
        searchInput.addTextChangedListener(this);
        selectionHint = findViewById(R.id.a3t);
        backButton = findViewById(R.id.cx);
        backButton.setOnClickListener(this);
        openFileButton = findViewById(R.id.ds);
        openFileButton.setOnClickListener(this);
        searchButton = findViewById(R.id.dx);
        searchButton.setOnClickListener(this);
        bottomBar = findViewById(R.id.v6);
        nextButton = findViewById(R.id.a2o);
        nextButton.setOnClickListener(this);
        countText = findViewById(R.id.i6);
        clearButton = findViewById(R.id.l4);
        clearButton.setOnClickListener(this);
        footerBar = findViewById(R.id.v5);
        countTextMulti = findViewById(R.id.a23);
        countTextMulti.setOnClickListener(this);
        batchNextButton = findViewById(R.id.a2p);
        batchNextButton.setOnClickListener(this);
        folderArrow = findViewById(R.id.kq);
        folderArrow.setOnClickListener(this);
        folderLabel = findViewById(R.id.a3q);
        folderLabel.setOnClickListener(this);
        folderIcon = findViewById(R.id.lm);
        folderIcon.setOnClickListener(this);
        formatButton = findViewById(R.id.l_);
        formatButton.setOnClickListener(this);
        batchButton = findViewById(R.id.dt);
        batchButton.setOnClickListener(this);
        nextContainer = findViewById(R.id.du);
        nextContainer.setOnClickListener(this);
		// Exactly one selection list is allocated, and the other stays null.
		if (usesItemList()) {
			selectedItems = new ArrayList<>();
		} else {
			selectedPaths = new ArrayList<>();
		}
        // Case 5 has no break, so after showing the format button it falls through into case 6's
        // strip setup; case 7 falls into 13 after logging an event. Cases 8, 9, 11, 12 and 14 only
        // hide the bottom bar, and any other value leaves the layout defaults.
        switch (pickType) {
            case 4:
            case 10:
                bottomBar.setVisibility(View.GONE);
                footerBar.setVisibility(View.VISIBLE);
                if (isSelectedItemType()) {
                    folderIcon.setVisibility(View.GONE);
                    formatButton.setVisibility(View.VISIBLE);
                    // For type 4 the folder icon is hidden, and the footer container's start
                    // margin becomes 16 dp converted to pixels.
                    ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams)
                            findViewById(R.id.v7).getLayoutParams());
                    params.setMarginStart(DensityUtil.dp2px(this, 16F));
                }
                editTypeId = R.id.iv;
                countSuffix = " " + getString(R.string.f4);
                countTextMulti.setText(String.format("%d%s", 0, countSuffix));
                setNextEnabled(false);
                break;
            case 5:
                formatButton.setVisibility(View.VISIBLE);
            case 6:
                mediaList = new ArrayList<>();
                bottomBar.setVisibility(View.VISIBLE);
                initRecycler();
                countSuffix = " " + getString(R.string.f4);
                countText.setText(String.format("%d%s", 0, countSuffix));
                setNextEnabled(false);
                break;
            case 7:
                Analytics.logEvent("vtmSelect_Show", "");
            case 13:
                bottomBar.setVisibility(View.GONE);
                batchButton.setVisibility(View.VISIBLE);
                break;
            case 8:
            case 9:
            case 11:
            case 12:
            case 14:
                bottomBar.setVisibility(View.GONE);
                break;
        }
    }
    /**
     * Binds the sort label, arrow and bar; onClick opens the sort dialog of the current fragment.
     */
    private void bindTopViews() {
        sortLabel = findViewById(R.id.a3k);
        sortArrow = findViewById(R.id.lt);
        sortBar = findViewById(R.id.p8);
        sortBar.setOnClickListener(this);
    }
    /**
     * Styles tab text by selection state through a custom view created on first use. Builds the
     * two-page adapter and registers this activity for page changes, starting on tab 0.
     */
    private void initViewPager(Bundle savedInstanceState) {
        viewPager = findViewById(R.id.a5n);
        tabLayout = findViewById(R.id.yv);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab g) {
                if (g.getCustomView() == null) {
                    g.setCustomView(R.layout.gr);
                }
                ((TextView) g.getCustomView().findViewById(android.R.id.text1)).setTextAppearance(context, R.style.hy);
            }

            @Override
            public void onTabSelected(TabLayout.Tab g) {
                if (g.getCustomView() == null) {
                    g.setCustomView(R.layout.gr);
                }
                ((TextView) g.getCustomView().findViewById(android.R.id.text1)).setTextAppearance(context, R.style.hx);
            }

            @Override
            public void onTabReselected(TabLayout.Tab g) {

            }
        });

        // Restores both fragments from the saved bundle under their fragmentTag keys; a failed
        // lookup is printed, and any fragment still missing is created new, with list mode 1 or 2.
        if (savedInstanceState != null) {
            try {
                allFragment = (MediaListFragment) getSupportFragmentManager().getFragment(savedInstanceState, fragmentTag(0));
                folderFragment = (MediaListFragment) getSupportFragmentManager().getFragment(savedInstanceState, fragmentTag(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (allFragment == null) {
            allFragment = MediaListFragment.newInstance(1, mergeMode, mediaType, pickType, sourceTag);
        }
        if (folderFragment == null) {
            folderFragment = MediaListFragment.newInstance(2, mergeMode, mediaType, pickType, sourceTag);
        }

        // A limit of 2 keeps both pages alive, so neither fragment is destroyed while the other is
        // shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return allFragment;
                } else if (position == 1) {
                    return folderFragment;
                }
                return null;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                String str;
                if (position == 0) {
                    str = getString(R.string.a_);
                } else if (position == 1) {
                    str = getString(R.string.f5);
                } else {
                    str = "";
                }
                return str;
            }

            @Override
            public int getItemPosition(Object object) {
                // -2 is PagerAdapter.POSITION_NONE, so each notifyDataSetChanged treats every page
                // as changed.
                return -2;
            }
        });
        currentTab = 0;
        viewPager.addOnPageChangeListener(this);
    }
    /**
     * Shows the permission banner only when the media is not audio, on API 34 and above, and while
     * permission is missing; its button is wired to onClick, and its text comes from an HTML
     * string resource.
     */
    private void checkPermissionBanner() {
        if (isAudioMedia() || Build.VERSION.SDK_INT < 34) {
            return;
        }
        if (hasStoragePermission()) {
            return;
        }
        permissionBanner = findViewById(R.id.ou);
        permissionBanner.setVisibility(View.VISIBLE);
        findViewById(R.id.a1_).setOnClickListener(this);
        ((TextView) findViewById(R.id.a2v)).setText(Html.fromHtml(getString(R.string.ab)));
    }

    /**
     * Guarded so it runs once. Pull-to-refresh is disabled, and the layout only serves as a
     * spinner.
     */
    private void initRefresh() {
        if (refreshLayout != null) {
            return;
        }
        refreshLayout = findViewById(R.id.ys);
        refreshLayout.setEnabled(false);
        refreshLayout.setColorSchemeResources(R.color.hr, R.color.hs, R.color.ht);
        App.getInstance().postDelayed(showProgressRunnable, 500);
    }

    /**
     * Horizontal strip of selected items, created only for pick types 5 and 6.
     */
    private void initRecycler() {
        selectedRecycler = findViewById(R.id.a57);
        selectedRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        selectedAdapter = new SelectedMediaAdapter(this);
        selectedRecycler.setAdapter(selectedAdapter);
    }

    /**
     * Starts a rescan with the spinner shown at once; used after permission is granted, and
     * onLoaded stops the spinner.
     */
    private void loadMediaFiles() {
        dataLoaded = false;
        refreshLayout.setRefreshing(true);
        MediaLoader.loadAsync(getApplicationContext(), mediaType, this);
    }

    /**
     * Cancels the delayed spinner as well as stopping one already showing.
     */
    private void stopRefreshing() {
        App.getInstance().removeCallbacks(showProgressRunnable);
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Every click is ignored once finishing. Several cases return early until the first scan has
     * loaded, since the fragments have no data to act on before that.
     */
    @Override
    public void onClick(View view) {
        if (isFinishing()) {
            return;
        }
        switch (view.getId()) {
            case R.id.cx:
                onBackPressed();
                break;

            case R.id.dx:
                if (!dataLoaded) {
                    return;
                }
                enterSearchMode();
                Analytics.logEvent(sourceTag + "SelectPage", "Click_Search");
                break;

            case R.id.dt:
                if (!dataLoaded) {
                    return;
                }
                enterBatchMode();
                Analytics.logEvent(sourceTag + "SelectPage", "Click_BatchSelection");
                if (isVtmType()) {
					Analytics.logEvent("VTMBatch_UserFlow", "Click_BatchConversion");
					Analytics.logFlow("VTMBatch", "Click_BatchConversion");
                }
                break;

            // Clear-all empties selectedPaths and mediaList together, which keeps them aligned,
            // then hides the strip and the button.
            case R.id.l4:
                selectedPaths.clear();
                refreshFragments();
                mediaList.clear();
                refreshSelectionState();
                if (selectedRecycler != null) {
                    selectedRecycler.setVisibility(View.GONE);
                }
                clearButton.setVisibility(View.GONE);
                break;

            // "firstRequestStorage" is set to 1 by onRequestPermissionsResult; permissionRequested
            // makes onResume check again when the user returns from settings.
            case R.id.a1_:
                if (PrefUtils.getInt("firstRequestStorage", 0) == 1
                        && !shouldShowRequestPermissionRationale(PermissionUtils.getStoragePermission(App.getContext(), true))) {
                    // Already asked once and no rationale to show: send the user to the app settings
                    permissionRequested = true;
                    PermissionUtils.openAppSettings(this);
                } else {
                    requestStoragePermission();
                }
                break;

            // Next on the path-based bar. Merge goes to processMergeNext, which logs its own Next
            // event, and returns; other types go to processNext.
            case R.id.a2o:
                nextPressed = true;
				if (!isFormatBarType()) {
					Analytics.logClick("PickPage", "Merger/NextBtn");
                }

                if (isMergeType()) {
					processMergeNext();
                    return;
                }
				processNext();
                Analytics.logEvent(sourceTag + "SelectPage", "Next");
                break;

            // All four footer views toggle the popup of selected items; fast repeated taps and an
            // empty selection are ignored, and the current tab's preview is paused first.
            case R.id.kq:
            case R.id.lm:
            case R.id.a23:
            case R.id.a3q:
                if (ClickFilter.isFastClick()) {
                    return;
                }
                if (selectedItems == null || selectedItems.size() <= 0) {
                    return;
                }
                resetCurrentTab();
                if (folderPopup != null && folderPopup.isShowing()) {
                    folderPopup.dismiss();
                } else {
                    folderPopup = new PickerPanel(this);
                    folderPopup.setListener(folderPopupListener);
                    folderPopup.show(selectedItems, allFragment.getAllFiles(), recentFiles);
                    if (folderArrow != null) {
                        folderArrow.setRotation(180F);
                    }
                }
                break;

            case R.id.l_:
                if (!dataLoaded) {
                    return;
                }
                if (allFragment != null) {
                    allFragment.showFilterDialog();
                }
                Analytics.logEvent(sourceTag + "SelectPage", "Click_FormatFilter");
                break;

            // Limit checked before opening the file manager: 10 for type 10, counting
            // selectedItems; 6 for type 6 and 10000 otherwise, counting selectedPaths. For
            // example, merge with 6 paths shows a toast with 6 and opens nothing. The pick returns
            // with request 22330.
            case R.id.ds:
                int max;
                if (!dataLoaded) return;
                int size = selectedPaths == null ? 0 : selectedPaths.size();
                if (isConvertType()) {
                    max = 10;
                    size = selectedItems == null ? 0 : selectedItems.size();
                } else if (isMergeType()) {
                    max = 6;
                } else {
                    max = 10000;
                }
                if (size >= max) {
                    MessageUtils.showToast(context.getString(R.string.ms, max));
                    return;
                }
                ContentPicker.pick(22330, this, isVideoMedia() ? "video/*" : "audio/*");
                Analytics.logEvent(sourceTag + "SelectPage","Click_ExternalFileManager");
                break;
            // Batch Next: type 13 goes to the speed screen and other types to the unordered
            // multi-convert.
            case R.id.du:
                nextPressed = true;
                if (isFormatBatch()) {
                    prepareSpeedEdit();
                } else {
                    prepareMultiConvert();
                    Analytics.logEvent("VTMBatch_UserFlow", "BatchSelection_ClickNext");
                    Analytics.logFlow("VTMBatch", "BatchSelection_ClickNext");
                }
                Analytics.logEvent(sourceTag + "SelectPage","BatchSelection_ClickNext");
                break;
            case R.id.p8:
                if (!dataLoaded) {
                    return;
                }
                MediaListFragment mediaListFragment = getCurrentFragment();
                if (mediaListFragment != null) {
                    mediaListFragment.showSortDialog();
                }
                Analytics.logEvent(sourceTag + "SelectPage","Click_SortBy");
                break;

            // Footer Next for the item-list types: closes the popup first, then type 10 takes the
            // ordered multi-convert path and type 4 goes to processNext.
            case R.id.a2p:
                nextPressed = true;
                Analytics.logClick("PickPage", "Merger/NextBtn");
                if (folderPopup != null && folderPopup.isShowing()) folderPopup.dismiss();
                if (isConvertType()) {
                    startBatchNext();
                    break;
                }
                processNext();
                break;
        }
    }

    /**
     * Intent extras are read before bindViews, which depends on pickType. initRefresh schedules
     * the delayed spinner before the scan, and the scan starts directly instead of through
     * loadMediaFiles so the spinner waits its 500 ms. initAdHelper follows bindViews because it
     * adjusts the bars that bindViews shows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ag);
        context = this;
        mediaType = getIntent().getIntExtra("YilIilI", 1);
        pickType = getIntent().getIntExtra("Yhl96ilI0", -1);
        mergeMode = getIntent().getBooleanExtra("x3saYvD2", false);
        sourceTag = getIntent().getStringExtra("x3s4YpDI");
        // Records this page on the "N_vtm_Flow_0" flow only for a new user while that flow is
        // tracked, then ends the flow.
        if (FlowTracker.getInstance().isTracking("N_vtm_Flow_0") && App.getInstance().isNewUser()) {
            FlowTracker.getInstance().record("N_vtm_Flow_0", "N_SelectPage");
            FlowTracker.getInstance().finish("N_vtm_Flow_0");
        }

        bindViews();
        initRefresh();
        initViewPager(savedInstanceState);
        bindTopViews();
        initAdHelper();
        checkPermissionBanner();
        MediaLoader.loadAsync(getApplicationContext(), mediaType, this);
        logSourcePage();
        // Preloads unless the intent flag "tdu0Na3H" is set or the "kmgJSgyY" preference is on.
        if (!getIntent().getBooleanExtra("tdu0Na3H", false) && !PrefUtils.getBoolean("kmgJSgyY", false)) {
            AdPreloader.forCreate().preload(this);
        }
    }

    /**
     * Logs an event chosen by the caller's target class extra; empty or unmatched names log
     * nothing.
     */
    private void logSourcePage() {
        Intent intent = getIntent();
        if (intent != null) {
            String clsName = intent.getStringExtra("r6hXyxYb");
            if (TextUtils.isEmpty(clsName)) {
                return;
            }
            if (clsName.equals(CutterActivity.class.getName())) {
                Analytics.logEvent("Filter_VideoCutter", "SelectionPage");
            } else if (clsName.equals(ConvertActivity.class.getName())) {
                Analytics.logEvent("Filter_VideotoAudio", "SelectionPage");
            } else if (clsName.equals(AudioCutterActivity.class.getName())) {
                Analytics.logEvent(mergeMode ? "Filter_AudioMerger" : "Filter_AudioCutter", "SelectionPage");
            }
        }
    }

    /**
     * Removes the delayed spinner and any pendingRunnable from the app's handler, releases a
     * running loadTask, destroys AdHelper and clears Glide's memory cache.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopRefreshing();
        if (pendingRunnable != null) {
            App.getInstance().removeCallbacks(pendingRunnable);
        }

        if (loadTask != null) {
            loadTask.release();
            loadTask = null;
        }

        if (adHelper != null) {
            adHelper.destroy();
        }
        Glide.get(this).clearMemory();
    }
    /**
     * nextPressed is cleared so it only reflects presses since the screen last came forward; the
     * preload is skipped while the "kmgJSgyY" preference is on.
     */
    @Override
    protected void onPause() {
        super.onPause();
        nextPressed = false;
        if (adHelper != null) {
            adHelper.pause();
        }
        if (!PrefUtils.getBoolean("kmgJSgyY", false)) {
            AdPreloader.forPause().preload(this);
        }
    }

	/**
	 * Returns before calling super once finishing. Stores "firstRequestStorage" as 1 after any
	 * result. For request 1, a full grant hides the banner and rescans; otherwise a rescan still
	 * runs when PermissionUtils.canReadMedia returns true.
	 */
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (isFinishing()) return;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PrefUtils.putInt("firstRequestStorage", 1);
        if (requestCode == 1) {
            boolean isGranted = PermissionUtils.allGranted(grantResults);
            boolean neverAsk = PermissionUtils.canReadMedia(this);

            if (isGranted) {
                if (permissionBanner != null) {
                    permissionBanner.setVisibility(View.GONE);
                }
                loadMediaFiles();
            } else if (neverAsk) {
                loadMediaFiles();
            }
        }
    }
    /**
     * permissionRequested is set when the user was sent to settings; on return the flag is
     * cleared, and if access is now held, the banner is hidden and the media rescanned.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adHelper != null) {
            adHelper.resume();
        }
        if (permissionRequested) {
            permissionRequested = false;
            if (hasStoragePermission()) {
                if (permissionBanner != null) {
                    permissionBanner.setVisibility(View.GONE);
                }
                loadMediaFiles();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each fragment is saved under its fragmentTag key only when it is added.
        // initViewPager creates a new instance for any that are missing.
        if (allFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, fragmentTag(0), allFragment);
        }
        if (folderFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, fragmentTag(1), folderFragment);
        }
    }

    /**
     * Each press undoes one layer only, in this order: popup, search, batch mode, an open folder
     * on tab 1, then leaving the screen. The event is logged before any of them.
     */
    @Override
    public void onBackPressed() {
        Analytics.logEvent(sourceTag +"SelectPage", batchMode ? "BatchSelection_ClickCancel" : "Click_Back");
        if (dismissFolderPopup()) {
            return;
        }
        if (closeSearch()) {
            return;
        }
        if (exitBatchMode()) {
            return;
        }
        if (currentTab == 1 && folderFragment.handleBack()) {
            return;
        }
        backToMain();
    }

    /**
     * Falls back to the intent extra when sourceTag is empty; with no tag at all, no events are
     * logged.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (TextUtils.isEmpty(sourceTag)) {
            sourceTag = getIntent() != null ? getIntent().getStringExtra("x3s4YpDI") : "";
        }
        if (TextUtils.isEmpty(sourceTag)) {
            return;
        }
		Analytics.logEvent(sourceTag + "_UserFlow", "SelectFilePage");
		Analytics.logFlow(sourceTag, "SelectFilePage");
        if (sourceTag.equals("VTM")) {
			Analytics.logEvent("VTMBatch_UserFlow", "SelectFilePage");
			Analytics.logFlow("VTMBatch", "SelectFilePage");
		}
        Analytics.logEvent(sourceTag + "SelectPage", sourceTag + "SelectPage");
    }

    /**
     * Handles results by request code: 22330 for the file manager pick, 22331 and 22332 for the
     * multi-convert screens, 22333 for the format screen and 22334 for the speed screen. super is
     * called last for every code.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 22330) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri uri = data.getData();
                if (uri == null) {
                    MessageUtils.showToast(R.string.jz);
                    return;
                }
                String path = UriUtils.getPath(this, uri, isAudioMedia());
                // Paths that FileUtils rejects, and files whose type does not match mediaType, are
                // refused before the selection changes.
                if (!FileUtils.isValidFile(path, false)) {
                    MessageUtils.showToast(isAudioMedia() ? R.string.k5 : R.string.k6);
                    return;
                }

				if (isAudioMedia() && !MediaUtils.isAudioFile(path)) {
					UnsupportedFormatDialog.show(this, isAudioMedia());
					return;
				} else if (!isAudioMedia() && !MediaUtils.isVideoFile(path)) {
					UnsupportedFormatDialog.show(this, isAudioMedia());
					return;
				}

                // In merge, the first two files are added at once. From the third file on, unless
                // unlocked, the file is parked in pendingFile and the unlock dialog opens with
                // source 7; for example, with two paths selected, a third pick waits for
                // onPendingFileResult.
                if (isMergeType()) {
                    int currentSize = (selectedPaths != null ? selectedPaths.size() : 0);
                    MediaFileInfo fileInfo = findOrCreateMediaInfo(path);
                    if (currentSize >= 2 && !isAdUnlocked()) {
                        pendingFile = fileInfo;
                        adHelper.showUnlockDialog(7);
                    } else {
                        selectedPaths.add(path);
                        refreshFragments();
                        updateSelectionState();
                        addMediaItem(fileInfo);
                    }
                } else if (!batchMode && isVtmType() || !batchMode && isFormatType() || isSimpleType()) {
					// && binds tighter than ||, so types 7 and 13 outside batch mode, or any
					// simple type, reach this direct handling.
					handleExternalFile(path);
                } else if (isConvertType() || isFormatBarType()) {
                    if (usesItemList()) {
                        selectedItems.add(new PickedMedia(path));
                    } else {
                        selectedPaths.add(path);
                    }
                    MediaFileInfo fileInfo = findOrCreateMediaInfo(path);
                    refreshFragments();
                    updateSelectionState();
                    if (isVideoMedia()) {
                        addMediaItem(fileInfo);
                    }
                }
            }
        } else if (requestCode == 22331) {
            // Paths returned under "bJwuWQEM" leave selectedPaths, and the batch hint is updated
            // to the new count.
            if (resultCode == Activity.RESULT_OK && data != null) {
                extraData = data.getSerializableExtra("bEMJwuWQ");
                List<String> paths = data.getStringArrayListExtra("bJwuWQEM");
                if (paths != null) {
                    for (String str: paths) {
                        selectedPaths.remove(str);
                    }
                    refreshFragments();
                    updateSelectionHint(selectedPaths.size());
                }
                editTypeId = data.getIntExtra("Ma42x3jD", R.id.is);
            }
        } else if (requestCode == 22332) {
            // Replaces selectedItems with the returned order and carries each entry's size field
            // over as the PickedMedia id, so the next ordered launch can reuse the entry.
            if (resultCode == Activity.RESULT_OK && data != null) {
                extraData = data.getSerializableExtra("bEMJwuWQ");
                orderedInfoList = data.getParcelableArrayListExtra("dataListByOrder");
                selectedItems.clear();
                if (orderedInfoList != null && orderedInfoList.size() > 0) {
                    for (MultiSelectVideoInfo info : orderedInfoList) {
                        selectedItems.add(new PickedMedia(info.getFileSize(), info.getFilePath()));
                    }
                }
                refreshFragments();
                updateSelectionState();
            }
        } else if (requestCode == 22333) {
            // Drops each returned path from selectedPaths for video or from selectedItems
            // otherwise, and from the strip, then refreshes the count, with Next needing at least
            // one item.
            if (resultCode == Activity.RESULT_OK && data != null) {
                List<String> paths = data.getStringArrayListExtra("bJwuWQEM");
                if (paths != null) {
                    for (String str : paths) {
                        if (isVideoMedia()) {
                            selectedPaths.remove(str);
                        } else {
                            selectedItems.remove(new PickedMedia(str));
                        }

                        if (mediaList != null) {
                            MediaFileInfo mediaInfo = new MediaFileInfo();
                            mediaInfo.setPath(str);
                            mediaList.remove(mediaInfo);
                        }
                    }

                    int size = isVideoMedia() ? selectedPaths.size() : selectedItems.size();
                    updateCountText(size);
                    setNextEnabled(size >= 1);
                    if (isVideoMedia()) {
                        if ((mediaList != null ? mediaList.size() : 0) == 0) {
                            selectedRecycler.setVisibility(View.GONE);
                            clearButton.setVisibility(View.GONE);
                        } else {
                            selectedRecycler.setVisibility(View.VISIBLE);
                            selectedAdapter.notifyDataSetChanged();
                            clearButton.setVisibility(View.VISIBLE);
                        }
                    }
                    refreshFragments();
                }
            }
        } else if (requestCode == 22334) {
            // The selection becomes the input paths of the returned list, in that list's order.
            if (resultCode == Activity.RESULT_OK && data != null) {
                List<SpeedBean> list = data.getParcelableArrayListExtra("WQEMbJwu");
                selectedPaths.clear();
                for (SpeedBean mediaBean: list) {
                    selectedPaths.add(mediaBean.getInputPath());
                }
                refreshFragments();
                updateSelectionHint(selectedPaths.size());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
	}
}
