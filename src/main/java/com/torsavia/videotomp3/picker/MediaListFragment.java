/*
 * Shows a pickable list of media files, either as one flat list or, when contentType is 2, as a
 * folder list that opens into the files of one folder. Data comes in through setFileGroups or
 * setFolders, and search, format filtering and sorting then swap or reorder the list held by
 * MediaAdapter or FolderAdapter. The selected paths and PickedMedia entries are owned by the host
 * PickerActivity and changed in place, while selectionByFolder remembers which paths were checked
 * inside each opened folder. Arguments from newInstance are read in setupLists during
 * onViewCreated, so data handed in earlier is kept and applied there. In list mode each row can
 * play a preview through AudioPreviewer.
 */
package com.torsavia.videotomp3.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.application.App;
import com.torsavia.videotomp3.utils.customglide.CoverModel;
import com.torsavia.videotomp3.utils.widget.BarView;
import com.torsavia.videotomp3.view.GridSpacingItemDecoration;
import com.torsavia.videotomp3.view.SortMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import mp3videoconverter.videotomp3.videotomp3converter.R;

import com.torsavia.videotomp3.application.BaseFragment;
import unnamed.ClickFilter;
import unnamed.CompareUtils;
import unnamed.DensityUtil;
import unnamed.FileUtils;
import unnamed.GuideShape;
import unnamed.GuideTarget;
import unnamed.GuideView;
import unnamed.HeaderViewHolder;
import unnamed.HighlightCorners;
import unnamed.Margins;
import unnamed.MediaConverter;
import unnamed.MediaUtils;
import unnamed.MediaUtils2;
import unnamed.MessageUtils;
import unnamed.PickedMedia;
import unnamed.PrefUtils;
import unnamed.SearchHighlighter;
import unnamed.TimeFormatUtil;
import unnamed.UriUtils;
import unnamed.ViewUtils;

public class MediaListFragment extends BaseFragment implements View.OnClickListener, SortDialog.SortListener {

    /**
     * Bundle keys written by newInstance and read back by setupLists; the two sides only need to
     * use the same constants.
     */
    private static final String ARG_SOURCE = "Yhl96ilI0";
    private static final String ARG_SELECTABLE = "x3saYvD2";
    private static final String ARG_DISPLAY_MODE = "YilIilI";
    private static final String ARG_PAGE_KEY = "x3s4YpDI";
    private static final String ARG_CONTENT_TYPE = "fo8jkmb6";

    private View rootView;
    private Context context;

    private RecyclerView fileList;
    private RecyclerView folderList;
    private View emptyView;
    private TextView emptyText;
    private TextView emptyAction;
    private View folderTitleView;
    private View selectionBar;
    private TextView selectionCount;
    private CheckBox selectAllBox;
    private LinearLayoutManager listLayoutManager;

    /**
     * Unfiltered file list. Search and format filters build new lists from it, but showAllFiles
     * and updateFiles hand this same list to the adapter, so sortItems then reorders it in place.
     */
    private List<MediaFileInfo> allFiles;
    /**
     * Folder groups from setFolders. openFolderIndex always indexes this list, even while the
     * folder adapter shows a search subset.
     */
    private List<MediaFolder> folders;

    private MediaAdapter adapter;
    private FolderAdapter folderAdapter;
    /**
     * Current sort key and direction; initSort sets them to DATE and DESC, and onSortChanged
     * replaces them. Both stay null until onViewCreated runs.
     */
    private SortMode sortKey;
    private SortMode sortOrder;
    private SortDialog sortDialog;
    private FormatFilterDialog filterDialog;
    private String searchQuery;
    private boolean selectionActive;
    private boolean selectable;
    /**
     * Index into folders of the folder being shown; -1 means the folder list (or the flat list) is
     * on screen, and it is also the selectionByFolder key used in flat mode.
     */
    private int openFolderIndex = -1;
    /**
     * Position chosen in FormatFilterDialog; 0 means no format filter, and the dialog's last index
     * means every format outside its known list.
     */
    private int filterIndex = 0;
    /**
     * 3 selects a linear list with audio-style rows and preview controls, 1 selects video rows,
     * and any value other than 3 gets the three-column grid.
     */
    private int displayMode;
    private int contentType;
    /**
     * Passed to SortDialog: 1 in folder mode, 0 in flat mode, set in setupLists.
     */
    private int sortCategory;
    /**
     * Chooses the per-source rules through the isSource and isMultiSource helpers: selection caps,
     * tap behaviour, dividers and the first-row tip.
     */
    private int sourceType;
    private String pageKey;
    /**
     * Grid cell size in pixels computed in setupLists; MediaViewHolder sizes its icon from it and
     * showTip uses the width to place the tip.
     */
    private int gridItemWidth;
    private int gridItemHeight;
    /**
     * Paths checked inside each folder while selection mode is on, keyed by openFolderIndex, so
     * reopening a folder restores its count and select-all state. It is cleared when selection
     * mode ends and on handleBack.
     */
    private HashMap<Integer, List<String>> selectionByFolder;

