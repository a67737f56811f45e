/*
 * Drives a MergeUnifyPlayer that plays several clips as one continuous track, and keeps a
 * SegmentedProgress bar, two time labels and a Listener in step with it. The bar counts whole
 * seconds while the player is addressed in milliseconds, so positions are multiplied or divided by
 * 1000 on the way between them. loadItems builds one colored segment per clip of at least a
 * second. Skipping and item selection place a clip's start at the sum of rounded clip lengths
 * before it plus one millisecond. While playing, a handler message fires every second, copies the
 * player's total position into the bar and reports the current clip index; pausing, a user seek,
 * reset or the end of playback removes it.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torsavia.videotomp3.bean.MultiSelectVideoInfo;
import com.torsavia.videotomp3.convert.widget.SegmentedProgress;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;

import mp3videoconverter.videotomp3.videotomp3converter.R;

public class AudioMergePlayerController implements MergeUnifyPlayer.PlaybackListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Colors handed to bar segments in turn: segment i gets entry i % 4, so a fifth segment reuses
     * the first color.
     */
    static int[] segmentColors = new int[]{R.color.c8, R.color.c_, R.color.ca, R.color.c9};

    private MergeUnifyPlayer player;
    private SegmentedProgress segmentedProgress;
    private TextView currentTimeView, totalTimeView;
    /**
     * Length of the bar in seconds: the sum of each clip's rounded seconds, counting only clips of
     * at least 1000 ms. While it is zero, updateProgress does nothing.
     */
    private long totalDuration;
    private Handler handler;
    /**
     * Set only when a drag starts during playback. onStopTrackingTouch then resumes play only in
     * that case, so a paused player stays paused after a drag.
     */
    private boolean seeking;
    /**
     * The controller's own copy of the clips. loadItems clears and refills it, and a null or empty
     * list leaves the previous contents in place.
     */
    private ArrayList<MultiSelectVideoInfo> videoList = new ArrayList<>();

    private Listener listener;

    // Sums the rounded durations of the items up to and including the given index.
    private int durationBefore(int index) {
        int duration = 0;
        for (int i = 0; i < videoList.size(); i++) {
            // Each clip counts as its length rounded to whole seconds, back in milliseconds: 2400
            // ms adds 2000 and 3600 ms adds 4000, so durationBefore(1) is 6000. An index at or
            // past the end, or a negative one, sums every clip, and clips under 500 ms add zero.
            duration += Math.round(videoList.get(i).getClipDuration() / 1000f) * 1000;
            if (i == index) {
                break;
            }
        }

        return duration;
    }

    private void attachListeners() {
        if (player != null) {
            player.setListener(this);
        }

        if (segmentedProgress != null) {
            segmentedProgress.setOnSeekBarChangeListener(this);
        }
    }

    public void bind(MergeUnifyPlayer player, SegmentedProgress segmentedProgress, TextView currentTimeView, TextView totalTimeView, ArrayList<MultiSelectVideoInfo> videoList) {
        // new Handler() binds to the calling thread's Looper, so bind must run on a thread that
        // has one. The handler survives rebinding; once release clears it, only a later bind
        // creates a new one.
        if (handler == null) {
            handler = new ProgressHandler(this);
        }

        this.player = player;
        this.segmentedProgress = segmentedProgress;
        this.currentTimeView = currentTimeView;
        this.totalTimeView = totalTimeView;
        // loadItems uses player and segmentedProgress without null checks, so both are stored
        // before it runs.
        attachListeners();

        loadItems(videoList);
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void skipForward() {
        if (videoList != null && player != null) {
            int index = player.getCurrentWindowIndex();
            Logger.info("AudioMergePlayerController", "play next, current index=" + index);

            // Nothing happens on the last clip or at an index past it.
            if (index >= videoList.size() - 1) {
                return;
            }

            int seekDuration = durationBefore(index);
            // One millisecond past the summed end of the current clip, which is where the next
            // clip starts. Example: at index 0 with a first clip of 3.2 s, this seeks to 3000 + 1
            // = 3001 ms and sets the bar to round(3.001) = 3.
            seekDuration += 1;

            Logger.info("AudioMergePlayerController", "seek duration=" + seekDuration);
            player.seekTo(seekDuration);

            if (segmentedProgress != null) {
                int seekProgress = Math.round(seekDuration / 1000f);
                Logger.info("AudioMergePlayerController", "seek progress=" + seekProgress);
                segmentedProgress.setProgress(seekProgress);
            }

            if (listener != null) {
                // The next index is reported directly rather than read back from the player after
                // the seek.
                listener.onIndexChanged(index + 1);
            }
        }
    }

    public void release() {
        if (player != null) {
            player.release();
        }

        if (handler != null) {
            // A null token drops every pending message, ending the one-second loop. With handler
            // null, play schedules nothing until bind runs again.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
            if (listener != null) {
                // paused
                listener.onStateChanged(0);
            }
        }

        cancelProgressUpdate();
    }

    public void play() {
        if (player == null) {
            return;
        }

        player.play();
        if (listener != null) {
            // playing
            listener.onStateChanged(1);
        }

        scheduleProgressUpdate();
    }

    public void playItem(int index) {
        // A negative index passes this check and plays from 0, since only a positive index adds
        // earlier clips.
        if (player == null || videoList == null || index > videoList.size() - 1) {
            return;
        }

        int duration = 0;

        if (index > 0) {
            // The clip starts after the rounded length of every clip before it, plus 1 ms: index 2
            // after clips of 2000 and 4000 ms seeks to 6001 ms and sets the bar to 6.
            duration = durationBefore(index - 1);
            duration += 1;
        }

        player.seekTo(duration);
        if (segmentedProgress != null) {
            segmentedProgress.setProgress(Math.round(duration / 1000f));
        }

        // play also reports state 1 and restarts the progress loop.
        play();
    }

    @Override
    public void onMediaChanged(int index) {
        if (listener != null) {
            listener.onIndexChanged(index);
        }
    }

    @Override
    public void onPlaybackEnded() {
        cancelProgressUpdate();
        if (listener != null) {
            listener.onStopped();
            listener.onIndexChanged(0);
        }
    }

    @Override
    public void onSkipErrorAudio(int position) {
        if (segmentedProgress != null) {
            // position is in milliseconds. It is turned into whole seconds and applied, followed
            // by play, only when it lies between 0 and the bar's length.
            int progress = Math.round(position / 1000f);

            if (position >= 0 && progress <= totalDuration) {
                segmentedProgress.setProgress(progress);
                play();
            }
        }
    }

    public void skipBackward() {
        if (videoList != null && player != null) {
            int index = player.getCurrentWindowIndex();
            Logger.info("AudioMergePlayerController", "play previous, current index=" + index);
            int seekDuration = 0;
            // True only from index 2 up. Index 0 or 1 seeks to the very start, and index 3 seeks
            // to the start of clip 2, durationBefore(1) + 1.
            if (index > 0 && index - 1 > 0) {
                seekDuration = durationBefore(index - 2);
                seekDuration += 1;
            }
            Logger.info("AudioMergePlayerController", "seek duration=" + seekDuration);
            player.seekTo(seekDuration);
            if (segmentedProgress != null) {
                int seekProgress = Math.round(seekDuration / 1000f);
                Logger.info("AudioMergePlayerController", "seek progress=" + seekProgress);
                segmentedProgress.setProgress(seekProgress);
            }

            if (listener != null) {
                // Clamped so that index 0 reports 0 rather than -1.
                listener.onIndexChanged(Math.max(index - 1, 0));
            }
        }
    }

    public void reset() {
        if (player == null) {
            return;
        }
        // Unlike pause, no state change is reported to the listener.
        player.pause();
        player.seekTo(0);
        segmentedProgress.setProgress(0);

        cancelProgressUpdate();
    }

    /**
     * No other method is synchronized, so this only orders loadItems calls against each other.
     */
    public synchronized void loadItems(ArrayList<MultiSelectVideoInfo> videoList) {
        if (videoList == null || videoList.size() == 0) {
            return;
        }

        // Playback and the update loop stop before the list changes, so no tick runs against the
        // old clips.
        pausePlayback();
        totalDuration = 0;
        if (this.videoList == null) {
            this.videoList = new ArrayList<>();
        }
        this.videoList.clear();
        this.videoList.addAll(videoList);

        player.setMediaList(videoList);
        ArrayList<SegmentedProgress.Segment> dataList = new ArrayList<>();

        for (int i = 0; i < videoList.size(); i++) {
            SegmentedProgress.Segment segment = new SegmentedProgress.Segment();

            MultiSelectVideoInfo item = videoList.get(i);
            long duration = item.getClipDuration();
            // Rounded to whole seconds: 2600 ms gives 3.
            segment.value = Math.round(duration / 1000f);

            // items shorter than one second are left out of the progress bar
            if (duration >= 1000L) {
                totalDuration = totalDuration + segment.value;
                // Clips under a second get no segment, so segment i matches clip i only while
                // every earlier clip is at least a second long.
                dataList.add(segment);
            } else {
                Logger.debug("AudioMergePlayerController", "Mark be filtered item, name : " + item.getTitle() + ", duration = " + duration);
            }


        }

        if (dataList.size() > 0) {
            for (int i = 0; i < dataList.size(); i++) {
                SegmentedProgress.Segment segment = dataList.get(i);
                if (i < 4) {
                    segment.colorRes = segmentColors[i];
                } else {
                    segment.colorRes = segmentColors[i % 4];
                }
            }
        }

        // The maximum is the rounded total: clips of 2.4 s, 0.8 s and 3.6 s give segments 2 and 4
        // and a maximum of 6.
        segmentedProgress.setMax((int) totalDuration);
        segmentedProgress.setProgress(0);
        segmentedProgress.setData(dataList);
        player.setMediaList(videoList);

        if (totalTimeView != null) {
            totalTimeView.setText(String.format("/%s", TimeFormatUtil.formatDuration(totalDuration * 1000, false)));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Logger.debug("AudioMergePlayerController", "onProgressChanged fromUser=" + fromUser + ", mTotalDuration=" + totalDuration + ", progress=" + progress);

        if (fromUser) {
            if (player != null) {
                int position = (int) (new BigDecimal((float) progress / 100).
                        setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() * totalDuration);

                // Progress is in seconds, so the player seeks to progress * 1000 ms. Its return
                // value is passed on as the clip index. Updates stop here and restart only when
                // onStopTrackingTouch calls play.
                int index = player.seekTo(progress * 1000);
                Logger.debug("AudioMergePlayerController", "position=" + position + ",index=" + index);
                cancelProgressUpdate();
                if (listener != null) {
                    listener.onIndexChanged(index);
                }
            }
        }

        if (currentTimeView != null) {
            // Runs whether or not the change came from the user.
            currentTimeView.setText(TimeFormatUtil.formatDuration(progress * 1000l, false));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (isPlaying()) {
            pause();
            seeking = true;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seeking) {
            play();
            seeking = false;
        }
    }

    private void scheduleProgressUpdate() {
        if (handler != null) {
            // Any pending message is removed first, so calling play repeatedly keeps a single
            // loop.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    private void cancelProgressUpdate() {
        if (handler != null) {
            handler.removeMessages(0);
        }
    }

    private void updateProgress() {
        if (player != null && totalDuration > 0) {
            // Milliseconds are rounded to seconds and clamped to 0..totalDuration: 61499 ms shows
            // 61, and a position past the end shows the bar's maximum.
            long current = Math.round(player.getTotalPosition() / 1000f);
            Logger.debug("AudioMergePlayerController", "current=" + current);
            if (current < 0) {
                current = 0;
            }

            if (current > totalDuration) {
                current = totalDuration;
            }

            if (segmentedProgress != null) {
                segmentedProgress.setProgress((int) current);
            }

            if (listener != null) {
                // The index is reported on every tick, whether or not it changed.
                int index = player.getCurrentWindowIndex();
                listener.onIndexChanged(index);
            }
        }
    }

    /**
     * Like pause, but without notifying the listener; loadItems uses it.
     */
    private void pausePlayback() {
        if (player != null) {
            player.pause();
        }
        cancelProgressUpdate();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private static class ProgressHandler extends Handler {
        /**
         * The weak reference lets the controller be collected while a delayed message is still
         * queued. The loop stops once it is gone.
         */
        private WeakReference<AudioMergePlayerController> controller;

        ProgressHandler(AudioMergePlayerController controller) {
            this.controller = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioMergePlayerController controller = this.controller.get();
            if (controller != null && controller.player != null) {
                controller.updateProgress();
            }
            // Schedules itself again every second while the controller is alive. Removing message
            // 0 or losing the controller ends the loop.
            if (controller != null) {
                sendEmptyMessageDelayed(0, 1000);
            }
        }
    }

    public interface Listener {
        /**
         * 0 after pause, 1 after play.
         */
        void onStateChanged(int state);

        void onIndexChanged(int index);

        /**
         * Called when the player reports the end of playback, followed by onIndexChanged(0).
         */
        void onStopped();
    }

}
