/*
 * Playback time is simulated on a clock: the position is stored while paused and, while playing,
 * grows by the elapsed uptime times the speed, and one completion task on the main looper is
 * rescheduled on each start, seek or speed change.
 */
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for ijkplayer's IjkMediaPlayer (native, not served on Maven Central). Nothing is
 * decoded or drawn: the length comes from ffprobe, the position runs with the clock while
 * playing, and the callbacks come through the main looper as the real player sends them
 * (rotation info and prepared after prepareAsync, then playback if "start-on-prepared" is on;
 * rendering start on the first start; seek complete; completion at the end).
 */
public class IjkMediaPlayer implements IMediaPlayer {

    private final Handler main = new Handler(Looper.getMainLooper());

    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnSeekCompleteListener onSeekComplete;
    private OnInfoListener onInfo;
    private String path;
    private boolean startOnPrepared = true;
    private boolean released;
    private boolean rendered;
    private long duration;
    private long position;
    /** Uptime at which playback last went on from position; -1 while not playing. */
    private long startedAt = -1;
    private float speed = 1f;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            position = duration;
            startedAt = -1;
            if (onCompletion != null) {
                onCompletion.onCompletion(IjkMediaPlayer.this);
            }
        }
    };

    public static void native_setLogLevel(int level) {
    }

    public void setOption(int category, String name, long value) {
        if ("start-on-prepared".equals(name)) {
            startOnPrepared = value != 0;
        }
    }

    public void setDataSource(String path) {
        this.path = path;
    }

    /**
     * The surface is ignored, unlike ijkplayer, which renders video onto it.
     */
    public void setSurface(Surface surface) {
    }

    /**
     * Volume is ignored, unlike ijkplayer, which applies it to the audio output.
     */
    public void setVolume(float leftVolume, float rightVolume) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletion = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekComplete = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfo = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        // no frame is decoded, so no video size is reported
    }

    public void prepareAsync() {
        // ffprobe runs synchronously on the calling thread, whereas ijkplayer returns at once and
        // prepares in the background; a file it cannot read gives a duration of 0 here rather than
        // an error callback.
        duration = probeDuration(path);
        post(new Runnable() {
            @Override
            public void run() {
                if (onInfo != null) {
                    onInfo.onInfo(IjkMediaPlayer.this, MEDIA_INFO_VIDEO_ROTATION_CHANGED, 0);
                }
                if (onPrepared != null) {
                    onPrepared.onPrepared(IjkMediaPlayer.this);
                }
                if (startOnPrepared) {
                    start();
                }
            }
        });
    }

    public void start() {
        if (isPlaying()) {
            return;
        }
        startedAt = SystemClock.uptimeMillis();
        scheduleCompletion();
        if (!rendered) {
            rendered = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (onInfo != null) {
                        onInfo.onInfo(IjkMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                    }
                }
            });
        }
    }

    public void pause() {
        position = getCurrentPosition();
        startedAt = -1;
        main.removeCallbacks(completion);
    }

    public void seekTo(long msec) {
        position = Math.max(0, Math.min(msec, duration));
        if (isPlaying()) {
            startedAt = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (onSeekComplete != null) {
                    onSeekComplete.onSeekComplete(IjkMediaPlayer.this);
                }
            }
        });
    }

    public void setSpeed(float speed) {
        position = getCurrentPosition();
        this.speed = speed;
        if (isPlaying()) {
            startedAt = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
    }

    public boolean isPlaying() {
        return startedAt >= 0;
    }

    public long getCurrentPosition() {
        if (!isPlaying()) {
            return position;
        }
        return Math.min(duration, position + (long) ((SystemClock.uptimeMillis() - startedAt) * speed));
    }

    public void resetListeners() {
        onPrepared = null;
        onCompletion = null;
        onSeekComplete = null;
        onInfo = null;
    }

    public void reset() {
        pause();
        position = 0;
        duration = 0;
        rendered = false;
        path = null;
    }

    public void release() {
        reset();
        released = true;
    }

    private void scheduleCompletion() {
        main.removeCallbacks(completion);
        main.postDelayed(completion, (long) ((duration - position) / speed));
    }

    /** Callbacks queued before release are dropped, as the released native player sends none. */
    private void post(final Runnable callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!released) {
                    callback.run();
                }
            }
        });
    }

    private static long probeDuration(String path) {
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "default=nw=1:nk=1", path).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            p.waitFor();
            return Math.round(Double.parseDouble(out) * 1000);
        } catch (Exception e) {
            return 0;
        }
    }
}
