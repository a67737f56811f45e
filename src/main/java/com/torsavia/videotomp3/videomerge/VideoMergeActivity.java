/*
 * Runs the screen that merges several picked videos into one output file. The clip list arrives in
 * the launch intent. Each clip's width and height are swapped when it is rotated, and each clip
 * gets a numeric key stored through setFileSize that later identifies the selected clip. A preview
 * fragment and four settings fragments in a tabbed ViewPager share the activity's state:
 * videoList, selectedIndex and selectedVideoId, mergeType and mergeMode, and the preview size
 * derived from the chosen ratio. The thumbnail strip lets the user select, delete and drag clips;
 * every change is pushed back to the fragments. Saving fills the bean and queues it with
 * ConvertManager.
 */
package com.torsavia.videotomp3.videomerge;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.torsavia.videotomp3.BaseEditActivity;
import com.torsavia.videotomp3.application.AppActivity;
import com.torsavia.videotomp3.bean.MultiSelectVideoInfo;
import com.torsavia.videotomp3.bean.VideoMergeBean;
import com.torsavia.videotomp3.faq.FAQActivity;
import com.torsavia.videotomp3.picker.PickerActivity;
import com.torsavia.videotomp3.service.ConvertManager;
import com.torsavia.videotomp3.utils.widget.RoundImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import mp3videoconverter.videotomp3.videotomp3converter.R;
import unnamed.AdHelper;
import unnamed.Analytics;
import unnamed.AspectRatioUtils;
import com.torsavia.videotomp3.utils.customglide.CoverModel;
import unnamed.ClickFilter;
import unnamed.DensityUtil;
import unnamed.DuplicateChecker;
import unnamed.EventBusHelper;
import unnamed.FileUtils;
import unnamed.FilterBuilder;
import unnamed.ItemDragAdapter;
import unnamed.Logger;
import unnamed.MaxCountConfig;
import unnamed.MergePreviewFragment;
import unnamed.MergeSettingsFragment;
import unnamed.MessageUtils;
import unnamed.NativeLoader;
import unnamed.VideoLayoutInfo;

/**
 * The ItemDragCallback and click listener are implemented so that the thumbnail adapter and
 * toolbar views can report back here. The page-change listener is used only to log which settings
 * page is shown.
 */
public class VideoMergeActivity extends BaseEditActivity<VideoMergeBean> implements ItemDragAdapter.ItemDragCallback, View.OnClickListener, ViewPager.OnPageChangeListener {
    private RecyclerView thumbnailRecycler;
    private ViewPager viewPager;
    private ThumbnailAdapter thumbnailAdapter;


    /**
     * Layout style of the merge. Value 1 shows one clip at selectedIndex, while 2 and 3 lay out
     * the first two clips together. It starts at 1 in initData and is copied into the bean by
     * startMerge.
     */
    private int mergeType;
    /**
     * Play order handed to the preview and audio fragments and saved as the bean's play order. It
     * starts at 5 in initData. Value 4 makes startMerge use the longest clip, rather than the sum
     * of all clips, as the duration.
     */
    private int mergeMode;


    /**
     * Icons indexed by tab position for the selected state. The four entries match the four pages
     * the adapter reports, so a tab position always has an icon.
     */
    public static final int[] tabIconsSelected = new int[]{
            R.drawable.ln,
            R.drawable.my,
            R.drawable.nc,
            R.drawable.iy
    };
    /**
     * Unselected counterparts of tabIconsSelected, indexed the same way by tab position.
     */
    public static final int[] tabIconsUnselected = new int[]{
            R.drawable.lo,
            R.drawable.na,
            R.drawable.nd,
            R.drawable.iz
    };

    private TabLayout tabLayout;

    /**
     * Pixel size of the preview area. calculatePreviewSize sets it from selectedRatio, the screen
     * width and maxPreviewHeight. Every layout call to the preview fragment reads it.
     */
    private int previewWidth;
    private int previewHeight;

    private MergePreviewFragment videoPreviewFragment;
    private MergeSettingsFragment styleFragment;
    private MergeSettingsFragment ratioFragment;
    private MergeSettingsFragment resolutionFragment;
    private MergeSettingsFragment audioFragment;
    private ArrayList<MultiSelectVideoInfo> videoList;
    private View addButton;
    private View tipView;

