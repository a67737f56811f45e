/*
 * Shows one of four merge settings panels, chosen by functionType from the arguments or saved
 * state: merge-style radios, an aspect-ratio grid, a resolution list, or a per-clip audio list.
 * Choices reach the hosting VideoMergeActivity through setMergeMode, setMergeType, setRatio and
 * updateVideoList, each called only while isActivityAlive() holds. The selected resolution is read
 * back through getSelectedResolution. setStyleLocked, onOriginalOptionChanged and
 * applyRatioToResolutions work on views, lists and adapters built in onCreateView and by the
 * matching setup method, so they belong after onViewCreated. The selected ratio and resolution,
 * the panel type, the video list and the original flag are saved in onSaveInstanceState and read
 * back in onCreate.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.application.BaseFragment;
import com.torsavia.videotomp3.bean.MultiSelectVideoInfo;
import com.torsavia.videotomp3.videomerge.AudioWaveView;
import com.torsavia.videotomp3.videomerge.RatioBean;
import com.torsavia.videotomp3.videomerge.ResolutionBean;
import com.torsavia.videotomp3.videomerge.VideoMergeActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mp3videoconverter.videotomp3.videotomp3converter.R;

// 视频合并功能设置界面
public class MergeSettingsFragment extends BaseFragment  implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener{
    /**
     * Set in onAttach and used for strings, colors, dp conversion and the adapters; it is null
     * until the fragment is attached.
     */
    private Context context;

    /**
     * Selects the panel built in onViewCreated: 0 merge style, 1 ratio, 2 resolution, 3 audio list. Any other
     * value builds no panel.
     */
    private int functionType;

    /**
     * The three merge-style radios in the order sequence, side by side, up-down. selectStyleRadio
     * takes these indexes, and onCheckedChanged sends merge type 1, 2 or 3 for them.
     */
    private List<RadioButton> styleRadios;
    /**
     * Set by setStyleLocked. While true, onClick answers the side-by-side and up-down rows with a
     * toast instead of selecting them, and onCheckedChanged gives the matching tip when their
     * disabled radios get checked.
     */
    private boolean styleLocked;
    private RadioButton sequenceMergeRadio;
    private RadioButton sideBySideRadio;
    private ImageView sideBySideIcon;
    private TextView sideBySideLabel;
    private RadioButton upDownRadio;
    private ImageView upDownIcon;
    private TextView upDownLabel;
    /**
     * Play mode 5, one clip after another; playTogetherRadio below stands for mode 4.
     * selectPlayModeRadio keeps exactly one of the pair checked.
     */
    private RadioButton playSequentialRadio;
    private RadioButton playTogetherRadio;

    /**
     * Restored from saved state or defaulted in setupResolutionPanel. It is matched to list
     * entries by name, so a restored copy still highlights the equal entry.
     */
    private ResolutionBean selectedResolution;
    /**
     * Whether the original-size entries are offered: the "ratio_11" ratio and, through
     * onOriginalOptionChanged, the kept "resolution_3" resolution.
     */
    private boolean hasOriginal;

    private RatioBean selectedRatio;

    private AudioAdapter audioAdapter;
    /**
     * Length of the shared timeline the wave views are scaled against. It is the sum of the
     * durations in mode 5 and the longest duration in mode 4.
     */
    private int totalDuration;
    /**
     * One entry per video, in list order, so onBindViewHolder can index it by row position.
     */
    private List<TimeSegment> segments;
    /**
     * While true, AudioAdapter.onCheckedChanged ignores checkbox events. updateVideos sets it and
     * the audio list's layout manager clears it.
     */
    private boolean refreshingAudio;
    /**
     * File paths that have already shown the mute toast. setupAudioList replaces the set, so each
     * clip gets the toast once per audio panel setup.
     */
    private Set<String> notifiedPaths;

    private ArrayList<MultiSelectVideoInfo> videos;

    /**
     * setupAudioPanel (functionType 0) makes this visible and the other three setups hide it. It
     * holds the merge-style and play-mode radios.
     */
    private View audioPanelView;
    /**
     * Holds optionList and is shown for the ratio, resolution and audio panels.
     */
    private View settingsPanelView;

    private View optionSequenceView;
    private View optionSideBySideView;
    private View optionUpDownView;

    /**
     * Shared by the ratio, resolution and audio panels. Each setup method replaces its margins,
     * layout manager and adapter.
     */
    private RecyclerView optionList;
    private RatioAdapter ratioAdapter;
    private ResolutionAdapter resolutionAdapter;
    private List<RatioBean> ratios;
    private List<ResolutionBean> resolutions;

    /**
     * Same as newInstanceWithOriginal with hasOriginal false.
     */
    public static MergeSettingsFragment newInstance(int functionType, ArrayList<MultiSelectVideoInfo> videoInfos) {
        return newInstanceWithOriginal(functionType, videoInfos, false);
    }

    // 带原始选项标志的实例创建方法
    public static MergeSettingsFragment newInstanceWithOriginal(int functionType, ArrayList<MultiSelectVideoInfo> videoInfos, boolean hasOriginal) {
        // onCreate reads these argument keys. Saved state uses a separate set of keys, so both
        // sources can be told apart.
        MergeSettingsFragment fragment = new MergeSettingsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("0iop12fH", functionType);
        bundle.putParcelableArrayList("H6opO2fjf", videoInfos);
        bundle.putBoolean("8uMpO2f0", hasOriginal);
        fragment.setArguments(bundle);
        return fragment;
    }

    // 选中样式对应的单选按钮
    private void selectStyleRadio(int index) {
        // An index at or past the list size, or a call before onCreateView, changes nothing.
        if (styleRadios == null || index >= styleRadios.size()) return;
        for (int i = 0; i < styleRadios.size(); i++) {
            RadioButton radioButton = styleRadios.get(i);
            if (i == index) {
                // Checking a radio fires onCheckedChanged for it. That is how a row click reaches
                // the activity: clicking the sequence row calls this with 0, the sequence radio
                // gets checked, and onCheckedChanged calls setMergeMode(5) and setMergeType(1).
                if (!radioButton.isChecked()) radioButton.setChecked(true);
            } else {
                // Each uncheck also fires onCheckedChanged with false, and that handler returns at
                // once.
                radioButton.setChecked(false);
            }
        }
    }

    /**
     * Mode 5 checks the sequential radio. Any other value checks the together radio.
     */
    private void selectPlayModeRadio(int mergeMode) {
        if (mergeMode == 5) {
            if (!playSequentialRadio.isChecked()) playSequentialRadio.setChecked(true);
            playTogetherRadio.setChecked(false);
        } else {
            playSequentialRadio.setChecked(false);
            if (!playTogetherRadio.isChecked()) playTogetherRadio.setChecked(true);
        }
    }

    // 判断分辨率列表的最后一项是否是"原始"分辨率
    private boolean isOriginalResolutionSelected() {
        // True when the list's last entry is "resolution_3", the original entry that
        // applyRatioToResolutions appends at the end. A null list gives false.
        if (resolutions == null) return false;
        int originalIndex = resolutions.size() - 1;
        return "resolution_3".equals(resolutions.get(originalIndex).getName());
    }

    // 设置音频列表
    private void setupAudioList() {
        // Starts a fresh set of toasted paths for this panel.
        notifiedPaths = new HashSet<>();
        audioPanelView.setVisibility(View.GONE);
        settingsPanelView.setVisibility(View.VISIBLE);
        // Clears the margins that setupRatioPanel may have put on the shared list. The casts rely
        // on optionList sitting in a LinearLayout.
        ViewGroup.LayoutParams lp = optionList.getLayoutParams();
        ((LinearLayout.LayoutParams) lp).leftMargin = 0;
        ((LinearLayout.LayoutParams) lp).rightMargin = 0;
        ((LinearLayout.LayoutParams) lp).topMargin = 0;
        ((LinearLayout.LayoutParams) lp).bottomMargin = 0;
        audioAdapter = new AudioAdapter(context);
        // A vertical list whose layout manager also ends the refresh guard, as its override below
        // shows.
        optionList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            @Override
            public void onLayoutCompleted(RecyclerView.State state) {
                super.onLayoutCompleted(state);
                // Clears refreshingAudio once a layout pass has rebound the visible rows, which
                // turns the checkbox handler back on.
                refreshingAudio = false;
            }
        });
        optionList.setAdapter(audioAdapter);
        // Builds the timeline in sequential mode before the first bind and sets refreshingAudio,
        // so the checks made while binding are not taken as user toggles.
        updateVideos(5, videos);
    }

    // 设置合并样式面板
    private void setupAudioPanel() {
        audioPanelView.setVisibility(View.VISIBLE);
        settingsPanelView.setVisibility(View.GONE);
        // With three or more clips only sequential merging is allowed. For example, 3 clips lock
        // out side by side and up-down.
        if (videos != null && videos.size() > 2) setStyleLocked(true);
    }

    // 设置比例列表
    private void setupRatioPanel() {
        audioPanelView.setVisibility(View.GONE);
        settingsPanelView.setVisibility(View.VISIBLE);
        // 创建默认比例对象
        RatioBean defaultRatio = new RatioBean(
                "ratio_0",
                16,
                9,
                R.drawable.mz);
        // A restored selection is kept, and the grid highlights the list entry with the same name.
        if (selectedRatio == null) selectedRatio = defaultRatio;

        // 初始化比例列表
        ratios = new ArrayList<>();

        // 如果有原始选项，添加原始比例选项
        if (hasOriginal && videos != null) {
            // The original ratio is the first video's own width and height, put at index 0. A
            // 1920x1080 clip gives a 1920:1080 entry ahead of the 16:9 default.
            int width = videos.get(0).getWidth();
            int height = videos.get(0).getHeight();
            ratios.add(new RatioBean(
                    "ratio_11",
                    width,
                    height,
                    R.drawable.n_,
                    context.getString(R.string.k4)));
        }

        // 添加其他比例
        ratios.add(defaultRatio);
        ratios.add(new RatioBean(
                "ratio_1",
                9,
                16,
                R.drawable.n9));
        ratios.add(new RatioBean(
                "ratio_2",
                1,
                1,
                R.drawable.n0));
        ratios.add(new RatioBean(
                "ratio_3",
                5,
                4,
                R.drawable.n8));
        ratios.add(new RatioBean(
                "ratio_4",
                4,
                5,
                R.drawable.n7));
        ratios.add(new RatioBean(
                "ratio_5",
                4,
                3,
                R.drawable.n6));
        ratios.add(new RatioBean(
                "ratio_6",
                3,
                4,
                R.drawable.n5));
        ratios.add(new RatioBean(
                "ratio_7",
                3,
                2,
                R.drawable.n4));
        ratios.add(new RatioBean(
                "ratio_8",
                2,
                3,
                R.drawable.n3));
        ratios.add(new RatioBean(
                "ratio_9",
                2,
                1,
                R.drawable.n2));
        ratios.add(new RatioBean(
                "ratio_10",
                1,
                2,
                R.drawable.n1));
        // Grid margins are 8dp on the left and 16dp on the other three sides.
        ViewGroup.LayoutParams lp = optionList.getLayoutParams();
        int margin = DensityUtil.dpToPx(context, 16.0f);
        int margin1 = DensityUtil.dpToPx(context, 8.0f);
        ((LinearLayout.LayoutParams) lp).leftMargin = margin1;
        ((LinearLayout.LayoutParams) lp).rightMargin = margin;
        ((LinearLayout.LayoutParams) lp).topMargin = margin;
        ((LinearLayout.LayoutParams) lp).bottomMargin = margin;
        // Each ratio cell binds from the ratios field and highlights the cell whose name matches
        // selectedRatio.
        ratioAdapter = new RatioAdapter(context);

        // 使用4列网格布局
        optionList.setLayoutManager(new GridLayoutManager(context, 4));
        // The grid shows four ratio cells per row.
        optionList.setAdapter(ratioAdapter);
    }

    // 设置分辨率界面
    private void setupResolutionPanel() {
        audioPanelView.setVisibility(View.GONE);
        settingsPanelView.setVisibility(View.VISIBLE);

        // Default 1280x720 unless a selection was restored. The default entry is in the list, so
        // it starts highlighted.
        ResolutionBean defaultResolution = new ResolutionBean(
                "resolution_1",
                1280,
                720,
                context.getString(R.string.m1),
                ""
        );
        // A restored resolution is kept, and the matching list entry is highlighted by name.
        if (selectedResolution == null) selectedResolution = defaultResolution;
        // Fixed order: 1920x1080, then the 1280x720 default at index 1, then 854x480.
        // onOriginalOptionChanged relies on index 1 as its fallback.
        resolutions = new ArrayList<>();
        resolutions.add(new ResolutionBean(
                "resolution_0",
                1920,
                1080,
                context.getString(R.string.m0),
                context.getString(R.string.m3)));
        resolutions.add(defaultResolution);
        resolutions.add(new ResolutionBean(
                "resolution_2",
                854,
                480,
                context.getString(R.string.m2),
                ""
        ));
        ViewGroup.LayoutParams lp = optionList.getLayoutParams();
        ((LinearLayout.LayoutParams) lp).leftMargin = 0;
        ((LinearLayout.LayoutParams) lp).rightMargin = 0;
        ((LinearLayout.LayoutParams) lp).topMargin = 0;
        ((LinearLayout.LayoutParams) lp).bottomMargin = 0;
        resolutionAdapter = new ResolutionAdapter(context);
        optionList.setLayoutManager(new LinearLayoutManager(context));
        optionList.setAdapter(resolutionAdapter);
        // Rebinds so the highlight follows selectedResolution.
        resolutionAdapter.notifyDataSetChanged();
    }

    // 获取选中的比例对象
    public RatioBean getSelectedRatio() {
        // Null until setupRatioPanel runs or a saved ratio is restored.
        return selectedRatio;
    }

    /**
     * Resolution picks are not sent to the activity. The host reads them through this getter.
     */
    public ResolutionBean getSelectedResolution() {
        return selectedResolution;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the resource lookups and adapters below.
        this.context = context;
    }

    private boolean isActivityAlive() {
        // Guards every cast of getActivity() to VideoMergeActivity, so no callback reaches a
        // detached or finishing activity.
        return getActivity() != null && !getActivity().isFinishing();
    }

    /**
     * Locking forces the sequential style and play mode, then greys out the two other styles and
     * tags them "disable". Unlocking restores their look and tags but leaves the current checks
     * alone. The tag tests make repeated calls with the same value change nothing.
     */
    public void setStyleLocked(boolean locked) {
        styleLocked = locked;
        if (locked) {
            // These setChecked calls fire onCheckedChanged when they change state, so the activity
            // receives setMergeMode(5) and setMergeType(1) from there.
            sequenceMergeRadio.setChecked(true);
            playSequentialRadio.setChecked(true);
            // Only a radio still tagged "enable" is restyled, so a second lock leaves it as it is.
            if ("enable".equals(sideBySideRadio.getTag())) {
                sideBySideRadio.setTag("disable");
                sideBySideRadio.setButtonDrawable(R.drawable.mx);
                sideBySideIcon.setImageResource(R.drawable.ns);
                sideBySideLabel.setTextColor(context.getResources().getColor(R.color.b3));
            }
            if ("enable".equals(upDownRadio.getTag())) {
                upDownRadio.setTag("disable");
                upDownRadio.setButtonDrawable(R.drawable.mx);
                upDownIcon.setImageResource(R.drawable.o8);
                upDownLabel.setTextColor(context.getResources().getColor(R.color.b3));
            }
        } else {
            // Reverses the lock styling, but only for a radio that the lock actually disabled.
            if ("disable".equals(sideBySideRadio.getTag())) {
                sideBySideRadio.setTag("enable");
                sideBySideRadio.setButtonDrawable(R.drawable.i2);
                sideBySideIcon.setImageResource(R.drawable.nr);
                sideBySideLabel.setTextColor(context.getResources().getColor(R.color.bv));
            }
            if ("disable".equals(upDownRadio.getTag())) {
                upDownRadio.setTag("enable");
                upDownRadio.setButtonDrawable(R.drawable.i2);
                upDownIcon.setImageResource(R.drawable.o7);
                upDownLabel.setTextColor(context.getResources().getColor(R.color.bv));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the saved selections first. If one read throws, the fields read before it stay
        // set, the rest keep their defaults, and the arguments below fill in what they can.
        if (savedInstanceState != null) {
            try {
                selectedResolution = savedInstanceState.getParcelable("kp2p1bi0");
                selectedRatio = savedInstanceState.getParcelable("kp3p1bi1");
                functionType = savedInstanceState.getInt("kp4p1bi3", 0);
                videos = savedInstanceState.getParcelableArrayList("kp6p1bi5");
                hasOriginal = savedInstanceState.getBoolean("kp5p1bi4", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A type of 0 cannot be told from a missing value, so the argument is read again. A
            // restored 2 stays 2, and a restored 0 takes the argument's type.
            if (functionType == 0) functionType = bundle.getInt("0iop12fH", 0);
            // The restored list wins over the argument list.
            if (videos == null) videos = bundle.getParcelableArrayList("H6opO2fjf");
            // Whenever arguments exist, their flag replaces the restored one.
            hasOriginal = bundle.getBoolean("8uMpO2f0", false);
        }
    }

    /**
     * Stores the flag, then adjusts the list of the current panel. The ratio panel adds or removes
     * "ratio_11" at index 0. The resolution panel can only drop its trailing "resolution_3" entry.
     * Other panel types just keep the flag.
     */
    public void onOriginalOptionChanged(boolean isOriginalVisible, int originalWidth, int originalHeight) {
        hasOriginal = isOriginalVisible;
        if (functionType == 1) {
            // 视频比例列表有变化，更新比例列表
            boolean originalRatioExisted = "ratio_11".equals(ratios.get(0).getName());
            // Adds the entry only when it is missing, so repeated calls leave one copy.
            if (isOriginalVisible && !originalRatioExisted) {
                ratios.add(0, new RatioBean(
                        "ratio_11",
                        originalWidth,
                        originalHeight,
                        R.drawable.n_,
                        context.getString(R.string.k4)));
                ratioAdapter.notifyDataSetChanged();
            }
            if (!isOriginalVisible && originalRatioExisted) {
                // If the removed entry was selected, the selection moves to the new first entry,
                // the 16:9 default, and the activity is told.
                ratios.remove(0);
                if ("ratio_11".equals(selectedRatio.getName())) {
                    selectedRatio = ratios.get(0);
                    if (isActivityAlive()) ((VideoMergeActivity) getActivity()).setRatio(selectedRatio);
                }
                ratioAdapter.notifyDataSetChanged();
            }
        } else if (functionType == 2) {
            // 视频分辨率有变化，更新分辨率列表
            int originalResolutionPos = resolutions.size() - 1;
            // Checks whether the last entry is the original resolution before anything is removed.
            boolean resolution3Selected = isOriginalResolutionSelected();

            // Removes the last entry only when it is the original resolution. A selection pointing
            // at it moves to the default 1280x720 entry.
            if (!isOriginalVisible && resolution3Selected) {
                // "原始"选项不可见时，移除列表末尾的"原始"分辨率
                resolutions.remove(originalResolutionPos);
                if ("resolution_3".equals(selectedResolution.getName())) {
                    // Unlike the ratio branch, this change is not sent to the activity. The host
                    // picks it up through getSelectedResolution.
                    selectedResolution = resolutions.get(1);
                }
                resolutionAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Rebuilds the timeline from the given list. Mode 5 puts clips back to back: durations 3000
     * and 5000 give segments 0–3000 and 3000–8000, with a total of 8000. Mode 4 starts every clip
     * at 0: 0–3000 and 0–5000, with a total of 5000. Any other mode leaves no segments and a total
     * of 0, so the audio rows bind nothing.
     */
    public void updateVideos(int mergeMode, ArrayList<MultiSelectVideoInfo> videoList) {
        Logger.log("VVideoFunction", "add new video update audio view");
        // The adapter and onSaveInstanceState read this same list object.
        this.videos = videoList;
        this.totalDuration = 0;
        this.segments = new ArrayList<>();
        if (mergeMode == 5) {
            for (MultiSelectVideoInfo video : videoList) {
                // Each segment carries the clip's file size, plus its start and end on the shared
                // timeline.
                segments.add(new TimeSegment(video.getFileSize(), totalDuration,
                        (int) video.getDuration() + totalDuration));
                totalDuration += (int) video.getDuration();
            }
        } else if (mergeMode == 4) {
            for (MultiSelectVideoInfo video : videoList) {
                if (totalDuration < video.getDuration()) totalDuration = (int) video.getDuration();
                segments.add(new TimeSegment(video.getFileSize(), 0, (int) video.getDuration()));
            }
        }
        Logger.log("VVideoFunction", "totalDuration=" + totalDuration);
        if (audioAdapter != null) {
            // Set before rebinding, so setChecked calls made during binding do not change volumes
            // or send the list back to the activity.
            refreshingAudio = true;
            audioAdapter.notifyDataSetChanged();
        }
    }

    public void applyRatioToResolutions(RatioBean ratioBean) {
        if (resolutions == null) return;
        // Width over height as a float, for example 9:16 gives 0.5625.
        float ratio = ratioBean.getWidth() * 1.0f / ratioBean.getHeight();
        Logger.log("VVideoFunction", "ratio=" + ratio + ", width=" + ratioBean.getWidth()
                + ", height=" + ratioBean.getHeight());
        boolean changeOriginalResolution = false;
        for (ResolutionBean resolution : resolutions) {
            // With the original ratio chosen, the original resolution entry keeps its stored size.
            // The continue skips the transposed check below for it.
            if ("ratio_11".equals(ratioBean.getName())
                    && "resolution_3".equals(resolution.getName())) {
                Logger.log("VVideoFunction", "select original ratio");
                resolution.setSize(resolution.getOriginalWidth(), resolution.getOriginalHeight());
                continue;
            } else {
                // Landscape or square ratios keep the stored width and derive the height from it.
                // Portrait ratios take the stored width as their height and derive the width.
                if (ratioBean.getWidth() >= ratioBean.getHeight()) {
                    int width = resolution.getOriginalWidth();
                    int height = AspectRatioUtils.divide(width, ratio);
                    // An odd height is bumped up by one so both sides stay even. A result of 719
                    // becomes 720.
                    if (height % 2 != 0) height += 1;
                    resolution.setSize(width, height);
                } else {
                    int height = resolution.getOriginalWidth();
                    int width = AspectRatioUtils.multiply(ratio, height);
                    // The same even rounding applies to the derived width.
                    if (width % 2 != 0) width += 1;
                    resolution.setSize(width, height);
                }
            }

            // Flags an entry whose stored size is the ratio transposed. An original ratio of
            // 1080x1920 meets the 1920x1080 entry, because the entry's stored height 1080 equals
            // the ratio width and its stored width 1920 equals the ratio height.
            if (!changeOriginalResolution
                    && resolution.getOriginalHeight() == ratioBean.getWidth()
                    && resolution.getOriginalWidth() == ratioBean.getHeight()) {
                changeOriginalResolution = true;
            }
        }
        // Appends an original entry with the clip's own size only when three things hold: the
        // original ratio is chosen, the last entry is not already the original, and no entry
        // matched the transposed check.
        if ("ratio_11".equals(ratioBean.getName())
                && !isOriginalResolutionSelected()
                && !changeOriginalResolution) {
            resolutions.add(new ResolutionBean(
                    "resolution_3",
                    ratioBean.getWidth(),
                    ratioBean.getHeight(),
                    context.getString(R.string.k4),
                    ""
            ));
        }
        // resolutionAdapter is built in the same setup call as resolutions.
        resolutionAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every radio is wired whatever the panel type. onViewCreated then decides which panel is
        // shown.
        View rootView = inflater.inflate(R.layout.cf, container, false);
        audioPanelView = rootView.findViewById(R.id.op);
        settingsPanelView = rootView.findViewById(R.id.oh);

        optionSequenceView = rootView.findViewById(R.id.p4);
        optionSideBySideView = rootView.findViewById(R.id.p5);
        optionUpDownView = rootView.findViewById(R.id.pe);

        optionSequenceView.setOnClickListener(this);
        optionSideBySideView.setOnClickListener(this);
        optionUpDownView.setOnClickListener(this);

        sequenceMergeRadio = rootView.findViewById(R.id.u4);
        sideBySideRadio = rootView.findViewById(R.id.u5);
        upDownRadio = rootView.findViewById(R.id.u7);

        sequenceMergeRadio.setOnCheckedChangeListener(this);
        sideBySideRadio.setOnCheckedChangeListener(this);
        upDownRadio.setOnCheckedChangeListener(this);

        // The tags mark whether a radio may be selected. onCheckedChanged and setStyleLocked read
        // them.
        sequenceMergeRadio.setTag("enable");
        sideBySideRadio.setTag("enable");
        upDownRadio.setTag("enable");

        styleRadios = new ArrayList<>();
        styleRadios.add(sequenceMergeRadio);
        styleRadios.add(sideBySideRadio);
        styleRadios.add(upDownRadio);

        sideBySideIcon = rootView.findViewById(R.id.lq);
        sideBySideLabel = rootView.findViewById(R.id.a3f);
        upDownIcon = rootView.findViewById(R.id.lz);
        upDownLabel = rootView.findViewById(R.id.a3x);

        playSequentialRadio = rootView.findViewById(R.id.u2);
        playTogetherRadio = rootView.findViewById(R.id.u3);
        playSequentialRadio.setOnCheckedChangeListener(this);
        playTogetherRadio.setOnCheckedChangeListener(this);
        playSequentialRadio.setTag("enable");
        // Play-together starts disabled. A check on it shows the R.string.mv tip and is undone in
        // onCheckedChanged.
        playTogetherRadio.setTag("disable");

        optionList = rootView.findViewById(R.id.u_);

        return rootView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Logger.log("VVideoFunction", "onCheckedChanged, isChecked=" + isChecked);
        // Unchecks, including those caused by selectStyleRadio and selectPlayModeRadio, are
        // ignored. Only the newly checked radio acts.
        if (!isChecked) return;

        // A disabled radio is unchecked again right away. The toast depends on which radio it is.
        // The side-by-side and up-down tips appear only while styleLocked is true.
        if ("disable".equals(buttonView.getTag())) {
            int radioId = buttonView.getId();
            String tipInfo = "";
            if (radioId == R.id.u3) {
                tipInfo = context.getString(R.string.mv);
            } else if (radioId == R.id.u7 && styleLocked) {
                tipInfo = context.getString(R.string.iu);
            } else if (radioId == R.id.u5 && styleLocked) {
                tipInfo = context.getString(R.string.it);
            }
            if (!TextUtils.isEmpty(tipInfo)) {
                MessageUtils.showToast(tipInfo);
            }
            if (isChecked) {
                // This uncheck fires onCheckedChanged again with false, which returns at the top.
                buttonView.setChecked(false);
            }
            return;
        }

        // Each case syncs its sibling radios and then tells the activity. Sequence sends mode 5
        // and type 1, side by side sends mode 4 and type 2, and up-down sends mode 4 and type 3.
        // The play-mode radios send only the mode.
        switch (buttonView.getId()) {
            case R.id.u2:
                Logger.log("VVideoFunction", "check play one after another");
                selectPlayModeRadio(5);
                if (isActivityAlive()) {
                    ((VideoMergeActivity) getActivity()).setMergeMode(5);
                }
                break;
            case R.id.u3:
                Logger.log("VVideoFunction", "check play together");
                selectPlayModeRadio(4);
                if (isActivityAlive()) {
                    ((VideoMergeActivity) getActivity()).setMergeMode(4);
                }
                break;
            case R.id.u4:
                Logger.log("VVideoFunction", "merge sequence");
                selectStyleRadio(0);
                if (isActivityAlive()) {
                    ((VideoMergeActivity) getActivity()).setMergeMode(5);
                    ((VideoMergeActivity) getActivity()).setMergeType(1);
                }
                break;
            case R.id.u5:
                Logger.log("VVideoFunction", "merge side by side");
                selectStyleRadio(1);
                if (isActivityAlive()) {
                    ((VideoMergeActivity) getActivity()).setMergeMode(4);
                    ((VideoMergeActivity) getActivity()).setMergeType(2);
                }
                break;
            case R.id.u7:
                Logger.log("VVideoFunction", "merge up down");
                selectStyleRadio(2);
                if (isActivityAlive()) {
                    ((VideoMergeActivity) getActivity()).setMergeMode(4);
                    ((VideoMergeActivity) getActivity()).setMergeType(3);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped.
        if (ClickFilter.isFastClick()) return;
        // A row click just checks its radio, and onCheckedChanged does the rest. The sequence row
        // is not subject to the lock.
        switch (v.getId()) {
            case R.id.p4:
                selectStyleRadio(0);
                break;
            case R.id.p5:
                if (styleLocked) {
                    MessageUtils.showToast(getString(R.string.it));
                    break;
                }
                selectStyleRadio(1);
                break;
            case R.id.pe:
                if (styleLocked) {
                    MessageUtils.showToast(getString(R.string.iu));
                    break;
                }
                selectStyleRadio(2);
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses keys separate from the argument keys, as read back in onCreate.
        outState.putParcelable("kp2p1bi0", selectedResolution);
        outState.putParcelable("kp3p1bi1", selectedRatio);
        outState.putInt("kp4p1bi3", functionType);
        outState.putParcelableArrayList("kp6p1bi5", videos);
        outState.putBoolean("kp5p1bi4", hasOriginal);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        Logger.log("VVideoFunction", "functionType=" + functionTypeName(functionType)
                + ", hasOriginal=" + hasOriginal);
        // A type outside 0 to 3 sets up no panel and leaves the inflated layout as it is.
        switch (functionType) {
            case 0:
                setupAudioPanel();
                break;
            case 1:
                setupRatioPanel();
                break;
            case 2:
                setupResolutionPanel();
                break;
            case 3:
                setupAudioList();
                break;
        }
    }

    // 获取功能类型名称
    private String functionTypeName(int type) {
        // Used only for the log line in onViewCreated.
        switch (type) {
            case 0:
                return "merge style";
            case 1:
                return "ratio";
            case 2:
                return "resolution";
            case 3:
                return "audios";
            default:
                return "";
        }
    }

    /**
     * Binds the ratios field into the grid, highlights the cell whose name matches selectedRatio,
     * and stores each cell's position in its frame tag for onClick.
     */
    private class RatioAdapter extends RecyclerView.Adapter<RatioViewHolder>
            implements View.OnClickListener{
        private Context context;
        private LayoutInflater inflater;

        public RatioAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public RatioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.dp, parent, false);
            return new RatioViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            if (ratios == null) return 0;
            return ratios.size();
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.v9) {
                // The position comes from the tag set in onBindViewHolder.
                int position = (int) v.getTag();
                Logger.log("VVideoFunction", "click ratio item position=" + position);
                if (ratios == null || position >= ratios.size()) return;
                RatioBean newRatio = ratios.get(position);
                // Tapping the ratio that is already selected does nothing. The activity is told
                // only when the name changes.
                if (selectedRatio == null
                        || !newRatio.getName().equals(selectedRatio.getName())) {
                    selectedRatio = newRatio;
                    notifyDataSetChanged();
                    if (isActivityAlive()) {
                        ((VideoMergeActivity) getActivity()).setRatio(selectedRatio);
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(RatioViewHolder holder, int position) {
            if (ratios == null) return;
            RatioBean ratioBean = ratios.get(position);
            holder.label.setText(ratioBean.getLabel());
            // The ratio icon is drawn above the label text.
            holder.label.setCompoundDrawablesWithIntrinsicBounds(0, ratioBean.getIconRes(), 0, 0);
            if (selectedRatio != null
                    && ratioBean.getName().equals(selectedRatio.getName())) {
                holder.frame.setBackgroundResource(R.drawable.e7);
            } else {
                holder.frame.setBackgroundResource(R.drawable.e6);
            }
            // The tag is refreshed on every bind, so a recycled cell reports its current position.
            holder.frame.setTag(position);
            holder.frame.setOnClickListener(this);
        }
    }

    private static class RatioViewHolder extends RecyclerView.ViewHolder {
        private final TextView label;
        private final View frame;

        public RatioViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.a0c);
            frame = itemView.findViewById(R.id.v9);
        }
    }

    /**
     * Lists the resolutions field and highlights the entry whose name matches selectedResolution.
     * A tap only changes the local selection.
     */
    private class ResolutionAdapter extends RecyclerView.Adapter<ResolutionViewHolder>
            implements View.OnClickListener{
        private Context context;
        private LayoutInflater inflater;

        public ResolutionAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public ResolutionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.dq, parent, false);
            return new ResolutionViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            if (resolutions == null) return 0;
            return resolutions.size();
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.kk) {
                int position = (int) v.getTag();
                Logger.log("VVideoFunction", "click resolution item position=" + position);
                if (resolutions == null || position >= resolutions.size()) return;
                ResolutionBean newResolution = resolutions.get(position);
                // A tap on the current entry neither rebinds nor changes anything.
                if (selectedResolution == null
                        || !newResolution.getName().equals(selectedResolution.getName())) {
                    selectedResolution = newResolution;
                    notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onBindViewHolder(ResolutionViewHolder holder, int position) {
            if (resolutions == null) return;
            ResolutionBean resolutionBean = resolutions.get(position);
            holder.nameText.setText(resolutionBean.getResolutionText());
            holder.sizeText.setText(resolutionBean.getLabel());
            // The selected row gets the highlight color and the check mark. Every other row is
            // reset, since rows are recycled.
            if (selectedResolution != null
                    && resolutionBean.getName().equals(selectedResolution.getName())) {
                holder.container.setBackgroundColor(context.getResources().getColor(R.color.b4));
                holder.selectedMark.setVisibility(View.VISIBLE);
            } else {
                holder.container.setBackgroundColor(context.getResources().getColor(R.color.ep));
                holder.selectedMark.setVisibility(View.GONE);
            }

            holder.container.setTag(position);
            holder.container.setOnClickListener(this);
        }
    }

    private static class ResolutionViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameText;
        private final TextView sizeText;
        private final View container;
        private final View selectedMark;

        public ResolutionViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.kk);
            nameText = itemView.findViewById(R.id.a38);
            sizeText = itemView.findViewById(R.id.a1s);
            selectedMark = itemView.findViewById(R.id.lm);
        }
    }

    /**
     * One row per video. The checkbox turns that clip's audio on or off and sends the updated list
     * to the activity.
     */
    private class AudioAdapter extends RecyclerView.Adapter<AudioViewHolder>
            implements CompoundButton.OnCheckedChangeListener {
        private final Context context;
        private final LayoutInflater inflater;

        public AudioAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.cv, parent, false);
            return new AudioViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            if (videos == null) return 0;
            return videos.size();
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The id-keyed tag holds the row position, and the plain tag holds that row's wave
            // view; both are set in onBindViewHolder().
            int position = (int) buttonView.getTag(R.id.z6);
            Logger.log("VVideoFunction", "onCheckedChanged, position=" + position
                    + ", isChecked=" + isChecked + ", isRefreshList=" + refreshingAudio);
            // Events during a rebind, and events with a stale position, are ignored.
            if (refreshingAudio || videos == null) return;
            if (position < 0 || position >= videos.size()) return;
            AudioWaveView waveView = (AudioWaveView) buttonView.getTag();
            if (waveView != null) waveView.setViewDisable(!isChecked);
            buttonView.setTextColor(context.getResources().getColor(isChecked ? R.color.bv : R.color.bh));
            MultiSelectVideoInfo videoInfo = videos.get(position);
            // The volume is the audio switch: 1.0 keeps the clip's audio and 0.0 mutes it.
            // onBindViewHolder reads it back with getVolume() == 1.
            videoInfo.setVolume(isChecked ? 1.0f : 0.0f);
            // Shows the mute toast once per file path for this panel setup.
            if (!isChecked && !notifiedPaths.contains(videoInfo.getFilePath())) {
                MessageUtils.showToast(R.string.j_);
                notifiedPaths.add(videoInfo.getFilePath());
            }
            // The activity gets the whole list, with the changed volume already written into the
            // entry.
            if (isActivityAlive()) {
                ((VideoMergeActivity) getActivity()).updateVideoList(videos);
            }
        }

        @Override
        public void onBindViewHolder(AudioViewHolder holder, int position) {
            // Rows past the built segments are left unbound. This happens when updateVideos ran
            // with a mode other than 4 or 5.
            if (videos == null || position >= segments.size()) return;
            // A recycled row must not report the checks below to the previous row's clip.
            holder.checkBox.setOnCheckedChangeListener(null);
            MultiSelectVideoInfo videoInfo = videos.get(position);
            holder.checkBox.setText(videoInfo.getTitle());
            holder.waveView.setDuration(segments.get(position).getStart(), segments.get(position).getEnd(),
                    totalDuration);
            // An empty album name is read as a clip with no audio. The checkbox is unchecked and
            // disabled and gets no listener or tags, and the clip's volume is left as it is.
            if (TextUtils.isEmpty(videoInfo.getAlbumName())) {
                holder.waveView.setNoAudio(true);
                holder.waveView.setViewDisable(false);
                holder.noAudioLabel.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(false);
                holder.checkBox.setEnabled(false);
                holder.checkBox.setTextColor(context.getResources().getColor(R.color.bh));
            } else {
                holder.waveView.setNoAudio(false);
                // Any volume other than exactly 1 shows as muted.
                boolean isChecked = videoInfo.getVolume() == 1;
                holder.waveView.setViewDisable(!isChecked);
                holder.noAudioLabel.setVisibility(View.GONE);
                holder.checkBox.setEnabled(true);
                holder.checkBox.setChecked(isChecked);
                holder.checkBox.setTextColor(context.getResources().getColor(
                        isChecked ? R.color.bv : R.color.bh));
                // Tags are set before the listener is attached. onCheckedChanged needs both tags.
                holder.checkBox.setTag(R.id.z6, position);
                holder.checkBox.setTag(holder.waveView);
                holder.checkBox.setOnCheckedChangeListener(this);
            }
        }
    }

    private static class AudioViewHolder extends RecyclerView.ViewHolder {
        private final CheckBox checkBox;
        private final TextView noAudioLabel;
        private final AudioWaveView waveView;

        public AudioViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.el);
            waveView = itemView.findViewById(R.id.cq);
            noAudioLabel = itemView.findViewById(R.id.a26);
        }
    }
}
