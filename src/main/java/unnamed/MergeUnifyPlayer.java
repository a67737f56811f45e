package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.IllegalSeekPositionException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.util.EventLogger;
import com.torsavia.videotomp3.bean.MultiSelectVideoInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mp3videoconverter.videotomp3.videotomp3converter.R;

/**
 * Wraps one ExoPlayer playlist so that several files play as one track, with positions given on a
 * single timeline.
 */
public class MergeUnifyPlayer implements Player.Listener, AnalyticsListener {
    public SimpleExoPlayer player;
    private int mediaCount;
    private int playbackState = -1;
    private Context context;
    // 异常文件
    private List<Integer> errorWindows;
    private boolean playing;
    private PlaybackListener listener;
    /**
     * Running end offset of each item, in the player's millisecond units, with every duration
     * rounded to a whole second. For durations 2600 and 4400 this holds [3000, 7000]. Entry i is
     * where item i + 1 starts.
     */
    private ArrayList<Long> windowOffsets = new ArrayList<>();

    public MergeUnifyPlayer(Context context) {
        this.context = context;
        DefaultRenderersFactory factory = new DefaultRenderersFactory(context);
        factory.setEnableDecoderFallback(true);
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        extractorsFactory.setMp3ExtractorFlags(1);
        player = new SimpleExoPlayer.Builder(context, factory, extractorsFactory).build();
        player.addListener(this);
        player.setAudioAttributes(AudioAttributes.DEFAULT, true);
        player.addAnalyticsListener(new EventLogger());
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        Logger.debug("MergeUnifyPlayer", "onPlaybackStateChanged, state=" + playbackState);
        this.playbackState = playbackState;
        // 播放结束
        if (playbackState == 4) {
            playing = false;
            if (listener != null) {
                listener.onPlaybackEnded();
            }
        }
    }

    @Override
    public void onAudioEnabled(AnalyticsListener.EventTime eventTime, DecoderCounters decoderCounters) {

    }

    // 出现异常
    @Override
    public void onPlayerError(PlaybackException error) {
        // The context is cast to Activity here, so it must be one.
        if (context != null && !((Activity) context).isFinishing()) {
            MessageUtils.showToast(context.getString(R.string.aq, context.getString(R.string.app_name)));
        }
        if (player == null) {
            return;
        }
        int windowIndex = player.getCurrentWindowIndex();
        if (null == errorWindows) {
            errorWindows = new ArrayList<>();
        }
        // Each failing window is recorded once, so the size can be compared with mediaCount.
        if (!errorWindows.contains(windowIndex)) {
            errorWindows.add(windowIndex);
        }

        Logger.error("MergeUnifyPlayer", "onPlayerError, windowIndex=" + windowIndex + ",mMediaCount=" + mediaCount);
        // At the last item, rewind paused to the start. Prepare again only if at least one item
        // has not failed, then report the end.
        if (windowIndex >= mediaCount - 1) {
            player.pause();
            player.seekTo(0, 0);
            // 有可播放的视频文件
            if (errorWindows.size() != mediaCount) {
                player.prepare();
            }
            if (listener != null) {
                listener.onPlaybackEnded();
            }
            return;
        }

        // 异常文件，跳到下一个后重新准备
        player.pause();
        player.next();
        player.prepare();
        // 跳过异常音频
        if (listener != null) {
            long progress = 0;
            // The failing item's end offset is where the next item starts. With [3000, 7000] and a
            // failure in window 0, the progress is 3000.
            if (windowOffsets != null && windowIndex < windowOffsets.size() - 1) {
                progress = windowOffsets.get(windowIndex);
            }
            Logger.debug("MergeUnifyPlayer", "onSkipErrorAudio, progress=" + progress);
            listener.onSkipErrorAudio((int) progress);
        }
    }

    // 获取当前播放的下标
    public int getCurrentWindowIndex() {
        return player.getCurrentWindowIndex();
    }