    /**
     * Applies the select-all box to the files of the open list: it removes every one of them from
     * the activity's selected paths and, when checked, adds them all back, so no path is listed
     * twice.
     */
    private final CompoundButton.OnCheckedChangeListener selectAllListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
            List<String> paths = selectedPaths();
            if (paths == null || adapter == null) {
                return;
            }
            List<MediaFileInfo> files = adapter.getFiles();
            if (files == null) {
                return;
            }
            List<String> folderPaths = selectionByFolder.get(openFolderIndex);
            if (folderPaths == null) {
                folderPaths = new ArrayList<>();
            }
            // Both early returns keep a programmatic change of the box from undoing row
            // selections. Example: 5 files all checked, the user unchecks one, onCheckedChanged
            // leaves 4 stored and unchecks this box; 4 equals 5 - 1, so the remaining 4 stay
            // selected.
            if (folderPaths.size() == files.size() && checked) {
                return;
            }
            if (folderPaths.size() == files.size() - 1 && !checked) {
                return;
            }
            // The folder's remembered list is rebuilt from scratch, so after this it holds either
            // every file of the list or nothing.
            folderPaths.clear();
            for (MediaFileInfo file : files) {
                if (checked) {
                    folderPaths.add(file.getPath());
                }
                paths.remove(file.getPath());
            }
            if (checked) {
                paths.addAll(folderPaths);
            }
            adapter.notifyDataSetChanged();
            updateSelectionCount(folderPaths.size(), files.size());
            // Put back because a fresh list may have been created above when the folder had no
            // entry yet.
            selectionByFolder.put(openFolderIndex, folderPaths);
            if (isActive()) {
                ((PickerActivity) getActivity()).refreshSelectionState();
            }
        }
    };

    private boolean isSource5() {
        return sourceType == 5;
    }

    private boolean isSource6() {
        return sourceType == 6;
    }

    private boolean isSource7() {
        return sourceType == 7;
    }

    /**
     * Display mode 1: rows show duration and, for source 5, the extension, folder icons load a
     * video cover, and media info is probed in video mode.
     */
    private boolean isVideoDisplay() {
        return displayMode == 1;
    }

    /**
     * Returns true while isActive() is false, so checkbox handling stops then as well.
     */
    private boolean isActivityNextPressed() {
        if (!isActive()) {
            return true;
        }
        return ((PickerActivity) getActivity()).isNextPressed();
    }

    /**
     * Arguments go into the fragment's Bundle so they are available again after the system
     * recreates the fragment; setupLists reads them with its own defaults.
     */
    public static MediaListFragment newInstance(int contentType, boolean selectable, int displayMode, int sourceType, String pageKey) {
        MediaListFragment fragment = new MediaListFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_CONTENT_TYPE, contentType);
        arguments.putBoolean(ARG_SELECTABLE, selectable);
        arguments.putInt(ARG_DISPLAY_MODE, displayMode);
        arguments.putInt(ARG_SOURCE, sourceType);
        arguments.putString(ARG_PAGE_KEY, pageKey);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Does nothing until setupLists has created folderAdapter; otherwise swaps the shown groups
     * and unhides the folder list if it was gone.
     */
    private void updateFolders(List<MediaFolder> groupList) {
        if (folderAdapter == null) {
            return;
        }
        folderAdapter.setGroups(groupList);
        folderAdapter.notifyDataSetChanged();
        if (folderList != null && folderList.getVisibility() == View.GONE) {
            folderList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops any running preview before the list is replaced, so playback tied to the old rows
     * ends, then rebinds and unhides the file list.
     */
    private void updateFiles(List<MediaFileInfo> fileList) {
        if (adapter == null) {
            return;
        }
        adapter.pausePreview();
        adapter.setFiles(fileList);
        adapter.notifyDataSetChanged();
        if (this.fileList != null && this.fileList.getVisibility() == View.GONE) {
            this.fileList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows or hides the empty state, inflating its ViewStub only the first time it must be shown;
     * if it was never shown, a hide request does nothing.
     */
    private void showEmpty(boolean show, boolean withAction) {
        if (rootView == null) {
            return;
        }
        if (emptyView == null && show) {
            // A ViewStub can be inflated once; the emptyView null check above is what keeps this
            // from running a second time.
            View container = ((ViewStub) rootView.findViewById(R.id.n0)).inflate();
            emptyView = container.findViewById(R.id.h2);
            emptyText = container.findViewById(R.id.h3);
            emptyAction = container.findViewById(R.id.xb);
            emptyAction.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            emptyAction.getPaint().setAntiAlias(true);
        }
        if (emptyView == null) {
            return;
        }
        emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        emptyText.setVisibility(show ? View.VISIBLE : View.GONE);
        if (emptyAction != null) {
            // The action clears the format filter in the activity and restores the full list
            // through showAllFiles.
            emptyAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isActive()) {
                        ((PickerActivity) getActivity()).setFormatFilterOn(false);
                    }
                    showAllFiles();
                }
            });
        }
        if (show) {
            // withAction means a format filter produced no match: the message names the filter
            // label and the clear action is shown.
            if (withAction) {
                emptyText.setText(String.format(getResources().getString(R.string.f_),
                        FormatFilterDialog.getFilterLabel(isSource5(), filterIndex)));
                emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.kj, 0, 0);
                emptyAction.setVisibility(View.VISIBLE);
            } else {
                // Without a filter, the text depends on whether the activity's search box is
                // visible (no search result) and otherwise on list versus grid mode.
                int toolbarVisibility = View.GONE;
                if (isActive() && ((PickerActivity) getActivity()).getSearchInput() != null) {
                    toolbarVisibility = ((PickerActivity) getActivity()).getSearchInput().getVisibility();
                }
                emptyText.setText(toolbarVisibility == View.VISIBLE ? R.string.mm
                        : (isAudioList() ? R.string.dc : R.string.kr));
                emptyAction.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only the first group's files become allFiles. If the view is not created yet, updateFiles
     * returns early and setupLists applies the stored list later.
     */
    public void setFileGroups(List<MediaFolder> groups) {
        if (groups != null && !groups.isEmpty()) {
            allFiles = groups.get(0).mediaFiles;
            updateFiles(allFiles);
        } else {
            showEmpty(true, false);
            if (fileList != null) {
                fileList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The list is kept by reference, so removing a leading group whose name equals R.string.lf,
     * the same label FolderAdapter reads as allLabel, changes the caller's list too.
     */
    public void setFolders(List<MediaFolder> groups) {
        if (groups != null && !groups.isEmpty()) {
            folders = groups;
            if (groups.get(0).folderName.equals(App.getAppContext().getString(R.string.lf))) {
                groups.remove(0);
            }
            updateFolders(folders);
        } else {
            showEmpty(true, false);
            if (folderList != null) {
                folderList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebinds only while the file list is on screen, which refreshes checkboxes and preview state
     * after outside changes.
     */
    public void refreshVisible() {
        if (adapter != null && fileList.getVisibility() == View.VISIBLE) {
            adapter.notifyDataSetChanged();
        }
    }

    public void pausePreview() {
        if (adapter != null) {
            adapter.pausePreview();
        }
    }

    /**
     * Narrows the shown folders (folder mode) or files (flat mode) to names containing the query,
     * case-insensitively; the lowered query is also what both adapters highlight. The query must
     * not be null.
     */
    public void filterBySearch(String query) {
        if (adapter != null) {
            adapter.pausePreview();
        }
        // Locale.ENGLISH keeps lowercasing independent of the device locale, so a query such as
        // "MP" becomes "mp" and matches "song.mp3" on every device.
        searchQuery = query.toLowerCase(Locale.ENGLISH);
        // In folder mode nothing changes when folders is null or empty; a search always returns to
        // the folder list and hides any open folder's files.
        if (contentType == 2) {
            if (folders != null && !folders.isEmpty()) {
                List<MediaFolder> matched = new ArrayList<>();
                for (MediaFolder group : folders) {
                    if (TextUtils.isEmpty(group.folderName)) {
                        continue;
                    }
                    if (group.folderName.toLowerCase(Locale.ENGLISH).contains(searchQuery)) {
                        matched.add(group);
                    }
                }
                if (matched.isEmpty()) {
                    if (folderList != null) {
                        folderList.setVisibility(View.GONE);
                    }
                    if (fileList != null) {
                        fileList.setVisibility(View.GONE);
                    }
                    showEmpty(true, false);
                } else {
                    if (folderList != null) {
                        folderList.setVisibility(View.VISIBLE);
                    }
                    if (fileList != null) {
                        fileList.setVisibility(View.GONE);
                    }
                    showEmpty(false, false);
                    updateFolders(matched);
                }
            }
        } else {
            List<MediaFileInfo> matched;
            // Entries with an empty name are skipped, so they never match any query, including a
            // short one.
            if (allFiles != null && !allFiles.isEmpty()) {
                matched = new ArrayList<>(allFiles.size());
                for (MediaFileInfo file : allFiles) {
                    if (TextUtils.isEmpty(file.getName())) {
                        continue;
                    }
                    if (file.getName().toLowerCase(Locale.ENGLISH).contains(searchQuery)) {
                        matched.add(file);
                    }
                }
            } else {
                matched = null;
            }
            if (matched == null || matched.isEmpty()) {
                if (fileList != null) {
                    fileList.setVisibility(View.GONE);
                }
                showEmpty(true, false);
            } else {
                if (fileList != null) {
                    fileList.setVisibility(View.VISIBLE);
                }
                showEmpty(false, false);
                updateFiles(matched);
            }
        }
    }

    /**
     * Entering selection mode shows the count bar only while a folder is open; entering with no
     * folder open takes the else branch and clears everything like leaving does. Needs the views
     * from onViewCreated.
     */
    public void setSelectionMode(boolean active) {
        selectionActive = active;
        if (active && isFolderOpen()) {
            int total = 0;
            if (adapter != null) {
                total = adapter.getItemCount();
            }
            updateSelectionCount(0, total);
            selectionBar.setVisibility(View.VISIBLE);
            if (isSource7()) {
                selectAllBox.setVisibility(View.VISIBLE);
            }
        } else {
            selectionBar.setVisibility(View.GONE);
            if (selectionByFolder != null) {
                selectionByFolder.clear();
            }
            // The listener is detached while unchecking so selectAllListener does not run and
            // strip the open folder's paths from the activity's selection.
            selectAllBox.setOnCheckedChangeListener(null);
            if (selectAllBox.isChecked()) {
                selectAllBox.setChecked(false);
            }
            selectAllBox.setOnCheckedChangeListener(selectAllListener);
        }
        refreshVisible();
    }

    /**
     * Drops the format filter: resets filterIndex, gives allFiles back to the adapter and
     * reapplies the current sort, which also rebinds the rows.
     */
    public void showAllFiles() {
        if (adapter == null) {
            return;
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (fileList != null) {
            fileList.setVisibility(View.VISIBLE);
        }
        filterIndex = 0;
        adapter.setFiles(allFiles);
        sortItems(sortKey, sortOrder);
    }

    /**
     * The dialog is built once and reused; each showing preselects the current filterIndex. The
     * method returns early when ClickFilter.isFastClick() reports true.
     */
    public void showFilterDialog() {
        if (ClickFilter.isFastClick()) {
            return;
        }
        if (filterDialog == null) {
            filterDialog = new FormatFilterDialog(context, isSource5(),
                    new FormatFilterDialog.FilterListener() {
                        @Override
                        public void onClear() {
                            filterIndex = 0;
                            if (isActive()) {
                                ((PickerActivity) getActivity()).setFormatFilterOn(false);
                            }
                            showAllFiles();
                        }

                        @Override
                        public void onSelect(int index) {
                            // Choosing the already active entry does nothing, which avoids
                            // refiltering and resetting the list scroll.
                            if (index == filterIndex) {
                                return;
                            }
                            filterIndex = index;
                            if (isActive()) {
                                ((PickerActivity) getActivity()).setFormatFilterOn(true);
                            }
                            filterByFormat(index);
                        }
                    });
        }
        filterDialog.setSelectedIndex(filterIndex);
        filterDialog.show();
    }

    /**
     * The stored Context serves dialogs, Glide loads and string lookups in the adapters.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * SortDialog is created lazily with the key pageKey + "SelectFilePage" and sortCategory, then
     * shown with the current sort; the result returns through onSortChanged.
     */
    public void showSortDialog() {
        if (ClickFilter.isFastClick()) {
            return;
        }
        if (sortDialog == null) {
            sortDialog = new SortDialog(context, pageKey + "SelectFilePage", sortCategory, this);
        }
        sortDialog.show(sortKey, sortOrder);
    }

    /**
     * Fills R.string.j1 with "selected/total"; for example 3 of 12 gives "3/12".
     */
    private void updateSelectionCount(int selected, int total) {
        selectionCount.setText(String.format(context.getString(R.string.j1), selected + "/" + total));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.co, container, false);
        return rootView;
    }

    /**
     * After super.onDestroyView(), preview playback and the header view are released.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            adapter.releasePreview();
        }
    }

    /**
     * Clears the search text, so highlights disappear on the next bind, and shows the full data
     * again: the open folder's files, the folder list, or allFiles.
     */
    public void reloadList() {
        searchQuery = "";
        if (contentType == 2) {
            if (folders == null || folders.size() == 0) {
                showEmpty(true, false);
                return;
            }
        } else if (allFiles == null || allFiles.size() == 0) {
            showEmpty(true, false);
            return;
        }
        // The empty state is hidden only when its text is currently showing, because the stub may
        // never have been inflated.
        if (emptyText != null && emptyText.getVisibility() == View.VISIBLE) {
            showEmpty(false, false);
        }

        if (contentType == 2) {
            if (openFolderIndex >= 0) {
                if (folderList != null) {
                    folderList.setVisibility(View.GONE);
                }
                if (fileList != null) {
                    fileList.setVisibility(View.VISIBLE);
                }
                updateFiles(folders.get(openFolderIndex).mediaFiles);
            } else {
                if (folderList != null) {
                    folderList.setVisibility(View.VISIBLE);
                }
                updateFolders(folders);
            }
        } else {
            if (fileList != null) {
                fileList.setVisibility(View.VISIBLE);
            }
            updateFiles(allFiles);
        }
    }

    /**
     * Returns the shared list itself, which sortItems may have reordered.
     */
    public List<MediaFileInfo> getAllFiles() {
        return allFiles;
    }

    /**
     * Preview playback stops whenever the fragment leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        pausePreview();
    }

    public SortMode getSortKey() {
        return sortKey;
    }

    public SortMode getSortOrder() {
        return sortOrder;
    }

    /**
     * R.id.nz is wired in onViewCreated; it closes the open folder and is ignored when none is
     * open.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nz) {
            if (openFolderIndex < 0) {
                return;
            }
            exitFolder();
        }
    }

    /**
     * Views must be looked up before setupLists, which sets their layout managers, adapters and
     * visibility; the select-all listener is attached here once.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fileList = rootView.findViewById(R.id.u_);
        folderList = rootView.findViewById(R.id.in);
        folderTitleView = rootView.findViewById(R.id.pd);
        rootView.findViewById(R.id.nz).setOnClickListener(this);
        selectionBar = rootView.findViewById(R.id.p3);
        selectionCount = rootView.findViewById(R.id.a3e);
        selectAllBox = rootView.findViewById(R.id.checkbox);
        selectAllBox.setOnCheckedChangeListener(selectAllListener);
        setupLists();
        initSort();
    }

    /**
     * Sorting runs before the fields are updated and only when the key or direction changed; the
     * activity's sort label and arrow are updated either way.
     */
    @Override
    public void onSortChanged(SortMode key, SortMode order) {
        if (sortKey != key || sortOrder != order) {
            sortItems(key, order);
        }
        sortKey = key;
        sortOrder = order;
        if (isActive()) {
            ((PickerActivity) getActivity()).updateSortLabel(key);
            ((PickerActivity) getActivity()).updateSortArrow(order);
        }
    }

    /**
     * Returns true when the back press closed an open folder. It forgets the per-folder checked
     * paths but leaves the activity's selected paths as they are.
     */
    public boolean handleBack() {
        if (openFolderIndex >= 0) {
            if (selectionByFolder != null) {
                selectionByFolder.clear();
            }
            exitFolder();
            return true;
        }
        return false;
    }

    public boolean isFolderOpen() {
        return openFolderIndex >= 0;
    }

    /**
     * Reverses what FolderAdapter.onClick did to the views and restores the activity's sort bar.
     * In folder mode the full folders list is shown again, dropping any search subset.
     */
    private void exitFolder() {
        pausePreview();
        fileList.setVisibility(View.GONE);
        folderTitleView.setVisibility(View.GONE);
        folderList.setVisibility(View.VISIBLE);
        openFolderIndex = -1;
        if (isActive()) {
            ((PickerActivity) getActivity()).setSortBarVisible(true);
            ((PickerActivity) getActivity()).setBatchButtonVisible(false);
        }
        if (contentType == 2 && folderAdapter != null) {
            updateFolders(folders);
        }
    }

    /**
     * Reads the arguments, builds the layout manager and adapters, and applies any data that
     * arrived before the view existed. It must run before any MediaViewHolder is created, since
     * those read gridItemWidth and gridItemHeight.
     */
    private void setupLists() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        selectable = arguments.getBoolean(ARG_SELECTABLE, false);
        sourceType = arguments.getInt(ARG_SOURCE, -1);
        // Defaults: displayMode 3 (list), sourceType -1 (matches no source rule), and an empty
        // pageKey when none was given.
        displayMode = arguments.getInt(ARG_DISPLAY_MODE, 3);
        pageKey = arguments.getString(ARG_PAGE_KEY);
        if (TextUtils.isEmpty(pageKey)) {
            pageKey = "";
        }
        contentType = arguments.getInt(ARG_CONTENT_TYPE);
        selectionByFolder = new HashMap<>();
        if (displayMode == 3) {
            listLayoutManager = new LinearLayoutManager(context);
            fileList.setLayoutManager(listLayoutManager);
        } else {
            // Grid math with three columns and four gaps (two edges, two between). Example: 1080
            // px screen, 6 dp = 18 px at density 3, width = (1080 - 72) / 3 = 336, height =
            // round(336 * 3 / 4) = 252.
            int spacing = DensityUtil.dp2px(context, 6.0f);
            int columnCount = 3;
            int screenWidth = DensityUtil.getScreenWidth(context);
            int totalSpace = spacing * 4;
            int width = (screenWidth - totalSpace) / columnCount;
            gridItemWidth = width;
            gridItemHeight = Math.round(width * 3.0f / 4.0f);
            fileList.setLayoutManager(new GridLayoutManager(App.getAppContext(), columnCount));
            fileList.addItemDecoration(new GridSpacingItemDecoration(columnCount, spacing, spacing));
        }
        // Folder mode starts on the folder list with an empty file adapter; flat mode shows the
        // file list and hides the folder title and folder list.
        if (contentType == 2) {
            sortCategory = 1;
            fileList.setVisibility(View.GONE);
            folderList.setVisibility(View.VISIBLE);
            adapter = new MediaAdapter();
            fileList.setAdapter(adapter);

            folderAdapter = new FolderAdapter(context);
            folderList.setLayoutManager(new LinearLayoutManager(context));
            folderList.setAdapter(folderAdapter);
            if (folders != null && folders.size() > 0) {
                updateFolders(folders);
            }
        } else {
            sortCategory = 0;
            fileList.setVisibility(View.VISIBLE);
            folderTitleView.setVisibility(View.GONE);
            folderList.setVisibility(View.GONE);
            adapter = new MediaAdapter();
            fileList.setAdapter(adapter);

            if (allFiles != null && allFiles.size() > 0) {
                updateFiles(allFiles);
            }
        }
    }

    private void initSort() {
        sortKey = SortMode.DATE;
        sortOrder = SortMode.DESC;
    }

    /**
     * Sorts the list the adapter currently holds, in place, then rebinds. Null entries sort first.
     * Folder mode compares by NAME, COUNT or otherwise lastModified; flat mode by NAME, DURATION
     * or otherwise dateModified, so any other key sorts by date.
     */
    private void sortItems(SortMode key, SortMode order) {
        // Because the sort is in place, the shared folders or allFiles list is reordered whenever
        // the adapter holds it rather than a filtered copy.
        if (contentType == 2) {
            if (folderAdapter == null) {
                return;
            }
            if (folderAdapter.groups == null || folderAdapter.groups.size() == 0) {
                return;
            }
            Collections.sort(folderAdapter.groups, new Comparator<MediaFolder>() {
                @Override
                public int compare(MediaFolder a, MediaFolder b) {
                    if (a == null && b == null) {
                        return 0;
                    }
                    if (a == null) {
                        return -1;
                    }
                    if (b == null) {
                        return 1;
                    }
                    if (SortMode.NAME == key) {
                        return order == SortMode.ASC ? CompareUtils.compareTextAsc(a.folderName, b.folderName)
                                : CompareUtils.compareTextDesc(a.folderName, b.folderName);
                    }
                    if (SortMode.COUNT == key) {
                        return order == SortMode.ASC ? CompareUtils.compareAsc(a.count, b.count)
                                : CompareUtils.compareDesc(a.count, b.count);
                    }
                    return order == SortMode.ASC ? CompareUtils.compareAsc(a.lastModified, b.lastModified)
                            : CompareUtils.compareDesc(a.lastModified, b.lastModified);
                }
            });
            folderAdapter.notifyDataSetChanged();
        } else {
            if (adapter == null) {
                return;
            }
            if (adapter.getFiles() == null || adapter.getFiles().size() == 0) {
                return;
            }
            Collections.sort(adapter.getFiles(), new Comparator<MediaFileInfo>() {
                @Override
                public int compare(MediaFileInfo a, MediaFileInfo b) {
                    if (a == null && b == null) {
                        return 0;
                    }
                    if (a == null) {
                        return -1;
                    }
                    if (b == null) {
                        return 1;
                    }
                    if (SortMode.NAME == key) {
                        return order == SortMode.ASC ? CompareUtils.compareTextAsc(a.getName(), b.getName())
                                : CompareUtils.compareTextDesc(a.getName(), b.getName());
                    }
                    if (SortMode.DURATION == key) {
                        return order == SortMode.ASC ? CompareUtils.compareAsc(a.getDuration(), b.getDuration())
                                : CompareUtils.compareDesc(a.getDuration(), b.getDuration());
                    }
                    return order == SortMode.ASC ? CompareUtils.compareAsc(a.dateModified, b.dateModified)
                            : CompareUtils.compareDesc(a.dateModified, b.dateModified);
                }
            });
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the fragment itself for GuideView.with, which showTip calls from inside MediaAdapter
     * where this is the adapter.
     */
    private Fragment asFragment() {
        return this;
    }

    private boolean isSource14() {
        return sourceType == 14;
    }

    private boolean isSource13() {
        return sourceType == 13;
    }

    private boolean isSource10() {
        return sourceType == 10;
    }

    /**
     * Sources 10 and 4 keep a PickedMedia entry per pick in the activity, so one path can be
     * counted several times, instead of using the path list.
     */
    private boolean isMultiSource() {
        return sourceType == 10 || sourceType == 4;
    }

    private boolean isAudioList() {
        return displayMode == 3;
    }

    /**
     * For these sources a row tap passes the file to the activity's handleExternalFile instead of
     * toggling its checkbox.
     */
    private boolean isPreviewSource() {
        return sourceType == 9 || sourceType == 8 || sourceType == 11
                || sourceType == 12 || sourceType == 14;
    }

    /**
     * Both accessors hand out the activity's own lists, which callers change in place; null when
     * the fragment is not active, which callers treat as nothing to do.
     */
    private List<PickedMedia> selectedItems() {
        if (!isActive()) {
            return null;
        }
        return ((PickerActivity) getActivity()).getSelectedItems();
    }

    private List<String> selectedPaths() {
        if (!isActive()) {
            return null;
        }
        return ((PickerActivity) getActivity()).getSelectedPaths();
    }

    /**
     * Filters allFiles by file extension. Index 0 shows all files, the dialog's last index keeps
     * extensions not in its known list, and any other index keeps exact matches with the index's
     * label.
     */
    private void filterByFormat(int filterIndex) {
        if (adapter == null) {
            return;
        }
        if (allFiles == null || allFiles.size() == 0) {
            return;
        }
        if (filterIndex == 0) {
            showAllFiles();
            return;
        }

        List<String> customFormats = new ArrayList<>();
        int lastIndex = FormatFilterDialog.getLastIndex(isSource5());
        if (filterIndex == lastIndex) {
            customFormats = Arrays.asList(isSource5()
                    ? FormatFilterDialog.videoFormats
                    : FormatFilterDialog.audioFormats);
        }

        String formatLabel = FormatFilterDialog.getFilterLabel(isSource5(), filterIndex);
        List<MediaFileInfo> filtered = new ArrayList<>();
        for (MediaFileInfo file : allFiles) {
            if (TextUtils.isEmpty(file.getExtension())) {
                continue;
            }
            // The extension is uppercased before comparison: "mp4" becomes "MP4" and matches a
            // label "MP4". Files without an extension are skipped by every filter, including the
            // last one.
            String format = file.getExtension().toUpperCase(Locale.ENGLISH);
            if (filterIndex == lastIndex) {
                // The last entry collects every format outside the listed ones.
                if (customFormats.contains(format)) {
                    continue;
                }
                filtered.add(file);
            } else if (formatLabel.equals(format)) {
                filtered.add(file);
            }
        }

        // No match shows the empty state with the clear-filter action, and the file list is
        // hidden.
        if (filtered.size() == 0) {
            if (fileList != null) {
                fileList.setVisibility(View.GONE);
            }
            showEmpty(true, true);
            return;
        }
        if (fileList != null && fileList.getVisibility() == View.GONE) {
            fileList.setVisibility(View.VISIBLE);
        }
        showEmpty(false, true);
        adapter.setFiles(filtered);
        // Filtering keeps allFiles' order, so with the default DATE/DESC sort the method only
        // rebinds; any other sort is reapplied to the new list.
        if (sortKey == SortMode.DATE && sortOrder == SortMode.DESC) {
            adapter.notifyDataSetChanged();
        } else {
            sortItems(sortKey, sortOrder);
        }
    }

    /**
     * Returns info unchanged when it is empty. Otherwise each coded key listed below is replaced
     * by the readable name paired with it, the path, formatted size and raw byte length are
     * appended, and every comma becomes a line break, so each key=value pair gets its own line.
     */
    private String buildInfoText(String info, String filePath) {
        if (TextUtils.isEmpty(info)) {
            return info;
        }
        if (info.contains("1UgQUfkN")) {
            info = info.replace("1UgQUfkN", "duration");
        }
        if (info.contains("wszr2sAQ")) {
            info = info.replace("wszr2sAQ", "aCodec");
        }
        if (info.contains("0SdJw2cS")) {
            info = info.replace("0SdJw2cS", "aSupportEncode");
        }
        if (info.contains("wOwYbNVc")) {
            info = info.replace("wOwYbNVc", "aBitrate");
        }
        if (info.contains("wOw1nNcL")) {
            info = info.replace("wOw1nNcL", "aOutBitrate");
        }
        if (info.contains("BPvnLrNG")) {
            info = info.replace("BPvnLrNG", "frequency");
        }
        if (info.contains("taUcSkao")) {
            info = info.replace("taUcSkao", "channel");
        }
        if (info.contains("JwX2n3bF")) {
            info = info.replace("JwX2n3bF", "tagTitle");
        }
        if (info.contains("aGR1Bsgw")) {
            info = info.replace("aGR1Bsgw", "tagArtist");
        }
        if (info.contains("n8jOmT4r")) {
            info = info.replace("n8jOmT4r", "tagGenre");
        }
        if (info.contains("xyQ0hlM0")) {
            info = info.replace("xyQ0hlM0", "tagAlbum");
        }
        if (info.contains("nb0OmT4N")) {
            info = info.replace("nb0OmT4N", "tagTrackNo");
        }
        if (info.contains("bh4OmT5C")) {
            info = info.replace("bh4OmT5C", "tagYear");
        }
        if (info.contains("zz8lJi6I")) {
            info = info.replace("zz8lJi6I", "vSupportEncode");
        }
        if (info.contains("IuHg0EbB")) {
            info = info.replace("IuHg0EbB", "width");
        }
        if (info.contains("WX6V1ecJ")) {
            info = info.replace("WX6V1ecJ", "height");
        }
        if (info.contains("1ecJWX6V")) {
            info = info.replace("1ecJWX6V", "rotate");
        }
        if (info.contains("DwOxyfPa")) {
            info = info.replace("DwOxyfPa", "vCodec");
        }
        if (info.contains("Ey2fCh0r")) {
            info = info.replace("Ey2fCh0r", "vBitrate");
        }
        if (info.contains("b0pfCh4E")) {
            info = info.replace("b0pfCh4E", "vOutBitrate");
        }
        info += "\n filePath=" + filePath;
        // File.length() gives 0 for a missing file, so a bad path shows a zero size rather than
        // failing.
        File file = new File(filePath);
        info += "\n size=" + MediaUtils2.formatSize(file.length());
        info += "\n longSize=" + file.length();
        return info.replace(",", "\n");
    }

    /**
     * Resolves the path and probes the media on a new thread, then builds the dialog on the main
     * thread through App.runOnMain. The second argument to both calls is true unless the display
     * is in video mode.
     */
    private void showMediaInfo(Uri uri) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = UriUtils.getPath(App.getAppContext(), uri, !isVideoDisplay());
                String info = MediaConverter.queryMediaInfo(path, !isVideoDisplay());
                final String msg = buildInfoText(info, path);
                App.getInstance().runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(context)
                                .setTitle("Media Info")
                                .setMessage(msg)
                                .setNegativeButton(R.string.b7, (dialog, which) -> dialog.dismiss())
                                .setPositiveButton("Log", (dialog, which) -> {
                                })
                                .show();
                    }
                });
            }
        }).start();
    }

    /**
     * Binds folder rows and opens a folder when one is tapped. Its groups may be the full folders
     * list or a search subset, so taps map back through folders.indexOf.
     */
    private final class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements View.OnClickListener {
        private List<MediaFolder> groups;
        private final String allLabel;

        public FolderAdapter(Context context) {
            allLabel = context.getString(R.string.lf);
        }

        public void setGroups(List<MediaFolder> groupList) {
            groups = groupList;
        }

        @Override
        public int getItemCount() {
            return groups != null ? groups.size() : 0;
        }

        /**
         * Rows whose name equals allLabel are skipped. The icon's tag, keyed by its id, holds the
         * path last loaded, so rebinding the same folder skips a new Glide request.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FolderViewHolder folderHolder = (FolderViewHolder) holder;
            MediaFolder group = groups.get(position);
            if (allLabel.equals(group.folderName)) {
                return;
            }
            if (group.mediaFiles != null) {
                folderHolder.countText.setText(String.valueOf(group.mediaFiles.size()));
                if (!group.mediaFiles.isEmpty()) {
                    MediaFileInfo file = group.mediaFiles.get(0);
                    if (!file.getPath().equals(folderHolder.iconView.getTag(folderHolder.iconView.getId()))) {
                        folderHolder.iconView.setTag(folderHolder.iconView.getId(), file.getPath());
                        // Only video display loads a cover, built from the first file's path and
                        // duration; in the other modes the icon keeps whatever the layout or an
                        // earlier bind set.
                        if (isVideoDisplay()) {
                            com.bumptech.glide.Glide.with(context)
                                    .load(new CoverModel(file.getPath(), file.getDuration()))
                                    .centerCrop()
                                    .dontAnimate()
                                    .placeholder(R.drawable.lv)
                                    .into(folderHolder.iconView);
                        }
                    }
                } else {
                    folderHolder.iconView.setImageDrawable(null);
                }
            } else {
                folderHolder.countText.setText(null);
            }
            folderHolder.titleText.setText(SearchHighlighter.highlight(group.folderName, searchQuery,
                    context.getResources().getColor(R.color.c2)));
            folderHolder.itemView.setOnClickListener(this);
            // The row position is stored under R.id.z3 and read back in onClick.
            folderHolder.itemView.setTag(R.id.z3, position);
            if (isMultiSource()) {
                // Multi sources show the divider only under the last row.
                folderHolder.dividerView.setVisibility(position == groups.size() - 1 ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Opens the tapped folder: it records its index in the full folders list, switches to the
         * file list, restores any remembered selection, and tells the activity to hide the sort
         * bar and leave search mode.
         */
        @Override
        public void onClick(View view) {
            if (!isActive()) {
                return;
            }
            if (view.getTag(R.id.z3) == null) {
                return;
            }
            int position = (Integer) view.getTag(R.id.z3);
            if (groups.size() == 0) {
                return;
            }
            if (position >= groups.size()) {
                return;
            }

            // indexOf maps a row of a search subset back to the full list, so openFolderIndex and
            // the selectionByFolder keys stay the same whether or not a search is active.
            openFolderIndex = folders.indexOf(groups.get(position));
            folderList.setVisibility(View.GONE);
            folderTitleView.setVisibility(View.VISIBLE);
            fileList.setVisibility(View.VISIBLE);

            List<MediaFileInfo> files = groups.get(position).mediaFiles;
            updateFiles(files);
            if (selectionActive) {
                int checkedCount = 0;
                if (selectionByFolder != null && selectionByFolder.get(openFolderIndex) != null) {
                    checkedCount = selectionByFolder.get(openFolderIndex).size();
                }
                // The select-all box is set with its listener detached so that only the box
                // changes. Example: 8 files with 8 remembered paths checks the box and shows
                // "8/8"; with 5 remembered it unchecks the box.
                selectAllBox.setOnCheckedChangeListener(null);
                if (checkedCount == files.size() && !selectAllBox.isChecked()) {
                    selectAllBox.setChecked(true);
                }
                if (checkedCount < files.size() && selectAllBox.isChecked()) {
                    selectAllBox.setChecked(false);
                }
                selectAllBox.setOnCheckedChangeListener(selectAllListener);
                updateSelectionCount(checkedCount, files.size());
                selectionBar.setVisibility(View.VISIBLE);
            }
            if (isActive()) {
                ((PickerActivity) getActivity()).setSortBarVisible(false);
                if (!selectionActive) {
                    ((PickerActivity) getActivity()).setBatchButtonVisible(true);
                }
                ((PickerActivity) getActivity()).exitSearchMode();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FolderViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cu, parent, false));
        }
    }

    private static class FolderViewHolder extends RecyclerView.ViewHolder {
        final TextView titleText;
        final TextView countText;
        final ImageView iconView;
        final View dividerView;

        FolderViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.rm);
            countText = itemView.findViewById(R.id.fk);
            iconView = itemView.findViewById(R.id.icon);
            dividerView = itemView.findViewById(R.id.db);
        }
    }

    /**
     * Binds file rows, optionally preceded by a header in position 0 (type 1001). It turns
     * checkbox, button and row taps into changes of the activity's selection and drives in-row
     * audio preview.
     */
    private final class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
            AudioPreviewer.PreviewListener, View.OnLongClickListener {
        private List<MediaFileInfo> files;
        private AudioPreviewer previewer;
        private String playingPath = "";
        private View headerView;

        /**
         * The adapter is the previewer's listener, receiving onFileSwitched and onPlaybackFailed.
         */
        public MediaAdapter() {
            previewer = new AudioPreviewer(this);
        }

        /**
         * Reads a MediaFileInfo from the R.id.z4 tag; returns false when none is there, so the
         * long press is not consumed.
         */
        @Override
        public boolean onLongClick(View v) {
            MediaFileInfo file = (MediaFileInfo) v.getTag(R.id.z4);
            if (file == null) {
                return false;
            }
            showMediaInfo(Uri.fromFile(new File(file.getPath())));
            return true;
        }

        /**
         * Multi-source selection keeps one PickedMedia per add, so the same path may appear several
         * times. The cap is 10000 entries, or 10 for source 10. It returns false at the cap so the
         * caller can uncheck the box.
         */
        private boolean addToSelection(String path) {
            List<PickedMedia> selected = selectedItems();
            if (selected == null) {
                return false;
            }
            int limit = 10000;
            if (isSource10()) {
                limit = 10;
            }
            if (selected.size() >= limit) {
                MessageUtils.showToast(getString(R.string.ms, limit));
                return false;
            }
            selected.add(new PickedMedia(path));
            notifyDataSetChanged();
            if (isActive()) {
                ((PickerActivity) getActivity()).refreshSelectionState();
            }
            return true;
        }

        /**
         * Searches from the end, so the most recent entry of the path is removed: [a, b, a] minus
         * a becomes [a, b]. Nothing happens when the path is absent.
         */
        private void removeFromSelection(String path) {
            List<PickedMedia> selected = selectedItems();
            if (selected == null) {
                return;
            }
            int foundIndex = -1;
            for (int i = selected.size() - 1; i >= 0; i--) {
                PickedMedia item = selected.get(i);
                if (item.getPath().equals(path)) {
                    foundIndex = i;
                    break;
                }
            }
            if (foundIndex == -1) {
                return;
            }
            if (foundIndex >= selected.size()) {
                return;
            }
            selected.remove(foundIndex);
            notifyDataSetChanged();
            if (isActive()) {
                ((PickerActivity) getActivity()).refreshSelectionState();
            }
        }

        public List<MediaFileInfo> getFiles() {
            return files;
        }

        public void pausePreview() {
            if (previewer != null) {
                previewer.pause();
            }
        }

        /**
         * The previewer is set to null so later pausePreview calls do nothing; the header view is
         * detached from its parent.
         */
        public void releasePreview() {
            if (previewer != null) {
                previewer.release();
                previewer = null;
            }
            if (headerView != null) {
                ViewUtils.removeFromParent(headerView);
                headerView = null;
            }
        }

        public void setFiles(List<MediaFileInfo> fileList) {
            files = fileList;
        }

        /**
         * Compares paths without regard to case and returns the position in files; files must be
         * set before this is called.
         */
        private int indexOfPath(String path) {
            if (path == null) {
                return -1;
            }
            int index = -1;
            for (MediaFileInfo file : files) {
                index++;
                if (path.equalsIgnoreCase(file.getPath())) {
                    return index;
                }
            }
            return -1;
        }

        /**
         * Rebinds only when the file that was playing belongs to the list on screen.
         */
        @Override
        public void onFileSwitched(MediaFileInfo current, MediaFileInfo next) {
            if (current == null) {
                return;
            }
            if (indexOfPath(current.getPath()) == -1) {
                return;
            }
            notifyDataSetChanged();
        }

        /**
         * When in-row playback fails, the file is handed to another app with an audio or video
         * MIME type matching the display mode.
         */
        @Override
        public void onPlaybackFailed(MediaFileInfo file) {
            if (file == null) {
                return;
            }
            TimeFormatUtil.openWith(context, file.getPath(),
                    isAudioList() ? "audio/*" : "video/*");
        }

        @Override
        public int getItemCount() {
            // One extra row when a header view is present.
            int baseCount = files != null ? files.size() : 0;
            return headerView == null ? baseCount : baseCount + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (headerView == null) {
                return super.getItemViewType(position);
            }
            // The header view, when present, takes the first row.
            if (position >= 0 && position == 0) {
                return 1001;
            }
            return super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Header rows get the header view and nothing else.
            if (holder instanceof HeaderViewHolder) {
                ((HeaderViewHolder) holder).bind(headerView);
                return;
            }

            // Shifts positions by one when a header occupies row 0, so dataPosition indexes files.
            int dataPosition = position;
            if (headerView != null) {
                dataPosition = position - 1;
            }

            if (dataPosition == files.size()) {
                return;
            }

            MediaFileInfo file = files.get(dataPosition);
            MediaViewHolder pickHolder = (MediaViewHolder) holder;
            // In video display, entries of type -1 are drawn as a bare permission button; its tap
            // reaches onClick's R.id.nw case, which asks the activity for storage permission.
            if (isVideoDisplay() && file.getType() == -1) {
                pickHolder.icon.setVisibility(View.GONE);
                pickHolder.titleText.setVisibility(View.GONE);
                pickHolder.infoText.setVisibility(View.GONE);
                pickHolder.detailText.setVisibility(View.GONE);
                if (pickHolder.extraView != null) {
                    pickHolder.extraView.setVisibility(View.GONE);
                }
                pickHolder.checkBox.setVisibility(View.GONE);
                if (pickHolder.permissionButton != null) {
                    pickHolder.permissionButton.setVisibility(View.VISIBLE);
                    pickHolder.permissionButton.setOnClickListener(this);
                }
                return;
            }
            if (pickHolder.permissionButton != null) {
                pickHolder.permissionButton.setVisibility(View.GONE);
            }

            // Views are made visible again because a recycled holder may last have shown a
            // permission row.
            pickHolder.icon.setVisibility(View.VISIBLE);
            pickHolder.titleText.setVisibility(View.VISIBLE);
            pickHolder.infoText.setVisibility(View.VISIBLE);
            if (pickHolder.detailText != null) {
                pickHolder.detailText.setVisibility(View.VISIBLE);
            }
            if (pickHolder.extraView != null) {
                pickHolder.extraView.setVisibility(View.VISIBLE);
            }
            pickHolder.titleText.setText(
                    SearchHighlighter.highlight(file.getName(), searchQuery, context.getResources().getColor(R.color.c2)));
            // The second text line: duration (plus the extension tag for source 5) in video mode,
            // duration and size in list mode, hidden in other modes.
            if (isVideoDisplay()) {
                pickHolder.infoText.setText(file.getDurationText());
                pickHolder.infoText.setVisibility(View.VISIBLE);
                if (isSource5()) {
                    pickHolder.tagText.setVisibility(View.VISIBLE);
                    pickHolder.tagText.setText(file.getExtension());
                }
            } else if (isAudioList()) {
                pickHolder.infoText.setText(file.getDurationText());
                pickHolder.infoText.append(" | ");
                pickHolder.infoText.append(MediaUtils2.formatSize(file.getSize()));
                pickHolder.infoText.setVisibility(View.VISIBLE);
            } else {
                pickHolder.infoText.setVisibility(View.GONE);
            }

            if (isSource14()) {
                pickHolder.infoText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                pickHolder.detailText.setText(MediaUtils2.formatSize(file.getSize()));
            }

            // In list mode the play button carries its progress bar and time views as tags, and
            // the play area carries its position, play button and file; onClick's R.id.va case and
            // the previewer read them.
            if (isAudioList()) {
                pickHolder.playButton.setTag(R.id.z8, pickHolder.progressBar);
                pickHolder.playButton.setTag(R.id.za, pickHolder.durationText);
                pickHolder.playButton.setTag(R.id.z4, pickHolder.currentTimeText);
                pickHolder.playArea.setTag(R.id.z6, dataPosition);
                pickHolder.playArea.setTag(R.id.z2, pickHolder.playButton);
                pickHolder.playArea.setTag(file);
                pickHolder.playArea.setOnClickListener(this);
                pickHolder.infoText.setTextColor(getResources().getColor(R.color.bb));
                // The row that was last tapped to play, or that the previewer reports as playing,
                // is bound to the previewer and shows its wave and panel; other rows are reset to
                // the idle play state.
                if (playingPath.equalsIgnoreCase(file.getPath()) || previewer.isPlayingFile(file)) {
                    previewer.bindView(pickHolder.playButton, pickHolder.waveView, file);
                    pickHolder.waveView.setVisibility(View.VISIBLE);
                    pickHolder.previewPanel.setVisibility(View.VISIBLE);
                } else {
                    pickHolder.playButton.setImageResource(R.drawable.iv);
                    pickHolder.itemView.setBackground(null);
                    pickHolder.waveView.stopAnimation();
                    pickHolder.waveView.setVisibility(View.GONE);
                    pickHolder.progressBar.setProgress(0);
                    pickHolder.previewPanel.setVisibility(View.GONE);
                }
            }

            // The background is cleared on every bind because recycled rows may still carry the
            // selected highlight.
            pickHolder.itemView.setBackground(null);
            if (selectable || selectionActive) {
                pickHolder.checkBox.setVisibility(View.VISIBLE);
                if (isVideoDisplay()) {
                    // The checkbox listener is removed before setChecked so binding a row is not
                    // treated as a user toggle, then reattached.
                    pickHolder.checkBox.setOnCheckedChangeListener(null);
                    List<String> selected = selectedPaths();
                    boolean checked = selected != null && selected.contains(file.getPath());
                    if (checked) {
                        pickHolder.checkBox.setChecked(true);
                    } else {
                        pickHolder.checkBox.setChecked(false);
                    }
                    pickHolder.checkBox.setOnCheckedChangeListener(this);
                    pickHolder.checkBox.setTag(R.id.z6, dataPosition);
                    pickHolder.checkBox.setTag(file);
                    pickHolder.itemView.setTag(pickHolder.checkBox);
                } else if (isAudioList()) {
                    pickHolder.previewPanel.setPaddingRelative(
                            DensityUtil.dp2px(pickHolder.previewPanel.getContext(), 36.0f), 0,
                            0, DensityUtil.dp2px(pickHolder.previewPanel.getContext(), 10.0f));
                    pickHolder.checkBox.setOnCheckedChangeListener(null);
                    // countSelected returns -1 for an empty selection and 0 for an unpicked path,
                    // so only a count of at least 1 highlights the row; source 10 also shows the
                    // count with add and remove buttons.
                    if (isMultiSource()) {
                        int freq = countSelected(file.getPath());
                        if (freq > 0) {
                            pickHolder.itemView.setBackgroundColor(Color.parseColor("#fff1f1"));
                            if (playingPath.equalsIgnoreCase(file.getPath()) || previewer.isPlayingFile(file)) {
                                pickHolder.infoText.setTextColor(getResources().getColor(R.color.bd));
                            }
                            pickHolder.checkBox.setChecked(true);
                            if (isSource10()) {
                                pickHolder.countContainer.setVisibility(View.VISIBLE);
                                pickHolder.addButton.setVisibility(View.VISIBLE);
                                pickHolder.removeButton.setVisibility(View.VISIBLE);
                                pickHolder.countText.setText("" + freq);
                                pickHolder.addButton.setTag(file);
                                pickHolder.addButton.setOnClickListener(this);
                            }
                            pickHolder.removeButton.setTag(file);
                            pickHolder.removeButton.setOnClickListener(this);
                        } else {
                            pickHolder.countContainer.setVisibility(View.GONE);
                            pickHolder.addButton.setVisibility(View.GONE);
                            pickHolder.removeButton.setVisibility(View.GONE);
                            pickHolder.checkBox.setChecked(false);
                        }
                    } else {
                        List<String> selected = selectedPaths();
                        boolean checked = selected != null && selected.contains(file.getPath());
                        if (checked) {
                            pickHolder.itemView.setBackgroundColor(Color.parseColor("#fff1f1"));
                            pickHolder.checkBox.setChecked(true);
                        } else {
                            pickHolder.checkBox.setChecked(false);
                        }
                    }
                    // The checkbox carries the file for onCheckedChanged, and the row carries the
                    // checkbox so a row tap in onClick can toggle it.
                    pickHolder.checkBox.setOnCheckedChangeListener(this);
                    pickHolder.checkBox.setTag(R.id.z6, dataPosition);
                    pickHolder.checkBox.setTag(file);
                    pickHolder.checkBox.setVisibility(View.VISIBLE);
                    pickHolder.itemView.setTag(pickHolder.checkBox);
                }
            } else {
                if (pickHolder.checkBox != null) {
                    pickHolder.checkBox.setVisibility(View.GONE);
                }
                // Without selection the row carries the file itself, which onClick's default case
                // reads for external-file sources.
                pickHolder.itemView.setTag(file);
            }

            // Same path-tag check as in FolderAdapter: a cover is requested only when the row now
            // shows a different file.
            if (!file.getPath().equals(pickHolder.icon.getTag(pickHolder.icon.getId()))) {
                pickHolder.icon.setTag(pickHolder.icon.getId(), file.getPath());
                if (isAudioList()) {
                    com.bumptech.glide.Glide.with(context)
                            .load(new CoverModel(file.getPath()))
                            .placeholder(R.drawable.k1)
                            .centerCrop()
                            .dontAnimate()
                            .into(pickHolder.icon);
                } else {
                    com.bumptech.glide.Glide.with(context)
                            .load(new CoverModel(file.getPath(), file.getDuration()))
                            .dontAnimate()
                            .into(pickHolder.icon);
                }
            }
            pickHolder.itemView.setOnClickListener(this);
            pickHolder.itemView.setTag(R.id.z6, dataPosition);
            if (isMultiSource()) {
                pickHolder.bottomDivider.setVisibility(
                        dataPosition == files.size() - 1 ? View.VISIBLE : View.GONE);
            }
            // A guide tip is offered on the first row for source 7 when the app reports a new user
            // and the "isShowPickNew" preference is still false; it waits 100 ms after binding
            // before it is shown.
            if (dataPosition == 0 && isSource7() && App.getInstance().isNewUser()
                    && !PrefUtils.getBoolean("isShowPickNew", false)) {
                View root = pickHolder.icon;
                root.postDelayed(() -> showTip(root), 100L);
            }
        }

        /**
         * Applies a user's checkbox change to the activity's selection, enforcing per-source caps;
         * when a cap is reached the box is unchecked again. Multi sources go through
         * addToSelection and removeFromSelection instead.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isActivityNextPressed()) {
                return;
            }
            if (!(buttonView.getTag() instanceof MediaFileInfo)) {
                return;
            }
            MediaFileInfo file = (MediaFileInfo) buttonView.getTag();
            if (isMultiSource()) {
                if (isChecked) {
                    boolean added = addToSelection(file.getPath());
                    if (!added) {
                        buttonView.setChecked(false);
                    }
                } else {
                    removeFromSelection(file.getPath());
                }
                return;
            }

            // Default cap 10000, lowered to 15 for source 13 while selection mode is on.
            int limit = 10000;
            if (selectionActive && isSource13()) {
                limit = 15;
            }

            List<String> selected = selectedPaths();
            if (selected == null) {
                return;
            }
            int selectedCount = selected.size();
            // The open folder's remembered paths; a new list is started only in selection mode,
            // and only then is it updated below.
            List<String> stored = selectionByFolder.get(openFolderIndex);
            if (selectionActive && stored == null) {
                stored = new ArrayList<>();
            }

            if (isChecked) {
                // Source 6 caps at 6. From the third pick on it also needs the activity's
                // isAdUnlocked; otherwise the box is reverted and promptPendingFile(file, 7) is
                // called. Example: 2 picked, not unlocked, the third is refused.
                if (isSource6()) {
                    if (selectedCount >= 6) {
                        MessageUtils.showToast(getString(R.string.ms, 6));
                        // Unchecking here runs this listener again with isChecked false, which
                        // removes a path that was never added, so the list is unchanged.
                        buttonView.setChecked(false);
                        return;
                    }
                    boolean isVip = isActive() && ((PickerActivity) getActivity()).isAdUnlocked();
                    if (selectedCount >= 2 && !isVip) {
                        buttonView.setChecked(false);
                        if (isActive()) {
                            ((PickerActivity) getActivity()).promptPendingFile(file, 7);
                        }
                        return;
                    }
                } else if (selectedCount >= limit) {
                    MessageUtils.showToast(getString(R.string.ms, limit));
                    buttonView.setChecked(false);
                    return;
                }

                selected.add(file.getPath());
                if (selectionActive && stored != null) {
                    stored.add(file.getPath());
                }
                notifyDataSetChanged();
                if (isActive()) {
                    ((PickerActivity) getActivity()).refreshSelectionState();
                    if (isSource6() || isSource5()) {
                        ((PickerActivity) getActivity()).addMediaItem(file);
                    }
                }
            } else {
                selected.remove(file.getPath());
                if (selectionActive && stored != null) {
                    stored.remove(file.getPath());
                }
                notifyDataSetChanged();
                if (isActive()) {
                    ((PickerActivity) getActivity()).refreshSelectionState();
                    if (isSource6() || isSource5()) {
                        ((PickerActivity) getActivity()).removeMediaItem(file);
                    }
                }
            }

            // getItemCount includes a header row when one exists. Checking the box when all rows
            // are picked triggers selectAllListener, which returns early because the counts
            // already match.
            if (selectionActive) {
                updateSelectionCount(stored.size(), getItemCount());
                selectionByFolder.put(openFolderIndex, stored);
                if (stored.size() == getItemCount()) {
                    selectAllBox.setChecked(true);
                }
                if (stored.size() == getItemCount() - 1 && !isChecked) {
                    selectAllBox.setChecked(false);
                }
                selectionBar.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Counts exact, case-sensitive matches of the path in the PickedMedia list; returns -1
         * when the list is null or empty.
         */
        private int countSelected(String path) {
            List<PickedMedia> selected = selectedItems();
            if (selected != null && selected.size() > 0) {
                int count = 0;
                for (PickedMedia item : selected) {
                    if (item.getPath().equals(path)) {
                        count++;
                    }
                }
                return count;
            }
            return -1;
        }

        /**
         * Dispatches by view id: add and remove buttons, permission button, the play area, and
         * anything else treated as a row tap.
         */
        @Override
        public void onClick(View view) {
            if (!isActive()) {
                return;
            }
            switch (view.getId()) {
                case R.id.km: {
                    MediaFileInfo file = (MediaFileInfo) view.getTag();
                    if (file == null) {
                        return;
                    }
                    addToSelection(file.getPath());
                    return;
                }
                case R.id.lh: {
                    MediaFileInfo file = (MediaFileInfo) view.getTag();
                    if (file == null) {
                        return;
                    }
                    removeFromSelection(file.getPath());
                    return;
                }
                case R.id.nw: {
                    if (isActive()) {
                        ((PickerActivity) getActivity()).requestStoragePermission();
                    }
                    return;
                }
                // Extensions in MediaUtils.getAudioOnlyFormats() open in another app; others
                // become the playing file and their tap is passed to the previewer through the
                // play button, which now carries the file.
                case R.id.va: {
                    MediaFileInfo file = (MediaFileInfo) view.getTag();
                    String ext = FileUtils.getExtension(file.getPath());
                    if (!TextUtils.isEmpty(ext) && MediaUtils.getAudioOnlyFormats().contains(ext)) {
                        TimeFormatUtil.openWith(context, file.getPath(),
                                isAudioList() ? "audio/*" : "video/*");
                        return;
                    }
                    ImageView playButton = (ImageView) view.getTag(R.id.z2);
                    setPlayingFile(file, (Integer) view.getTag(R.id.z6));
                    playButton.setTag(file);
                    previewer.onClick(playButton);
                    return;
                }
                default: {
                    // Evaluated as (not selecting and source 7) or (not selecting and source 13)
                    // or a preview source; those taps hand the file to the activity, and other
                    // taps toggle the row's checkbox.
                    if (!selectionActive && isSource7() || !selectionActive && isSource13() || isPreviewSource()) {
                        MediaFileInfo file = (MediaFileInfo) view.getTag();
                        if (file == null) {
                            return;
                        }
                        if (isActive()) {
                            ((PickerActivity) getActivity()).handleExternalFile(file.getPath());
                        }
                    } else if (view.getTag() instanceof CheckBox) {
                        CheckBox checkBox = (CheckBox) view.getTag();
                        // For source 10 a tap on a checked row does nothing; picks are removed
                        // with the remove button.
                        if (isSource10() && checkBox.isChecked()) {
                            return;
                        }
                        checkBox.toggle();
                    }
                    return;
                }
            }
        }

        /**
         * Returns early for the path already playing (case-insensitive), so repeated taps do not
         * rebind every row.
         */
        private void setPlayingFile(MediaFileInfo file, int position) {
            if (file.getPath().equalsIgnoreCase(playingPath)) {
                return;
            }
            playingPath = file.getPath();
            notifyDataSetChanged();
        }

        /**
         * Shows a one-time highlight around the given view. The tip is shifted to half the cell
         * width minus 24 dp, for example 168 - 72 = 96 px for a 336 px cell at density 3.
         */
        private void showTip(View view) {
            if (!isActive()) {
                return;
            }
            int centerOffset = DensityUtil.dp2px(context, 2.0f);
            int xOffset = gridItemWidth / 2 - DensityUtil.dp2px(context, 24.0f);

            GuideView.Companion.with(asFragment())
                    .setTarget(() -> new GuideTarget.Builder()
                            .setAnchor(view)
                            .setLayout(R.layout.gb)
                            .setShape(GuideShape.Highlight.Companion.of(GuideShape.Rounded.INSTANCE))
                            .setHorizontalPadding(centerOffset)
                            .setVerticalPadding(centerOffset)
                            .setTipMargins(new Margins(xOffset, -DensityUtil.dp2px(context, 12.0f), 0, 0))
                            .setCorners(new HighlightCorners(centerOffset, centerOffset, 0.0f))
                            .build())
                    .setOnDismiss(() -> {
                        // Dismissing stores the preference checked in onBindViewHolder, so the tip
                        // is not offered again.
                        PrefUtils.putBoolean("isShowPickNew", true);
                        return null;
                    })
                    .setOnTargetClick(btnView -> {
                        // Tapping the highlighted target forwards the tap to the underlying view.
                        view.performClick();
                        return null;
                    })
                    .setMaskColor(Color.parseColor("#CC000000"))
                    .show();
        }

        /**
         * View type 1001 gets the header layout; other rows use the list or grid layout by display
         * mode.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == 1001) {
                return new HeaderViewHolder(inflater.inflate(R.layout.ed, parent, false));
            }

            View itemView;
            if (isAudioList()) {
                itemView = inflater.inflate(R.layout.dl, parent, false);
            } else {
                itemView = inflater.inflate(R.layout.dj, parent, false);
            }
            return new MediaViewHolder(itemView);
        }
    }

    /**
     * Inner, not static, so it can read displayMode and the grid cell size. findViewById returns
     * null for ids missing from the inflated layout, which is why the binding code null-checks
     * some of these views.
     */
    private class MediaViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView infoText;
        final TextView detailText;
        final TextView titleText;
        final CheckBox checkBox;
        final ImageView playButton;
        final View playArea;
        final BarView waveView;
        final SeekBar progressBar;
        final TextView currentTimeText;
        final TextView durationText;
        final ViewGroup previewPanel;
        final TextView countText;
        final View countContainer;
        final View removeButton;
        final View addButton;
        final View bottomDivider;
        final View permissionButton;
        final View extraView;
        final TextView tagText;

        MediaViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            infoText = itemView.findViewById(R.id.gu);
            detailText = itemView.findViewById(R.id.a3g);
            titleText = itemView.findViewById(R.id.rm);
            checkBox = itemView.findViewById(R.id.checkbox);
            playButton = itemView.findViewById(R.id.su);
            playArea = itemView.findViewById(R.id.va);
            waveView = itemView.findViewById(R.id.d3);
            progressBar = itemView.findViewById(R.id.t3);
            currentTimeText = itemView.findViewById(R.id.t2);
            durationText = itemView.findViewById(R.id.t5);
            previewPanel = itemView.findViewById(R.id.sz);
            countText = itemView.findViewById(R.id.a3d);
            countContainer = itemView.findViewById(R.id.oc);
            removeButton = itemView.findViewById(R.id.lh);
            addButton = itemView.findViewById(R.id.km);
            bottomDivider = itemView.findViewById(R.id.db);
            permissionButton = itemView.findViewById(R.id.nw);
            extraView = itemView.findViewById(R.id.a0b);
            tagText = itemView.findViewById(R.id.a24);
            // In grid mode the cover and the permission button take the cell size computed in
            // setupLists, so every cell has the same size.
            if (displayMode != 3) {
                ViewGroup.LayoutParams iconParams = icon.getLayoutParams();
                iconParams.width = gridItemWidth;
                iconParams.height = gridItemHeight;
                ViewGroup.LayoutParams permParams = permissionButton.getLayoutParams();
                permParams.width = gridItemWidth;
                permParams.height = gridItemHeight;
            }
        }
    }
}
