/*
 * Runs a two-player preview of a video merge inside a fragment. It shows one video at a time, two
 * videos side by side, or two videos stacked, and drives them from one seek bar and one play
 * button. The video list comes from the fragment arguments or setVideoList. setupVideosAt then
 * sizes the containers and prepares the players, and setPlayOrder chooses whether the two play
 * together (4) or one after the other (5) and resets them. All methods share currentVideoView,
 * previousDuration and the completed, dragging and isPlaying flags. A handler polls the current
 * player every 100 ms to move the bar, and the player callbacks chain, hold or resume the players
 * as they start, finish or finish seeking.
 */
package unnamed;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torsavia.videotomp3.application.BaseFragment;
import com.torsavia.videotomp3.bean.MultiSelectVideoInfo;
import com.torsavia.videotomp3.videomerge.VideoMergeActivity;
import com.torsavia.videotomp3.view.TextureView.TextureVideoView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mp3videoconverter.videotomp3.videotomp3converter.R;

/**
 * Acts as its own click listener and seek bar listener, so onClick and onProgressChanged tell the
 * events apart by view id and by the fromUser flag.
 */
public class MergePreviewFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private LinearLayout playerLayout;
    private FrameLayout player1Container;
    private ImageView player1Cover;
    private TextureVideoView videoView1;
    private FrameLayout player2Container;
    private ImageView player2Cover;
    private TextureVideoView videoView2;
    private View controlPanel;
    private SeekBar progressBar;
    private TextView timeText;
    private ImageView playButton;
    /**
     * Cleared by setupVideosAt and set again only when the current player reports onStart, so
     * updateProgress leaves the bar alone until the new source is actually playing.
     */
    private boolean progressEnabled;
    /**
     * Created only in the mergeStyle 1 branch of setupVideosAt and kept afterwards; while it is
     * still null, startProgressUpdates and stopProgressUpdates do nothing.
     */
    private Handler progressHandler;

    /**
     * Index into videoList of the clip shown in single-video mode; setupVideosAt resets it to 0
     * when the requested index is past the end.
     */
    private int currentIndex;
    private ArrayList<MultiSelectVideoInfo> videoList;

    private int mergeStyle; // 合成样式 (1非合成, 2左右, 3上下)
    private int playOrder;  // 播放顺序 (4同时播放, 5顺序播放)

    /**
     * 当前播放的视频
     */
    private TextureVideoView currentVideoView;
    /**
     * 总播放时长
     */
    private int totalDuration;
    /**
     * 拖动进度条后等待 seek 完成
     */
    private boolean player1Dragging;
    /**
     * Both dragging flags are raised by a user drag, and each is cleared by its own player's
     * onSeekComplete, which then decides whether to resume.
     */
    private boolean player2Dragging;
    /**
     * 是否播放完第一个视频
     */
    private boolean player1Completed;
    /**
     * A completed player is skipped by its pause and resume helpers, so a player held just before
     * its end stays there while the other one plays.
     */
    private boolean player2Completed;
    /**
     * 上一个视频的时长
     */
    private int previousDuration;
    /**
     * 当前是否为播放状态
     */
    private boolean isPlaying;
    /**
     * 两个视频的时长
     */
    private int video1Duration, video2Duration;
    /**
     * 单个视频播放完后自动播放下一个视频
     */
    private boolean autoPlayNext;

    /**
     * Computed only for styles 2 and 3; the onCompletion callbacks in play order 4 use it to
     * choose between holding the shorter player and ending playback.
     */
    private boolean isSameDuration;

    /**
     * Puts the list in the arguments bundle under the same key that onCreate reads back, so the
     * list is restored when the fragment is recreated.
     */
    public static MergePreviewFragment newInstance(ArrayList<MultiSelectVideoInfo> list) {
        MergePreviewFragment fragment = new MergePreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("of1Lp87h", list);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Replaces the list and refreshes the cached durations of the first two entries, without
     * touching the players or the seek bar.
     */
    public void setVideoList(ArrayList<MultiSelectVideoInfo> videoList) {
        this.videoList = videoList;
        loadVideoDurations();
    }

    /**
     * Starts at the first clip with auto-advance off, then loads the list from the arguments if
     * they are present.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentIndex = 0;
        autoPlayNext = false;
        Bundle bundle = getArguments();
        if (bundle != null) {
            videoList = bundle.getParcelableArrayList("of1Lp87h");
            loadVideoDurations();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The two tags set below are the strings that the rest of the class compares with
        // currentVideoView.getTag() to tell which player is current.
        View view = inflater.inflate(R.layout.cl, container, false);
        playerLayout = view.findViewById(R.id.pi);
        playerLayout.setOnClickListener(this);

        player1Container = view.findViewById(R.id.a52);
        player1Cover = view.findViewById(R.id.a4w);
        videoView1 = view.findViewById(R.id.a5e);
        videoView1.setTag("player1");
        videoView1.setMediaPlayerCallback(new Player1MediaCallback());
        videoView1.setPlayerPauseCoverCallback(new Player1PauseCoverCallback());


        player2Container = view.findViewById(R.id.a53);
        player2Cover = view.findViewById(R.id.a4x);
        videoView2 = view.findViewById(R.id.a5f);
        videoView2.setTag("player2");
        videoView2.setMediaPlayerCallback(new Player2MediaCallback());
        videoView2.setPlayerPauseCoverCallback(new Player2PauseCoverCallback());

        controlPanel = view.findViewById(R.id.wn);
        progressBar = view.findViewById(R.id.t3);
        timeText = view.findViewById(R.id.t2);
        playButton = view.findViewById(R.id.su);
        playButton.setOnClickListener(this);
        progressBar.setOnSeekBarChangeListener(this);

        view.findViewById(R.id.pi).setOnClickListener(this); // 点击播放容器显示或隐藏控制栏
        return view;
    }

    /**
     * Suspends the players, then drops every pending handler message so that updateProgress cannot
     * run, and finally releases and nulls both views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        suspendPlayers();
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
            progressHandler = null;
        }
        releasePlayers();
    }


    /**
     * Rewinds both players and the bar to zero under the current play order. For example, with
     * durations 8000 and 12000, order 4 gives a total of 12000 and makes videoView2 current
     * because the longer clip drives the bar, while order 5 gives 20000 and makes videoView1
     * current. When both durations are equal, videoView1 wins because it is tested first.
     */
    public void resetPlayback() {
        autoPlayNext = false;
        previousDuration = 0;
        pauseAllPlayers();

        updateTotalDuration();
        updateTimeText(0, totalDuration);

        progressBar.setMax(totalDuration);
        progressBar.setProgress(0);
        player1Completed = false;
        player2Completed = false;

        // 选择当前播放的视频
        if (playOrder == 5) {
            currentVideoView = videoView1;
        } else if (totalDuration == videoList.get(0).getDuration()) {
            currentVideoView = videoView1;
        } else if (totalDuration == videoList.get(1).getDuration()) {
            currentVideoView = videoView2;
        }

        if (videoView1 != null) videoView1.seekTo(0);
        if (videoView2 != null) videoView2.seekTo(0);

        updateVideoViewVisibility();
        Logger.debug("VVideoTextureFragment", "playOrder=" + FilterBuilder.getPlayOrderName(playOrder) +
                ", total Duration=" + totalDuration + ", current video=" + currentVideoView.getTag());
    }

    /**
     * 设置两个视频进行合成 (1非合成, 2 左右, 3上下)
     */
    public void setupVideos(List<VideoLayoutInfo> list, int mergeStyle) {
        setupVideosAt(list, mergeStyle, 0);
    }

    /**
     * Loads the clips for a layout. Style 1 plays the clip at currentIndex in the first container
     * and hides the second, while styles 2 and 3 always play the first two list entries. The
     * layout list supplies each container's width and height. An index of 3 with three videos
     * falls back to 0. The method resets flags, the bar and the time text before the new sources
     * are prepared.
     */
    public void setupVideosAt(List<VideoLayoutInfo> list, int mergeStyle, int index) {
        if (list == null) return;

        currentIndex = index >= videoList.size() ? 0 : index;
        this.mergeStyle = mergeStyle;
        previousDuration = 0;
        player1Completed = false;
        player2Completed = false;
        progressEnabled = false;
        isPlaying = false;

        updateTotalDuration();
        stopProgressUpdates();
        playButton.setImageResource(R.drawable.mg);
        updateTimeText(0, totalDuration);
        progressBar.setMax(totalDuration);
        progressBar.setProgress(0);

        if (mergeStyle == 1) {
            playerLayout.setOrientation(LinearLayout.HORIZONTAL);
            if (progressHandler == null) {
                progressHandler = new PlayProgressHandler(this);
            }
            VideoLayoutInfo video1Layout = list.get(0);
            player1Container.getLayoutParams().width = video1Layout.getWidth();
            player1Container.getLayoutParams().height = video1Layout.getHeight();

            videoView1.setVideoPath(videoList.get(currentIndex).getFilePath());
            videoView1.prepare();
            videoView1.setVolume(videoList.get(currentIndex).getVolume());

            player2Container.setVisibility(View.GONE);
        } else if (mergeStyle == 2) {
            playerLayout.setOrientation(LinearLayout.HORIZONTAL);
            VideoLayoutInfo video1Layout = list.get(0);
            player1Container.getLayoutParams().width = video1Layout.getWidth();
            player1Container.getLayoutParams().height = video1Layout.getHeight();

            videoView1.setVideoPath(videoList.get(0).getFilePath());
            videoView1.prepare();
            videoView1.setVolume(videoList.get(0).getVolume());

            player2Container.setVisibility(View.VISIBLE);
            VideoLayoutInfo video2Layout = list.get(1);
            player2Container.getLayoutParams().width = video2Layout.getWidth();
            player2Container.getLayoutParams().height = video2Layout.getHeight();

            videoView2.setVideoPath(videoList.get(1).getFilePath());
            videoView2.prepare();
            videoView2.setVolume(videoList.get(1).getVolume());

            // Recomputed whenever a two-player layout is set up, because the completion callbacks
            // read it.
            isSameDuration = isSameDurationPair(videoList.get(0).getDuration(), videoList.get(1).getDuration());
        } else if (mergeStyle == 3) {
            playerLayout.setOrientation(LinearLayout.VERTICAL);
            VideoLayoutInfo video1Layout = list.get(0);
            player1Container.getLayoutParams().width = video1Layout.getWidth();
            player1Container.getLayoutParams().height = video1Layout.getHeight();

            videoView1.setVideoPath(videoList.get(0).getFilePath());
            videoView1.prepare();
            videoView1.setVolume(videoList.get(0).getVolume());

            player2Container.setVisibility(View.VISIBLE);
            VideoLayoutInfo video2Layout = list.get(1);
            player2Container.getLayoutParams().width = video2Layout.getWidth();
            player2Container.getLayoutParams().height = video2Layout.getHeight();

            videoView2.setVideoPath(videoList.get(1).getFilePath());
            videoView2.prepare();
            videoView2.setVolume(videoList.get(1).getVolume());

            isSameDuration = isSameDurationPair(videoList.get(0).getDuration(), videoList.get(1).getDuration());
        }

        // Sequential order and single mode both start from player 1, while simultaneous order
        // makes the longer clip current so that its position fills the whole bar.
        if (playOrder == 5
                || mergeStyle == 1) {
            currentVideoView = videoView1;
        }
        if (playOrder == 4) {
            if (totalDuration == videoList.get(0).getDuration()) {
                currentVideoView = videoView1;
            } else if (totalDuration == videoList.get(1).getDuration()) {
                currentVideoView = videoView2;
            }
        }
        Logger.debug("VVideoTextureFragment", "mergeStyle=" + FilterBuilder.getMergeStyleName(mergeStyle) + ", total Duration=" + totalDuration +
                ", current video=" + currentVideoView.getTag());
    }

    /**
     * 设置播放顺序 (4同时播放, 5顺序播放)
     */
    public void setPlayOrder(int playOrder) {
        this.playOrder = playOrder;
        resetPlayback();
    }


    /**
     * Pauses through the helpers so that the icon and handler are updated, then stops playback of
     * every player whose view is still visible.
     */
    @Override
    public void onPause() {
        super.onPause();
        pauseAllPlayers();
        stopVisiblePlayers();
    }

    /**
     * 底部视频音量编辑之后更新音量
     */
    public void updateVolume(ArrayList<MultiSelectVideoInfo> list) {
        if (mergeStyle == 1) {
            this.videoList = list;
            if (currentIndex >= 0 && currentIndex < list.size() && currentVideoView != null) {
                float currentVolume = list.get(currentIndex).getVolume();
                currentVideoView.setVolume(currentVolume);
            }
        } else {
            if (videoView1 != null) videoView1.setVolume(list.get(0).getVolume());
            if (videoView2 != null) videoView2.setVolume(list.get(1).getVolume());
        }
    }

    /**
     * Does nothing before the view exists or when either size is zero or negative; otherwise it
     * writes the size straight into the container's layout params.
     */
    public void setContainerSize(int width, int height) {
        if (playerLayout != null && width > 0 && height > 0) {
            ViewGroup.LayoutParams lp = playerLayout.getLayoutParams();
            lp.width = width;
            lp.height = height;
        }
    }

    /**
     * A tap on the player area shows or hides the control panel. The play button first hides any
     * pause covers and then toggles playback.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pi) {
            controlPanel.setVisibility(controlPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.su) {
            hidePauseCover(player1Cover, videoView1);
            hidePauseCover(player2Cover, videoView2);
            togglePlayback();
        }
    }

    /**
     * The bar holds a position on the merged timeline, and each player has to seek to a local
     * position on its own clip.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // 只有用户拖动才处理当前的进度
        if (fromUser) {
            player1Dragging = true;
            player2Dragging = true;
            Logger.debug("VVideoTextureFragment", "progress changed=" + progress +
                    ", play order=" + FilterBuilder.getPlayOrderName(playOrder));

            stopProgressUpdates();
            // In sequential mode a position beyond the first clip belongs to the second. With
            // durations 8000 and 12000, a drag to 10000 sets previousDuration to 8000, seeks
            // videoView2 to 2000, rewinds and hides videoView1. A drag to 5000 keeps or restores
            // videoView1 at 5000.
            if (isSequentialMode()) {
                if (progress < video1Duration) {
                    previousDuration = 0;

                    // 切换到第一个视频
                    if ("player2".equals(currentVideoView.getTag())) {
                        // 停止第二个视频
                        currentVideoView = videoView1;
                        videoView2.pause();
                        videoView2.seekTo(0);
                        player2Container.setVisibility(View.INVISIBLE);
                    }

                } else {
                    previousDuration = video1Duration;
                    progress -= video1Duration;

                    // 切换到第二个视频
                    if ("player1".equals(currentVideoView.getTag())) {
                        // 停止第一个视频
                        currentVideoView = videoView2;
                        videoView1.pause();
                        videoView1.seekTo(0);
                        player1Container.setVisibility(View.INVISIBLE);
                    }
                }

                // Makes the container of the player that is now current visible after any switch
                // above.
                setCurrentCoverVisibility(View.VISIBLE);
            } else if (playOrder == 4) {
                int seekProgress;
                if ("player1".equals(currentVideoView.getTag())) {
                    // 进度超过第二个视频的时长时，将第二个视频停在结尾之前
                    if (progress >= video2Duration) {
                        seekProgress = seekTargetBeforeEnd(video2Duration);
                        pausePlayer2();
                        player2Completed = true;
                    } else {
                        player2Completed = false;
                        seekProgress = progress;
                    }
                    videoView2.seekTo(seekProgress);
                    Logger.debug("VVideoTextureFragment", "player2, progress=" + progress +
                            ", video2Duration=" + video2Duration);
                } else {
                    seekProgress = progress;
                }
                if ("player2".equals(currentVideoView.getTag())) {
                    if (seekProgress >= video1Duration) {
                        seekProgress = seekTargetBeforeEnd(video1Duration);
                        pausePlayer1();
                        player1Completed = true;
                    } else {
                        player1Completed = false;
                    }
                    videoView1.seekTo(seekProgress);
                    Logger.debug("VVideoTextureFragment", "player1, progress=" + progress +
                            ", video1Duration=" + video1Duration);
                }
            }

            Logger.debug("VVideoTextureFragment", "current " + currentVideoView.getTag() + ", seekTo=" + progress);
            // 拖动的时候，播放与暂停需要定住进度，直到 seekTo 有回调
            currentVideoView.seekTo(progress);
            // The time text uses the bar's own absolute position, not the local value sent to the
            // player.
            updateTimeText(seekBar.getProgress(), totalDuration);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Reads the first layout and the preview size from the hosting VideoMergeActivity. When a
     * layout exists, the preview starts as a single sequential clip.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        VideoLayoutInfo layout = ((VideoMergeActivity) getActivity()).getFirstVideoLayout();
        if (layout != null) {
            playOrder = 5;
            setupVideos(Arrays.asList(layout), 1);

            progressBar.setMax(totalDuration);
            updateTimeText(0, totalDuration);
        }

        // 设置预览的播放容器的宽高
        int[] previewSize = ((VideoMergeActivity) getActivity()).getPreviewSize();
        // Applies the size only when the array holds exactly a width and a height.
        if (previewSize != null && previewSize.length == 2) {
            setContainerSize(previewSize[0], previewSize[1]);
        }

        Logger.debug("VVideoTextureFragment", "init video1 Duration=" + video1Duration
                + ", video2 Duration=" + video2Duration);
    }

    /**
     * Pauses both players, stops the progress loop and shows the paused icon, whatever state each
     * player was in.
     */
    public void pauseAllPlayers() {
        pausePlayer1();
        pausePlayer2();

        stopProgressUpdates();
        playButton.setImageResource(R.drawable.mg);
    }


    /**
     * Skipped for a completed player. isPlaying is cleared only when player 1 is current, so
     * pausing a follower does not change the overall play state. A null current view is compared
     * as an empty string.
     */
    private void pausePlayer1() {
        Logger.debug("VVideoTextureFragment", "player1 pause, isCompletion=" + player1Completed);
        if (videoView1 != null && !player1Completed) {
            if (videoView1.isPlaying()) videoView1.pause();
            if ("player1".equals(currentVideoView == null ? "" : (String) currentVideoView.getTag())) {
                isPlaying = false;
            }
        }
    }

    /**
     * Mirrors pausePlayer1: it starts player 1 unless it is held as completed, and it marks the
     * preview as playing only when player 1 is current.
     */
    private void resumePlayer1() {
        Logger.debug("VVideoTextureFragment", "player1 resume, isCompletion=" + player1Completed);
        if (videoView1 != null && !player1Completed) {
            videoView1.start();
            if ("player1".equals(currentVideoView.getTag())) {
                isPlaying = true;
            }
        }
    }

    /**
     * Chooses between pause and resume from the player's own state rather than from isPlaying.
     */
    private void togglePlayer1() {
        if (videoView1 == null) return;
        if (videoView1.isPlaying()) {
            pausePlayer1();
        } else {
            resumePlayer1();
        }
    }

    private void pausePlayer2() {
        Logger.debug("VVideoTextureFragment", "player2 pause, isCompletion=" + player2Completed);
        if (videoView2 != null && !player2Completed) {
            if (videoView2.isPlaying()) videoView2.pause();
            if ("player2".equals(currentVideoView == null ? "" : (String) currentVideoView.getTag())) {
                isPlaying = false;
            }
        }
    }

    private void resumePlayer2() {
        Logger.debug("VVideoTextureFragment", "player2 resume, isCompletion=" + player2Completed);
        if (videoView2 != null && !player2Completed) {
            videoView2.start();
            if ("player2".equals(currentVideoView.getTag())) {
                isPlaying = true;
            }
        }
    }

    private void togglePlayer2() {
        if (videoView2 == null) return;
        if (videoView2.isPlaying()) {
            pausePlayer2();
        } else {
            resumePlayer2();
        }
    }

    /**
     * Single mode and sequential order toggle only the current player, while simultaneous order
     * toggles each player on its own. If both players finished and nothing is playing, both are
     * rewound first. In order 5, player1Completed is set when clip 1 ends and player2Completed
     * when clip 2 ends, so the next press restarts from zero. The resulting isPlaying decides
     * whether the progress loop runs and which icon is shown.
     */
    private void togglePlayback() {
        if (isSingleVideoMode()) {
            toggleCurrentPlayer();
        } else {
            if (player1Completed && player2Completed && !isPlaying) {
                videoView1.seekTo(0);
                videoView2.seekTo(0);
                player1Completed = false;
                player2Completed = false;
            }

            if (playOrder == 5) {
                toggleCurrentPlayer();
            } else {
                togglePlayer1();
                togglePlayer2();
            }
        }

        Logger.debug("VVideoTextureFragment", "player toggle, isPlaying=" + isPlaying);

        if (isPlaying) {
            startProgressUpdates();
            playButton.setImageResource(R.drawable.mc);
        } else {
            stopProgressUpdates();
            playButton.setImageResource(R.drawable.mg);
        }
    }

    /**
     * After a resume, the visibility is refreshed so that the container of the current player is
     * the one shown.
     */
    private void toggleCurrentPlayer() {
        if (currentVideoView == null) return;
        if (currentVideoView.isPlaying()) {
            pauseCurrentPlayer();
        } else {
            resumeCurrentPlayer();
            updateVideoViewVisibility();
        }
    }

    /**
     * Changes isPlaying only when the player really was playing, so a second pause call leaves the
     * state alone.
     */
    private void pauseCurrentPlayer() {
        if (currentVideoView != null && currentVideoView.isPlaying()) {
            isPlaying = false;
            currentVideoView.pause();
        }
    }

    private void resumeCurrentPlayer() {
        if (currentVideoView != null) {
            Logger.debug("VVideoTextureFragment", "currentPlayerResume, is playing");
            isPlaying = true;
            currentVideoView.start();
        }
    }

    /**
     * Nulling the views makes the later null checks, including the handler's check on videoView1,
     * skip all work after release.
     */
    private void releasePlayers() {
        if (videoView1 != null) {
            videoView1.release();
            videoView1 = null;
        }
        if (videoView2 != null) {
            videoView2.release();
            videoView2 = null;
        }
    }

    private void suspendPlayers() {
        if (videoView1 != null) videoView1.suspend();
        if (videoView2 != null) videoView2.suspend();
    }

    /**
     * Only players whose view is VISIBLE are stopped, so a hidden second view is left as it is.
     */
    private void stopVisiblePlayers() {
        if (videoView1 != null && videoView1.getVisibility() == View.VISIBLE) {
            videoView1.stopPlayback();
        }
        if (videoView2 != null && videoView2.getVisibility() == View.VISIBLE) {
            videoView2.stopPlayback();
        }
    }

    /**
     * Single mode takes the current clip's duration. Simultaneous order takes the longer of the
     * first two clips, and any other order adds them. With 8000 and 12000, that gives 12000 or
     * 20000. It returns with the old total when the list is missing or the index is out of range.
     */
    private void updateTotalDuration() {
        if (videoList == null)
            return;
        if (isSingleVideoMode()) {
            if (currentIndex < 0 || currentIndex >= videoList.size())
                return;

            totalDuration = toInt(videoList.get(currentIndex).getDuration());
            return;
        }

        if (playOrder == 4) {
            totalDuration = toInt(videoList.get(0).getDuration());
            if (totalDuration < videoList.get(1).getDuration()) {
                totalDuration = toInt(videoList.get(1).getDuration());
            }
        } else {
            totalDuration = toInt(videoList.get(0).getDuration()) + toInt(videoList.get(1).getDuration());
        }
    }

    private boolean isSingleVideoMode() {
        return mergeStyle == 1;
    }

    private boolean isSequentialMode() {
        return !isSingleVideoMode() && playOrder == 5;
    }

    /**
     * Gives a point 50 ms before the end, for example 7950 for 8000, so that a held player rests
     * just short of its end.
     */
    private int seekTargetBeforeEnd(int duration) {
        return duration - 50;
    }

    /**
     * Only the container of the current player is changed; the other container keeps its
     * visibility.
     */
    private void setCurrentCoverVisibility(int visibility) {
        if (currentVideoView == null) return;
        if ("player1".equals(currentVideoView.getTag()) && player1Container != null) {
            player1Container.setVisibility(visibility);
        }
        if ("player2".equals(currentVideoView.getTag()) && player2Container != null) {
            player2Container.setVisibility(visibility);
        }
    }

    /**
     * Writes "elapsed/total", with both parts formatted by TimeFormatUtil.
     */
    private void updateTimeText(int progress, int total) {
        if (timeText == null) return;
        timeText.setText(TimeFormatUtil.formatTime(progress, false));
        timeText.append("/");
        timeText.append(TimeFormatUtil.formatTime(total, false));
    }

    /**
     * 加载两个视频的时长
     */
    private void loadVideoDurations() {
        if (videoList != null && videoList.size() >= 2) {
            video1Duration = toInt(videoList.get(0).getDuration());
            video2Duration = toInt(videoList.get(1).getDuration());
            Logger.debug("VVideoTextureFragment", "video1Duration=" + video1Duration + ", video2Duration=" + video2Duration);
        }
    }

    /**
     * 更新播放容器的可见性
     */
    private void updateVideoViewVisibility() {
        Logger.debug("VVideoTextureFragment", "change video view, current tag=" + currentVideoView.getTag());
        if (mergeStyle == 1) {
            player2Container.setVisibility(View.GONE);
        } else {
            if (playOrder == 4) {
                if (!player1Completed && player1Container.getVisibility() != View.VISIBLE) {
                    player1Container.setVisibility(View.VISIBLE);
                }
                if (!player2Completed && player2Container.getVisibility() != View.VISIBLE) {
                    player2Container.setVisibility(View.VISIBLE);
                }
            } else {
                if ("player1".equals(currentVideoView.getTag())) {
                    player1Container.setVisibility(View.VISIBLE);
                    player2Container.setVisibility(View.INVISIBLE);
                }
                if ("player2".equals(currentVideoView.getTag())) {
                    player1Container.setVisibility(View.INVISIBLE);
                    player2Container.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Lays the player's paused frame over it. Nothing happens when the view is GONE or when there
     * is no bitmap with a positive width.
     */
    private void showPauseCover(ImageView cover, TextureVideoView videoView) {
        if (cover == null || videoView == null || videoView.getVisibility() == View.GONE) return;

        Bitmap bitmap = videoView.getPauseBitmap();
        if (bitmap != null && bitmap.getWidth() > 0) {
            Logger.info("TextureVideoView", "fragment show cover view");
            cover.setVisibility(View.VISIBLE);
            cover.setImageBitmap(bitmap);
        }
    }

    /**
     * Acts only when the cover is showing; it hides the cover and suspends that player before the
     * toggle that follows.
     */
    private void hidePauseCover(ImageView cover, TextureVideoView videoView) {
        if (cover == null || cover.getVisibility() == View.GONE) return;

        cover.setVisibility(View.GONE);
        if (videoView == null) return;
        videoView.suspend();
    }

    /**
     * Removes any pending message 0 before posting a new one, so a single polling loop runs, with
     * its first tick after 100 ms.
     */
    private void startProgressUpdates() {
        if (progressHandler != null) {
            progressHandler.removeMessages(0);// 避免重复发送
            progressHandler.sendEmptyMessageDelayed(0, 100);
        }
    }

    private void stopProgressUpdates() {
        if (progressHandler != null) {
            progressHandler.removeMessages(0);
        }
    }

    /**
     * Adds previousDuration to put the current player's position on the merged timeline. For
     * example, clip 2 at 3000 after an 8000 clip 1 gives 11000. The value is clamped to between 0
     * and the offset plus the current clip's length, while the text is shown against
     * totalDuration. Nothing is shown while the current clip's length is still unknown (zero or
     * less).
     */
    private void updateProgress() {
        if (currentVideoView == null || !progressEnabled)
            return;

        int total = previousDuration + toInt(currentVideoView.getDuration());
        int current = previousDuration + currentVideoView.getCurrentPosition();

        if (total <= 0) return;
        current = current < 0 ? 0 : current;
        current = current > total ? total : current;
        progressBar.setProgress(current);
        updateTimeText(current, totalDuration);
    }

    /**
     * A narrowing cast that keeps the low 32 bits, so millisecond values stay exact only up to
     * Integer.MAX_VALUE, roughly 24.8 days.
     */
    private int toInt(long value) {
        return (int) value;
    }

    /**
     * Treats the durations as equal when AspectRatioUtils.divide gives the same result for each of
     * them with 100.
     */
    private boolean isSameDurationPair(long duration1, long duration2) {
        boolean isSame = AspectRatioUtils.divide(duration1, 100.0F) == AspectRatioUtils.divide(duration2, 100.0F);
        Logger.debug("VVideoTextureFragment", "duration1=" + duration1 + ", duration2=" + duration2
                + ", isSame=" + isSame);
        return isSame;
    }


    /**
     * Holds the fragment through a weak reference so that a pending message does not keep it
     * alive. Each message refreshes the bar and posts the next one 100 ms later, so the loop runs
     * until the messages are removed or the fragment or videoView1 is gone.
     */
    private static class PlayProgressHandler extends Handler {
        private WeakReference<MergePreviewFragment> fragmentRef;

        PlayProgressHandler(MergePreviewFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MergePreviewFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.videoView1 == null) return;

            fragment.updateProgress();
            sendEmptyMessageDelayed(0, 100);
        }
    }

    /**
     * Reacts to player 1's lifecycle: it enables progress, advances the clip in single mode, hands
     * over to player 2 in sequential order and resumes after drag seeks.
     */
    private class Player1MediaCallback implements TextureVideoView.MediaPlayerCallback {

        @Override
        public void onPrepared(TextureVideoView view, MediaPlayer mediaPlayer) {

        }

        /**
         * Progress starts to count only when player 1 is current. In single mode, the autoPlayNext
         * flag that onCompletion raised makes this start continue straight into playback of the
         * next clip.
         */
        @Override
        public void onStart(TextureVideoView view, MediaPlayer mediaPlayer, String tag) {
            if (videoView1 == null) return;

            if ("player1".equals(currentVideoView.getTag())) {
                progressEnabled = true;
            }
            videoView1.seekTo(0);
            if (player1Container.getVisibility() != View.VISIBLE) {
                player1Container.setVisibility(View.VISIBLE);
            }

            // 下一个视频自动播放
            if (autoPlayNext && isSingleVideoMode()) {
                togglePlayback();
            }
        }

        /**
         * In single mode, a finished clip asks the activity for the next one, unless isAlive() is
         * false.
         */
        @Override
        public void onCompletion(MediaPlayer mediaPlayer, String tag) {
            Logger.debug("VVideoTextureFragment", "onCompletion, tag=" + tag);
            if (isSingleVideoMode()) {
                if (!isAlive()) {
                    return;
                }
                // 单个视频播放结束之后切换到下一个视频
                autoPlayNext = true;
                ((VideoMergeActivity) getActivity()).nextVideo();
            } else {
                // In simultaneous order with different lengths and player 2 current, player 1 is
                // the shorter clip, so it is held 50 ms before its end while player 2 runs on.
                // Otherwise playback is over and the paused icon returns.
                player1Completed = true;
                if (playOrder == 4) {
                    // 两个视频时长不同且第二个视频更长时，将第一个视频停在最后一帧
                    if (!isSameDuration
                            && "player2".equals(currentVideoView.getTag())) {
                        player1Completed = true;
                        videoView1.seekTo(seekTargetBeforeEnd(video1Duration));
                        Logger.debug("VVideoTextureFragment", "player1 completion seek to end");
                    } else {
                        isPlaying = false;
                        stopProgressUpdates();
                        // 播放结束，显示播放按钮
                        playButton.setImageResource(R.drawable.mg);
                        Logger.debug("VVideoTextureFragment", "current " + currentVideoView.getTag() + " completion seek to 0");
                    }
                } else {
                    stopProgressUpdates();
                    // 先播放的是视频一，播放完成后播放第二个视频
                    if (playOrder == 5 && "player1".equals(tag)) {
                        previousDuration = toInt(videoList.get(0).getDuration());
                        Logger.debug("VVideoTextureFragment", "preVideoDuration=" + previousDuration);
                        currentVideoView = videoView2;
                        player1Container.setVisibility(View.INVISIBLE);
                        player2Container.setVisibility(View.VISIBLE);
                        resumeCurrentPlayer();
                        startProgressUpdates();
                    }
                }
            }
        }

        /**
         * Acts only after a drag. In simultaneous order, when player 1 is the follower it simply
         * resumes if the preview is playing. Otherwise the bar is read again from the new position
         * and the current player and the loop restart.
         */
        @Override
        public void onSeekComplete(MediaPlayer mediaPlayer, String tag) {
            Logger.debug("VVideoTextureFragment", "onSeekComplete, isDragSeekbar=" + player1Dragging
                    + ", tag=" + tag + ", isPlaying=" + isPlaying);
            if (player1Dragging) {
                player1Dragging = false;
                if (playOrder == 4
                        && "player2".equals(currentVideoView.getTag()) && "player1".equals(tag)) {
                    Logger.debug("VVideoTextureFragment", "player1, isPlaying=" + isPlaying);
                    if (isPlaying) resumePlayer1();
                    return;
                }
                stopProgressUpdates();
                updateProgress();
                if (isPlaying) {
                    resumeCurrentPlayer();
                    startProgressUpdates();
                }
            }
        }

        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            return false;
        }
    }

    /**
     * Reacts to player 2's lifecycle: it ends a sequential run, holds the shorter clip in
     * simultaneous order and resumes after drag seeks.
     */
    private class Player2MediaCallback implements TextureVideoView.MediaPlayerCallback {

        @Override
        public void onPrepared(TextureVideoView view, MediaPlayer mediaPlayer) {

        }

        /**
         * In simultaneous order player 2 is rewound and shown. In sequential order its container
         * is hidden until player 1 completes and the callback above shows it.
         */
        @Override
        public void onStart(TextureVideoView view, MediaPlayer mediaPlayer, String tag) {
            if (videoView2 == null) return;

            if ("player2".equals(currentVideoView.getTag())) {
                progressEnabled = true;
            }
            if (playOrder == 4) {
                videoView2.seekTo(0);
                videoView2.setVisibility(View.VISIBLE);
            } else {
                player2Container.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * In simultaneous order with different lengths and player 1 current, player 2 is the
         * shorter clip and is held 50 ms before its end. Otherwise playback is over.
         */
        @Override
        public void onCompletion(MediaPlayer mediaPlayer, String tag) {
            Logger.debug("VVideoTextureFragment", "onCompletion, tag=" + tag);
            player2Completed = true;
            if (playOrder == 4) {
                // 两个视频时长不同且第一个视频更长时，将第二个视频停在最后一帧
                if (!isSameDuration
                        && "player1".equals(currentVideoView.getTag())) {
                    player2Completed = true;
                    videoView2.seekTo(seekTargetBeforeEnd(video2Duration));
                    Logger.debug("VVideoTextureFragment", "player2 completion seek to end");
                } else {
                    isPlaying = false;
                    stopProgressUpdates();
                    // 播放结束，显示播放按钮
                    playButton.setImageResource(R.drawable.mg);
                    Logger.debug("VVideoTextureFragment", "current " + currentVideoView.getTag() + " completion seek to 0");
                }
            } else {
                stopProgressUpdates();
                // 第二个视频播放完成后回到第一个视频
                if (playOrder == 5 && "player2".equals(tag)) {
                    previousDuration = 0;
                    currentVideoView = videoView1;
                    isPlaying = false;
                    playButton.setImageResource(R.drawable.mg);
                }
            }
        }

        /**
         * Mirrors player 1's handler: a follower player 2 resumes only if the preview is playing,
         * and otherwise the current player's position is read and playback resumes.
         */
        @Override
        public void onSeekComplete(MediaPlayer mediaPlayer, String tag) {
            Logger.debug("VVideoTextureFragment", "onSeekComplete, isDragSeekbar=" + player2Dragging
                    + ", tag=" + tag + ", isPlaying=" + isPlaying);
            if (player2Dragging) {
                player2Dragging = false;
                if (playOrder == 4
                        && "player1".equals(currentVideoView.getTag()) && "player2".equals(tag)) {
                    Logger.debug("VVideoTextureFragment", "player2, isPlaying=" + isPlaying
                            + ", player2Completion=" + player2Completed);
                    if (isPlaying) resumePlayer2();
                    return;
                }
                stopProgressUpdates();
                updateProgress();
                if (isPlaying) {
                    resumeCurrentPlayer();
                    startProgressUpdates();
                }
            }
        }

        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            return false;
        }
    }

    /**
     * Both cover callbacks route into showPauseCover with their own cover and view.
     */
    private class Player1PauseCoverCallback implements TextureVideoView.PauseCoverCallback {

        @Override
        public void onPauseCover() {
            showPauseCover(player1Cover, videoView1);
        }
    }

    private class Player2PauseCoverCallback implements TextureVideoView.PauseCoverCallback {

        @Override
        public void onPauseCover() {
            showPauseCover(player2Cover, videoView2);
        }
    }
}