    private RatioBean selectedRatio;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Height cap for the preview, 204 dp converted to pixels in initData. A ratio whose
     * width-fitted height would exceed it is shrunk to this height instead.
     */
    private int maxPreviewHeight;
    private AdHelper rewardAdHelper;
    /**
     * Key (the value read by getFileSize) of the highlighted clip. The key is stored rather than a
     * position so that the selection can be found again after a drag reorder.
     */
    private long selectedVideoId;
    /**
     * Position of the highlighted clip in videoList. It is re-derived from selectedVideoId after
     * reordering and reset to 0 after a delete.
     */
    private int selectedIndex = 0;
    private Context context;
    /**
     * Checked in the thumbnail long-press handler before a drag is started.
     */
    private boolean dragEnabled = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.aq);
        initViews();
        initData(savedInstanceState);
        initRewardAd();
        copyMuteAudio();
        NativeLoader.load();

    }

    /**
     * Called after a drag reorder replaces videoList. The new list goes to the preview, playback
     * is paused, and selectedIndex is re-found from the stored key because the selected clip may
     * have moved. For the two-clip layouts the layout is re-applied, because clips 0 and 1 may
     * have changed.
     */
    private void refreshFragments() {
        if (videoPreviewFragment != null) {
            videoPreviewFragment.setVideoList(videoList);
            videoPreviewFragment.pauseAllPlayers();
            restoreSelectedIndex();
            if (mergeType != 1) {
                setMergeType(mergeType);
            }
        }
        if (audioFragment != null) {
            audioFragment.updateVideos(mergeMode, videoList);
        }
    }

    /**
     * Linear search for the clip whose key equals selectedVideoId. If no clip matches,
     * selectedIndex keeps its previous value.
     */
    private void restoreSelectedIndex() {
        if (videoList == null) {
            return;
        }
        for (int i = 0; i < videoList.size(); i++) {
            MultiSelectVideoInfo videoInfo = videoList.get(i);
            if (selectedVideoId == videoInfo.getFileSize()) {
                selectedIndex = i;
                return;
            }
        }
    }

    /**
     * Copies the bundled mute audio asset to the path that FilterBuilder provides, but only once:
     * an existing file is left as it is.
     */
    private void copyMuteAudio() {
        File destFile = FilterBuilder.getMuteAudioFile();
        if (!destFile.exists()) {
            FileUtils.copyAsset(getAssets(), destFile, "muteAudio.mp3");
        }
    }

    /**
     * Reads the picked clips from the intent, keys and normalises them, and builds the fragments,
     * drag support and tabs. The keys are consecutive values based on the current time. With a
     * start time T, clips 0, 1 and 2 get T+1, T+2 and T+3, so each clip in the initial list has a
     * distinct key. initDefaultRatio must run before setupVideoFragment so that the preview size
     * is already computed.
     */
    private void initData(Bundle onSaveInstanceState) {
        maxPreviewHeight = DensityUtil.dp2px(context, 204);
        videoList = getIntent().getParcelableArrayListExtra("WQEMbJwu");
        if (videoList == null) {
            onBackClicked();
            return;
        }
        long id = System.currentTimeMillis();
        for (int i = 0; i < videoList.size(); i++) {
            MultiSelectVideoInfo videoInfo = videoList.get(i);
            videoInfo.setFileSize(i + id + 1);
            swapSizeIfRotated(videoInfo);
        }
        initDefaultRatio();
        setupVideoFragment(onSaveInstanceState);
        mergeMode = 5;
        mergeType = 1;
        selectedVideoId = videoList.get(0).getFileSize();
        selectedIndex = 0;
        // A bean saved by onSaveInstanceState under the same key replaces the fresh one, so
        // settings survive recreation. A new bean is made only when nothing was restored.
        if (onSaveInstanceState != null) {
            mediaBean = onSaveInstanceState.getParcelable("NRbpWkys");
        }
        if (mediaBean == null) {
            mediaBean = new VideoMergeBean();
        }

        // The drag adapter reorders the same list the thumbnails show. Its listener hands back the
        // reordered list, which then becomes videoList for every fragment through
        // refreshFragments.
        ItemDragAdapter<MultiSelectVideoInfo> dragAdapter = new ItemDragAdapter<>(thumbnailAdapter, videoList);
        dragAdapter.setItemDragListener(new ItemDragAdapter.ItemDragListener<MultiSelectVideoInfo>() {
            @Override
            public void onItemsChanged(ArrayList<MultiSelectVideoInfo> arrayList) {
                videoList = arrayList;
                refreshFragments();
            }
        });
        itemTouchHelper = new ItemTouchHelper(dragAdapter);
        itemTouchHelper.attachToRecyclerView(thumbnailRecycler);
        setupViewPager(onSaveInstanceState);
        // The tabs only exist after setupViewPager has set the adapter on the pager linked in
        // initViews, so this loop must come after it or getTabAt would return null.
        for (int i = 0; i < tabIconsSelected.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setIcon(tabIconsSelected[i]);
        }
    }

    /**
     * A null clip is ignored. For example, a 1920x1080 clip with rotation 90 becomes 1080x1920,
     * while rotation 0 or 180 leaves it unchanged. A rotation of 270 also swaps, because 270 % 180
     * is 90.
     */
    private void swapSizeIfRotated(MultiSelectVideoInfo videoInfo) {
        if (videoInfo == null) {
            return;
        }
        // 如果视频有旋转属性，将宽高互换
        if (videoInfo.getRotation() % 180 != 0) {
            int tmp = videoInfo.getWidth();
            videoInfo.setWidth(videoInfo.getHeight());
            videoInfo.setHeight(tmp);
        }
    }

    /**
     * allOriginal is true only when every clip has exactly the first clip's width and height. The
     * ratio and resolution fragments receive it when created. Fragments saved in the bundle are
     * restored under the same tags onSaveInstanceState uses, and only those still null are created
     * anew.
     */
    private void setupViewPager(Bundle bundle) {
        int firstWidth = videoList.get(0).getWidth();
        int firstHeight = videoList.get(0).getHeight();
        boolean allOriginal = true;
        for (MultiSelectVideoInfo videoInfo : videoList) {
            if (firstWidth != videoInfo.getWidth() || firstHeight != videoInfo.getHeight()) {
                allOriginal = false;
                break;
            }
        }

        if (bundle != null) {
            try {
                resolutionFragment = (MergeSettingsFragment) getSupportFragmentManager().getFragment(bundle, fragmentTag(2));
                ratioFragment = (MergeSettingsFragment) getSupportFragmentManager().getFragment(bundle, fragmentTag(1));
                audioFragment = (MergeSettingsFragment) getSupportFragmentManager().getFragment(bundle, fragmentTag(3));
                styleFragment = (MergeSettingsFragment) getSupportFragmentManager().getFragment(bundle, fragmentTag(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (styleFragment == null) {
            styleFragment = MergeSettingsFragment.newInstance(0, videoList);
        }
        if (ratioFragment == null) {
            ratioFragment = MergeSettingsFragment.newInstanceWithOriginal(1, videoList, allOriginal);
        }
        if (resolutionFragment == null) {
            resolutionFragment = MergeSettingsFragment.newInstanceWithOriginal(2, videoList, allOriginal);
        }
        if (audioFragment == null) {
            audioFragment = MergeSettingsFragment.newInstance(3, videoList);

        }
        // A limit of 4 with only four pages keeps every settings fragment alive, so none is
        // destroyed while the user switches tabs.
        viewPager.setOffscreenPageLimit(4);
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return 4;
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes the pager treat each page as changed whenever the adapter is
                // notified, so pages are rebuilt rather than reused.
                return POSITION_NONE;
            }

            @Override
            public CharSequence getPageTitle(int i) {
                switch (i) {
                    case 0: {
                        return context.getString(R.string.hl);
                    }
                    case 1: {
                        return context.getString(R.string.lb);
                    }
                    case 2: {
                        return context.getString(R.string.lz);
                    }
                    case 3: {
                        return context.getString(R.string.aj);
                    }
                }
                return "";
            }

            @Override
            public Fragment getItem(int i) {
                switch (i) {
                    case 0: {
                        return styleFragment;
                    }
                    case 1: {
                        return ratioFragment;
                    }
                    case 2: {
                        return resolutionFragment;
                    }
                    case 3: {
                        return audioFragment;
                    }
                    default:
                        return null;
                }

            }
        };
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        // The first page is shown as soon as the adapter is set, so its show event is logged here.
        // onPageSelected covers later switches.
        Analytics.logEvent("VideoMergerStyle", "MergeStyleShow");
    }

    /**
     * The preview fragment is restored from the saved bundle under tag 1001 when present,
     * otherwise it is created with the current clip list. It is then placed into its container
     * with a non-backstack replace.
     */
    private void setupVideoFragment(Bundle bundle) {
        if (bundle != null) {
            try {
                videoPreviewFragment = (MergePreviewFragment) getSupportFragmentManager().getFragment(bundle, fragmentTag(1001));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (videoPreviewFragment == null) {
            videoPreviewFragment = MergePreviewFragment.newInstance(videoList);
        }
        AppActivity.replaceFragment(R.id.t7, getSupportFragmentManager(), videoPreviewFragment, false);
    }

    /**
     * The same tag must be used when saving and restoring a fragment. For example, page 2 gives
     * "VideoMergeFragment:2".
     */
    private String fragmentTag(int page) {
        return "VideoMergeFragment:" + page;
    }

    /**
     * Wires the toolbar back arrow to the exit dialog, sets up the horizontal thumbnail strip with
     * this activity as drag callback, and links the tabs to the pager. It also registers this
     * activity as the click listener for the add, save and help views.
     */
    private void initViews() {
        Toolbar toolbar = findViewById(R.id.a0u);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked();
            }
        });
        thumbnailRecycler = findViewById(R.id.u_);
        thumbnailRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        thumbnailAdapter = new ThumbnailAdapter(context);
        thumbnailRecycler.setAdapter(thumbnailAdapter);
        thumbnailAdapter.setCallback(this);
        viewPager = findViewById(R.id.a5n);
        tabLayout = findViewById(R.id.yt);
        tabLayout.setupWithViewPager(viewPager);
        // Each tab gets a custom view on first use, created lazily. Its text style and left icon
        // are swapped by selection state, and the tab position indexes the icon arrays.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.gr);
                }
                TextView label = tab.getCustomView().findViewById(android.R.id.text1);
                label.setTextAppearance(context, R.style.hv);
                label.setCompoundDrawablesWithIntrinsicBounds(tabIconsUnselected[tab.getPosition()], 0, 0, 0);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.gr);
                }

                TextView label = tab.getCustomView().findViewById(android.R.id.text1);
                label.setTextAppearance(context, R.style.hw);
                label.setCompoundDrawablesWithIntrinsicBounds(tabIconsSelected[tab.getPosition()], 0, 0, 0);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        addButton = findViewById(R.id.v1);
        tipView = findViewById(R.id.lg);
        findViewById(R.id.bn).setOnClickListener(this);
        findViewById(R.id.vn).setOnClickListener(this);
        findViewById(R.id.lw).setOnClickListener(this);
    }

    /**
     * updateAddViews runs first so the add button and tip reflect the list before any ad result
     * arrives. The helper later reports back through onRewardResult.
     */
    private void initRewardAd() {
        updateAddViews();
        rewardAdHelper = new AdHelper(this, (isPreloaded, isLoaded) -> onRewardResult(isPreloaded, isLoaded), "MixVideoAddFile");
        rewardAdHelper.init();
    }

    /**
     * Results that arrive after the activity starts finishing are dropped. When the helper reports
     * isPreloaded as false, the add feature is marked unlocked, the tip is hidden and the picker
     * opens straight away with the add request code.
     */
    private void onRewardResult(boolean isPreloaded, boolean isLoaded) {
        if (isFinishing()) {
            return;
        }
        if (!isPreloaded) {
            rewardUnlocked = true;
            updateAddViews();
            openPicker(1002);
        }
    }

    /**
     * The add button is hidden once the list reaches MaxCountConfig's limit. The tip is hidden
     * once rewardUnlocked is set.
     */
    private void updateAddViews() {
        addButton.setVisibility(videoList != null && videoList.size() >= MaxCountConfig.getMaxCount() ? View.GONE : View.VISIBLE);
        tipView.setVisibility(rewardUnlocked ? View.GONE : View.VISIBLE);
    }

    /**
     * Stores the new ratio, lets the resolution fragment adapt its options to it, and then resizes
     * the preview. updatePreviewSize also re-applies the current layout.
     */
    public void setRatio(RatioBean ratioBean) {
        if (isFinishing()) {
            return;
        }
        selectedRatio = ratioBean;
        if (resolutionFragment != null) {
            resolutionFragment.applyRatioToResolutions(ratioBean);
        }
        updatePreviewSize();
    }


    /**
     * Returns a new two-element array of width then height, taken from the last
     * calculatePreviewSize run.
     */
    public int[] getPreviewSize() {
        return new int[]{previewWidth, previewHeight};
    }

    /**
     * Acts only when the mode actually changes. The preview fragment then gets the new play order
     * and the audio fragment gets the mode with the current list.
     */
    public void setMergeMode(int mergeMode) {
        if (isFinishing()) {
            return;
        }
        if (this.mergeMode != mergeMode) {
            this.mergeMode = mergeMode;
            if (videoPreviewFragment != null) {
                videoPreviewFragment.setPlayOrder(mergeMode);
            }
            if (audioFragment != null) {
                audioFragment.updateVideos(mergeMode, videoList);
            }
        }
    }

    /**
     * The layout is re-applied even when the type is unchanged, which lets callers such as
     * updatePreviewSize refresh the preview after a size change. Type 1 shows the selected clip.
     * Types 2 and 3 use clips 0 and 1 and hide the add button. Any other value is only stored.
     */
    public void setMergeType(int mergeType) {
        if (isFinishing()) {
            return;
        }
        if (this.mergeType != mergeType) {
            this.mergeType = mergeType;
        }
        switch (mergeType) {
            case 1:
                if (videoList == null) {
                    return;
                }
                updateFragmentVideo(videoList.get(selectedIndex), selectedIndex);
                updateAddViews();
                break;
            case 2:
                applyTwoVideoLayoutA();
                addButton.setVisibility(View.GONE);
                break;
            case 3:
                applyTwoVideoLayoutB();
                addButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Lists with fewer than two clips are ignored. Otherwise only the preview's volumes are
     * updated from the given list.
     */
    public void updateVideoList(ArrayList<MultiSelectVideoInfo> selectInfos) {
        if (isFinishing() || selectInfos.size() < 2) {
            return;
        }
        if (videoPreviewFragment != null) {
            videoPreviewFragment.updateVolume(selectInfos);
        }
    }


    /**
     * Fits the first clip into a box as wide as the screen and maxPreviewHeight tall. It returns
     * null for an empty list or when the first clip's width or height is not positive.
     */
    public VideoLayoutInfo getFirstVideoLayout() {
        if (videoList == null || videoList.size() == 0) {
            return null;
        }
        MultiSelectVideoInfo first = videoList.get(0);
        if (first == null || first.getWidth() <= 0 || first.getHeight() <= 0) {
            return null;
        }
        int containerWidth = DensityUtil.getScreenWidth(this);
        return FilterBuilder.fitLayout(first.getWidth(), first.getHeight(),
                containerWidth, maxPreviewHeight);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bn:
                // With two or more clips, adding another needs an unlock, either from the reward
                // callback here or from the helper's own state. Otherwise the helper shows its
                // unlock dialog with argument 6 instead of opening the picker.
                if (videoList.size() >= 2 && !rewardUnlocked && !rewardAdHelper.isUnlocked()) {
                    rewardAdHelper.showUnlockDialog(6);
                } else {
                    openPicker(1002);
                }
                Analytics.logEvent("VideoMerger", "AddFile");
                break;
            case R.id.vn:
                startMerge();
                Analytics.logEvent("VideoMerger_UserFlow", "Click_ConvertButton");
                Analytics.logFlowEvent("VideoMerger", "Click_ConvertButton");
                Analytics.logEvent("VideoMerger", "Click_Save");
                break;
            case R.id.lw:
                FAQActivity.start(this, 0);
                Analytics.logEvent("VideoMerger", "Click_Help");
                break;
        }


    }

    /**
     * check data validity, translate param and start merge task
     */
    private void startMerge() {
        // A toast is shown and nothing is queued unless the list and both the selected resolution
        // and the selected ratio are available.
        if (videoList == null || resolutionFragment == null || resolutionFragment.getSelectedResolution() == null
                || ratioFragment == null || ratioFragment.getSelectedRatio() == null) {
            MessageUtils.showToast("data is null");
            return;
        }
        int usingSpeedSize = 0;
        long duration = 0L;
        // For example, clips of 3000 and 5000 give a duration of 8000 in the summed modes and 5000
        // in mode 4.
        for (MultiSelectVideoInfo multiSelectVideoInfo : videoList) {
            // in mode 4 the longest clip sets the output duration
            if (mergeMode == 4) {
                if (duration < multiSelectVideoInfo.getDuration()) {
                    duration = multiSelectVideoInfo.getDuration();
                }
            } else {
                duration += multiSelectVideoInfo.getDuration();
            }
            // Counts muted clips (volume 0); the count is only reported to analytics.
            if (multiSelectVideoInfo.getVolume() == 0) {
                usingSpeedSize += 1;
            }
        }
        // Audio and video output settings are fixed here: AAC at 128000 bit/s and 44100 Hz, with
        // libx264 video. Only size, ratio, order, style, list, name and duration come from the
        // user's choices.
        mediaBean.setOutputAudioCodec("aac");
        mediaBean.setOutputAudioBitrate("128000");
        mediaBean.setOutputAudioFrequency("44100");
        mediaBean.setOutputVideoCodec("libx264");

        ResolutionBean resolutionBean = resolutionFragment.getSelectedResolution();
        mediaBean.setOutputWidth(resolutionBean.getWidth());
        mediaBean.setOutputHeight(resolutionBean.getHeight());

        RatioBean selectedRatio = ratioFragment.getSelectedRatio();
        mediaBean.setRatioWidth(selectedRatio.getWidth());
        mediaBean.setRatioHeight(selectedRatio.getHeight());

        mediaBean.setPlayOrder(mergeMode);
        mediaBean.setMergeStyle(mergeType);
        ((VideoMergeBean) mediaBean).setVideoList(videoList);
        // The output name uses the device's current local time with the pattern year, month, day,
        // underscore, hour, minute, second. Two saves within the same second therefore get the
        // same name.
        String fileName = "VideoMerge_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        mediaBean.setOutputName(fileName);
        mediaBean.setDuration(duration);

        // The bean is queued before onSaveComplete runs. Reporting comes last and reads the same
        // bean.
        ConvertManager.getInstance().enqueue(mediaBean);
        onSaveComplete();

        reportMergeParams(mediaBean, usingSpeedSize);
    }


    /**
     * Clips with zero width or height, or a missing preview, are skipped. Otherwise the clip is
     * fitted inside the current preview size and passed as a one-item list with its position and
     * the current merge type.
     */
    private void updateFragmentVideo(MultiSelectVideoInfo info, int position) {
        if (info == null || info.getWidth() == 0 || info.getHeight() == 0 || videoPreviewFragment == null) {
            return;
        }
        VideoLayoutInfo layoutInfo = FilterBuilder.fitLayout(info.getWidth(), info.getHeight(), previewWidth, previewHeight);
        videoPreviewFragment.setupVideosAt(Arrays.asList(layoutInfo), mergeType, position);
    }


    /**
     * Reads clips 0 and 1, so it needs at least two clips. The delete handler refuses to go below
     * two. Both clips' sizes and the preview size go to FilterBuilder's left-right layout.
     */
    private void applyTwoVideoLayoutA() {
        if (videoPreviewFragment == null) {
            return;
        }
        List<VideoLayoutInfo> list = FilterBuilder.getLeftRightLayouts(videoList.get(0).getWidth(), videoList.get(0).getHeight(),
                videoList.get(1).getWidth(), videoList.get(1).getHeight(),
                previewWidth, previewHeight);
        videoPreviewFragment.setupVideos(list, mergeType);
    }

    /**
     * Same as applyTwoVideoLayoutA, but with FilterBuilder's split-screen layout.
     */
    private void applyTwoVideoLayoutB() {
        if (videoPreviewFragment == null) {
            return;
        }
        List<VideoLayoutInfo> list = FilterBuilder.getSplitScreenLayouts(videoList.get(0).getWidth(), videoList.get(0).getHeight(),
                videoList.get(1).getWidth(), videoList.get(1).getHeight(),
                previewWidth, previewHeight);
        videoPreviewFragment.setupVideos(list, mergeType);
    }


    /**
     * Fits the ratio to the screen width first. If the resulting height exceeds maxPreviewHeight,
     * the height is capped and the width is re-derived from it. A tall ratio such as 9:16
     * therefore typically ends up narrower than the screen rather than taller than the cap.
     * Nothing changes when no ratio is set.
     */
    private void calculatePreviewSize() {
        if (selectedRatio == null) {
            return;
        }
        int viewWidth = DensityUtil.getScreenWidth(context);
        int viewHeight = AspectRatioUtils.heightForWidth(viewWidth, selectedRatio.getRatio());
        if (viewHeight > maxPreviewHeight) {
            viewHeight = maxPreviewHeight;
            viewWidth = AspectRatioUtils.widthForHeight(viewHeight, selectedRatio.getRatio());
        }
        previewWidth = viewWidth;
        previewHeight = viewHeight;
    }

    /**
     * Needs selectedRatio to be set, since the log line reads it. After the container is resized,
     * setMergeType re-runs the layout so that clip positions match the new size.
     */
    private void updatePreviewSize() {
        calculatePreviewSize();
        Logger.log("VVideoMerge", "changeVideoViewSize, original w*h=" + DensityUtil.getScreenWidth(context)
                + "*" + maxPreviewHeight + ", calculate w*h=" + previewWidth + "*" + previewHeight
                + ", ratio w*h=" + selectedRatio.getWidth() + "*" + selectedRatio.getHeight());
        if (videoPreviewFragment != null) {
            videoPreviewFragment.setContainerSize(previewWidth, previewHeight);
        }
        setMergeType(mergeType);
    }

    /**
     * Logs the style name, the ratio as "w:h", the resolution as "w*h", and the clip count
     * together with the count of muted clips, separated by a comma.
     */
    private void reportMergeParams(VideoMergeBean mergeModel, int usingSpeedSize) {
        Analytics.logEvent("VideoMergerStyle", FilterBuilder.getMergeStyleName(mergeModel.getMergeStyle()));
        Analytics.logEvent("VideoMergerRatio", mergeModel.getRatioWidth() + ":" + mergeModel.getRatioHeight());
        Analytics.logEvent("VideoMergerResolution", mergeModel.getOutputWidth() + "*" + mergeModel.getOutputHeight());
        if (mergeModel.getVideoList() != null) {
            Analytics.logEvent("VideoMergerAudio", mergeModel.getVideoList().size() + ", " + usingSpeedSize);
        }
    }

    /**
     * Opens the picker with fixed extras. The chosen clip comes back to onActivityResult under the
     * given request code.
     */
    private void openPicker(int requestCode) {
        Intent intent = new Intent(this, PickerActivity.class);
        intent.putExtra("YilIilI", 1);
        intent.putExtra("Yhl96ilI0", 11);
        intent.putExtra("x3saYvD2", false);
        intent.putExtra("tdu0Na3H", true);
        intent.putExtra("x3s4YpDI", "VideoMerger");
        startActivityForResult(intent, requestCode);
    }

    /**
     * Only results that carry a picked clip and use the add request code change the list. A
     * duplicate is dropped. A new clip gets the current time as its key, has its size normalised
     * for rotation, and is appended; the size options and the dependent views are then refreshed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        MultiSelectVideoInfo selectInfo = data.getParcelableExtra("NRbpWkys");
        if (selectInfo == null) {
            return;
        }
        if (requestCode == 1002) {
            if (DuplicateChecker.isDuplicate(this, selectInfo)) {
                return;
            }
            selectInfo.setFileSize(System.currentTimeMillis());
            swapSizeIfRotated(selectInfo);
            videoList.add(selectInfo);
            if (thumbnailAdapter != null) {
                thumbnailAdapter.notifyDataSetChanged();
            }
            refreshSizeOptions();
            refreshAfterListChange();
        }

    }

    /**
     * Recomputes whether all clips share the first clip's size after the list changes. The ratio
     * fragment is always told. The resolution fragment is told only when sizes differ, so it never
     * learns that the clips have become uniform. The first clip's width and height are passed as
     * the reference size.
     */
    private void refreshSizeOptions() {
        if (videoList == null) {
            return;
        }
        int firstWidth = videoList.get(0).getWidth();
        int firstHeight = videoList.get(0).getHeight();
        boolean allOriginal = true;
        for (MultiSelectVideoInfo videoInfo : videoList) {
            if (firstWidth != videoInfo.getWidth() || firstHeight != videoInfo.getHeight()) {
                allOriginal = false;
                break;
            }
        }
        if (ratioFragment != null) {
            ratioFragment.onOriginalOptionChanged(allOriginal, firstWidth, firstHeight);
        }
        if (resolutionFragment != null && !allOriginal) {
            resolutionFragment.onOriginalOptionChanged(allOriginal, firstWidth, firstHeight);
        }
    }

    /**
     * Besides the style lock, this refreshes the add button's visibility and gives the audio
     * fragment the current mode and list.
     */
    private void refreshAfterListChange() {
        updateAddViews();
        // Lock style fragment when more than 2 videos
        if (styleFragment != null) {
            styleFragment.setStyleLocked(videoList.size() > 2);
        }
        if (audioFragment != null) {
            audioFragment.updateVideos(mergeMode, videoList);
        }
    }

    @Override
    protected VideoMergeBean createBean() {
        return new VideoMergeBean();
    }

    /**
     * Only fragments that are currently added are stored, under the same tags that setupViewPager
     * and setupVideoFragment read back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (videoPreviewFragment != null && videoPreviewFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, fragmentTag(1001), videoPreviewFragment);
        }
        if (styleFragment != null && styleFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, fragmentTag(0), styleFragment);
        }
        if (audioFragment != null && audioFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, fragmentTag(3), audioFragment);
        }
        if (ratioFragment != null && ratioFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, fragmentTag(1), ratioFragment);
        }
        if (resolutionFragment != null && resolutionFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, fragmentTag(2), resolutionFragment);
        }
    }

    /**
     * Refreshes the add button and tip only when the flag passed in is true.
     */
    @Override
    protected void onProStateChanged(boolean save) {
        super.onProStateChanged(save);
        if (save) {
            updateAddViews();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.logEvent("VideoMerger_UserFlow", "EditingPage");
        Analytics.logFlowEvent("VideoMerger", "EditingPage");
        Analytics.logEvent("VideoMerger", "VideoMergerShow");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (rewardAdHelper != null) {
            rewardAdHelper.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (rewardAdHelper != null) {
            rewardAdHelper.pause();
        }
    }

    /**
     * Unregisters from EventBusHelper and releases the ad helper after the base class has run its
     * own teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.getInstance().unregister(this);
        if (rewardAdHelper != null) {
            rewardAdHelper.destroy();
        }
    }

    /**
     * Receives the thumbnail long press and starts the ItemTouchHelper drag for that holder. The
     * drag adapter then reorders videoList.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder vh) {
        if (itemTouchHelper != null) {
            itemTouchHelper.startDrag(vh);
        }
    }

    ////////////////////////////////////////////////////////////////////////
    //
    // Thumbnail list: tap a thumbnail to select it, delete button to
    // remove it, long press to start dragging.
    //
    ////////////////////////////////////////////////////////////////////////

    private class ThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

        /**
         * Builds the thumbnail strip from videoList. A thumbnail tap selects a clip, the delete
         * button removes it, and a long press starts dragging. The selected clip is found by
         * comparing each clip's key with selectedVideoId.
         */
        private final LayoutInflater inflater;
        private final int itemSize;
        private final int selectedItemSize;
        private ItemDragAdapter.ItemDragCallback callback;


        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.l4: {
                    // The position comes from the tag set in onBindViewHolder, so it is checked
                    // against the list size before use.
                    int position = (int) v.getTag(R.id.z6);
                    if (videoList == null || position < 0 || position >= videoList.size()) {
                        return;
                    }
                    // Deletion is refused at two clips or fewer, which keeps at least two clips
                    // for the two-clip layouts.
                    if (videoList.size() <= 2) {
                        MessageUtils.showToast(context.getString(R.string.hn));
                        return;
                    }
                    videoList.remove(position);
                    notifyDataSetChanged();
                    // After a delete the selection always moves to the first clip, and the preview
                    // shows it.
                    selectedVideoId = videoList.get(0).getFileSize();
                    selectedIndex = 0;
                    updateFragmentVideo(videoList.get(0), 0);
                    refreshSizeOptions();
                    refreshAfterListChange();
                    break;
                }
                case R.id.l1: {
                    // Rapid repeat taps are filtered out before the selection changes.
                    if (ClickFilter.isFastClick()) {
                        return;
                    }
                    selectedIndex = (int) v.getTag(R.id.z6);
                    onSelectedVideoChanged();
                    break;
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // The holder stored as the view's plain tag is passed on. The method returns false, so
            // the long press is not reported as consumed.
            if (dragEnabled && callback != null) {
                callback.onStartDrag((RecyclerView.ViewHolder) v.getTag());
            }
            return false;
        }


        /**
         * Unselected thumbnails are 60 dp and the selected one is 68 dp, both converted to pixels
         * once here.
         */
        public ThumbnailAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            itemSize = DensityUtil.dp2px(context, 60);
            selectedItemSize = DensityUtil.dp2px(context, 68);
        }

        @Override
        public int getItemCount() {
            return videoList == null ? 0 : videoList.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.du, parent, false);
            return new ThumbnailViewHolder(itemView);
        }

        /**
         * Only the selected clip is enlarged and shows the mask and delete button, with the delete
         * button wired to this position. Other rows hide the delete button as INVISIBLE, so it
         * still takes up space. Covers are loaded through Glide from the clip's path and duration,
         * centre-cropped, with a placeholder.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailViewHolder h = (ThumbnailViewHolder) holder;
            MultiSelectVideoInfo videoInfo = videoList.get(position);
            ViewGroup.LayoutParams layoutParams = h.thumbnail.getLayoutParams();
            if (videoInfo.getFileSize() == selectedVideoId) {
                layoutParams.width = layoutParams.height = selectedItemSize;
                h.selectedMask.setVisibility(View.VISIBLE);
                h.deleteButton.setVisibility(View.VISIBLE);
                h.deleteButton.setOnClickListener(this);
                h.deleteButton.setTag(R.id.z6, position);
            } else {
                layoutParams.width = layoutParams.height = itemSize;
                h.selectedMask.setVisibility(View.GONE);
                h.deleteButton.setVisibility(View.INVISIBLE);
            }
            Glide.with(context)
                    .load(new CoverModel(videoInfo.getFilePath(), videoInfo.getDuration()))
                    .centerCrop()
                    .placeholder(R.drawable.lw)
                    .into(h.thumbnail);
            // Two tags are set: the position for click handling and the holder for starting a
            // drag.
            h.thumbnail.setTag(R.id.z6, position);
            h.thumbnail.setTag(h);
            h.thumbnail.setOnLongClickListener(this);
            h.thumbnail.setOnClickListener(this);
        }

        public void setCallback(ItemDragAdapter.ItemDragCallback callback) {
            this.callback = callback;
        }

    }

    /**
     * An index past the end wraps to 0 and resets playback. The key and thumbnails are then
     * refreshed, and the preview changes only in the single-clip type.
     */
    private void onSelectedVideoChanged() {
        if (videoList == null) {
            return;
        }
        if (selectedIndex >= videoList.size()) {
            videoPreviewFragment.resetPlayback();
            selectedIndex = 0;
        }
        MultiSelectVideoInfo selected = videoList.get(selectedIndex);
        selectedVideoId = selected == null ? 0 : selected.getFileSize();
        if (thumbnailAdapter != null) {
            thumbnailAdapter.notifyDataSetChanged();
        }
        if (mergeType == 1) {
            updateFragmentVideo(selected, selectedIndex);
        }
    }

    /**
     * For example, with three clips and index 2, the index becomes 3 and then wraps to 0 in
     * onSelectedVideoChanged.
     */
    public void nextVideo() {
        selectedIndex++;
        onSelectedVideoChanged();
    }

    @Override
    protected boolean isAutoStart() {
        return false;
    }

    /**
     * Leaving always goes through a confirmation dialog. Only the positive button finishes the
     * activity, and the negative button just closes the dialog.
     */
    @Override
    public void onBackClicked() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.dk)
                .setPositiveButton(R.string.dj, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.b7, null)
                .show();
        Analytics.logEvent("VideoMerger", "Click_Back");
    }

    @Override
    protected void appendDebugInfo(StringBuilder sb) {
    }

    protected void onError(String errorStr) {
    }

    /**
     * Routes the system back key to the same confirmation dialog instead of finishing directly.
     */
    @Override
    public void onBackPressed() {
        onBackClicked();
    }

    /**
     * Selects 16:9 as the starting ratio and computes the preview size from it before any fragment
     * needs that size.
     */
    public void initDefaultRatio() {
        selectedRatio = new RatioBean("ratio_0", 16, 9, R.drawable.mz);
        calculatePreviewSize();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    /**
     * Logs a show event for pages 0 to 2. Page 3 logs nothing.
     */
    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                Analytics.logEvent("VideoMergerStyle", "MergeStyleShow");
                break;
            case 1:
                Analytics.logEvent("VideoMergerRatio", "RatioShow");
                break;
            case 2:
                Analytics.logEvent("VideoMergerResolution", "ResolutionShow");
                break;
        }
    }

    /**
     * Holds the cover image, delete button and selection mask looked up once per inflated row.
     */
    private static class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        private final RoundImageView thumbnail;
        private final View deleteButton;
        private final View selectedMask;

        public ThumbnailViewHolder(View itemView) {
            super(itemView);
            thumbnail = (RoundImageView) itemView.findViewById(R.id.l1);
            deleteButton = itemView.findViewById(R.id.l4);
            selectedMask = itemView.findViewById(R.id.wr);
        }
    }


}