    // 获取进度
    public long getTotalPosition() {
        if (player == null)
            return 0;
        MediaItem mediaItem = player.getCurrentMediaItem();
        // 当前播放流逝进度
        long exoCurrent = player.getCurrentPosition();
        long calcCurrent = 0;
        if (mediaItem != null) {
            // 当前播放音频下标
            String tag = mediaItem.mediaId;
            try {
                int index = Integer.parseInt(tag);
                if (index <= 0) {
                    calcCurrent = exoCurrent;
                } else if (index < windowOffsets.size()) {
                    calcCurrent = windowOffsets.get(index - 1) + exoCurrent;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Logger.debug("MergeUnifyPlayer", "getCurrentWindowIndex=" + player.getCurrentWindowIndex() + " ,exoCurrent=" + player.getCurrentPosition() + " ,calcCurrent=" + calcCurrent);
        return calcCurrent;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void pause() {
        if (player != null) {
            playing = false;
            player.pause();
        }
    }

    public void play() {
        if (player != null) {
            playing = true;
            player.play();
        }
    }

    public void release() {
        if (player != null) {
            playing = false;
            player.release();
            player = null;
        }
    }

    // 手动跳转进度, 返回跳转后的index
    public synchronized int seekTo(int position) {
        Logger.debug("MergeUnifyPlayer", "seekTo position=" + position);
        if (player != null && windowOffsets != null && windowOffsets.size() > 0) {
            int index = 0;
            int seekPosition = 0;
            if (position != 0) {
                // A position equal to the total is sent to the last item unchanged.
                if (position == windowOffsets.get(windowOffsets.size() - 1)) {
                    index = windowOffsets.size() - 1;
                    seekPosition = position;
                } else {
                    for (int i = 0; i < windowOffsets.size(); i++) {
                        if (position < windowOffsets.get(i)) {
                            index = i;
                            if (i != 0) {
                                seekPosition = (int) (position - windowOffsets.get(i - 1));
                            } else {
                                seekPosition = position;
                            }
                            break;
                        }
                    }
                }
            }
            Logger.debug("MergeUnifyPlayer", "seekTo index=" + index + ", position=" + seekPosition);
            try {
                player.seekTo(index, seekPosition);
            } catch (IllegalSeekPositionException e) {
                e.printStackTrace();
            }
            return index;
        }
        return 0;
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public void setMediaList(ArrayList<MultiSelectVideoInfo> videos) {
        if (null == videos || videos.size() <= 0 || player == null) {
            return;
        }
        // Failures are per window index, so they are cleared when a new list replaces the old one.
        if (errorWindows != null && errorWindows.size() > 0) {
            errorWindows.clear();
        }
        playbackState = -1;
        windowOffsets.clear();
        mediaCount = videos.size();
        // Stop before swapping items so the old list is not still playing during the change.
        player.stop();
        List<MediaItem> mediaItems = new ArrayList<>();
        long offsets = 0;
        for (int i = 0; i < videos.size(); i++) {
            MultiSelectVideoInfo item = videos.get(i);
            MediaItem.Builder builder = new MediaItem.Builder()
                    .setUri(Uri.fromFile(new File(item.getFilePath())))
                    .setMediaId("" + i);
            // Clip only when an end is set and it lies after the start. Otherwise the whole file
            // plays.
            if (item.getEndPos() > 0 && item.getEndPos() > item.getStartPos()) {
                builder.setClipStartPositionMs(item.getStartPos());
                builder.setClipEndPositionMs(item.getEndPos());
            }
            mediaItems.add(builder.build());
            offsets += Math.round(item.getClipDuration() / 1000f) * 1000L;
            windowOffsets.add(offsets);
        }
        player.setMediaItems(mediaItems);
        player.prepare();
    }

    @Override
    public void onAudioCodecError(AnalyticsListener.EventTime eventTime, Exception audioCodecError) {

    }

    @Override
    public void onTracksChanged(Tracks tracks) {
        if (player == null) {
            return;
        }
        // A new item's tracks reset the stored state, and the listener receives the new window
        // index.
        playbackState = -1;
        int index = player.getCurrentWindowIndex();
        Logger.debug("MergeUnifyPlayer", "onTracksChanged, index=" + index);

        if (listener != null) {
            listener.onMediaChanged(index);
        }
    }

    @Override
    public void onAudioUnderrun(AnalyticsListener.EventTime eventTime, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {

    }

    @Override
    public void onLoadError(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {

    }

    public interface PlaybackListener {
        // 进行下一个音频片段
        void onMediaChanged(int nextWindowIndex);
        // 结束播放
        void onPlaybackEnded();
        // 某一个音频片段不可用时，利用此接口跳转到合适的进度
        void onSkipErrorAudio(int progress);
    }
}
