/*
 * Plays one file path through a MediaPlayer that renders onto this TextureView's surface. It
 * tracks whether the player is prepared, whether play was requested, and a resume position, so the
 * player can be let go and restored later. setVideoPath followed by prepare opens the player.
 * Before preparation, start and seekTo only record what was asked, and the prepared listener
 * applies it. The surface comes from the texture listener and is handed to the player whenever
 * both exist.
 */
package com.torsavia.videotomp3.view.TextureView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * A video view on a TextureView and android.media.MediaPlayer. The callbacks carry the view's tag.
 * suspend() and stopPlayback() let the player go but keep the file and position, and the next
 * start() opens it again; stopPlayback() first keeps the frame on screen for a pause cover.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    public interface MediaPlayerCallback {
        void onPrepared(TextureVideoView view, MediaPlayer mediaPlayer);

        /** The file is open and ready to play. */
        void onStart(TextureVideoView view, MediaPlayer mediaPlayer, String tag);

        void onCompletion(MediaPlayer mediaPlayer, String tag);

        void onSeekComplete(MediaPlayer mediaPlayer, String tag);

        boolean onError(MediaPlayer mediaPlayer, int what, int extra);
    }

    public interface PauseCoverCallback {
        void onPauseCover();
    }

    private MediaPlayerCallback callback;
    private PauseCoverCallback pauseCoverCallback;
    private MediaPlayer player;
    private Surface surface;
    private String path;
    /**
     * This is true only from the prepared callback until a release or an error. Methods that query
     * or drive the player check this flag, not just player != null.
     */
    private boolean prepared;
    /**
     * start sets this flag; pause, stopPlayback and setVideoPath clear it. The prepared listener
     * reads it to decide whether to begin playing.
     */
    private boolean playWhenPrepared;
    /**
     * The position in milliseconds to seek to when the player is next opened or prepared.
     */
    private int resumePosition;
    private float volume = 1f;
    private Bitmap pauseBitmap;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setMediaPlayerCallback(MediaPlayerCallback callback) {
        this.callback = callback;
    }

    public void setPlayerPauseCoverCallback(PauseCoverCallback callback) {
        this.pauseCoverCallback = callback;
    }

    public void setVideoPath(String path) {
        this.path = path;
        // A new path resets the position and the play request, so state from the previous file
        // does not carry over.
        resumePosition = 0;
        playWhenPrepared = false;
    }

    public void prepare() {
        open(false);
    }

    private void open(boolean reopen) {
        // Any earlier player is released first, so the view never holds more than one MediaPlayer.
        releasePlayer();
        if (path == null) {
            return;
        }
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            // The stored volume is applied on prepare, so a setVolume call made before the player
            // existed still takes effect.
            mp.setVolume(volume, volume);
            if (callback != null) callback.onPrepared(this, mp);
            // On a first open, the player seeks only when a position was set, and onStart is
            // reported. On a reopen it always seeks back and onStart is not reported again. For
            // example, stopPlayback at 12,000 ms followed by start() reopens the file, seeks to
            // 12,000 and plays.
            if (!reopen && resumePosition > 0) mp.seekTo(resumePosition);
            if (reopen) {
                mp.seekTo(resumePosition);
            } else if (callback != null) {
                callback.onStart(this, mp, tag());
            }
            if (playWhenPrepared) {
                mp.start();
            }
        });
        player.setOnCompletionListener(mp -> {
            if (callback != null) callback.onCompletion(mp, tag());
        });
        player.setOnSeekCompleteListener(mp -> {
            if (callback != null) callback.onSeekComplete(mp, tag());
        });
        player.setOnErrorListener((mp, what, extra) -> {
            prepared = false;
            if (callback != null) callback.onError(mp, what, extra);
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener.
            return true;
        });
        try {
            player.setDataSource(path);
            // The surface may still be null if the texture is not ready yet;
            // onSurfaceTextureAvailable attaches it later.
            player.setSurface(surface);
            player.prepareAsync();
        } catch (Exception e) {
            // A file the player cannot open is reported like an error during playback.
            MediaPlayer failed = player;
            // The field is cleared before the player is released, so the view no longer refers to
            // it. prepared is already false from releasePlayer.
            player = null;
            failed.release();
            if (callback != null) callback.onError(failed, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private String tag() {
        // The tag is passed on only when it is a String; any other tag becomes null.
        return getTag() instanceof String ? (String) getTag() : null;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (player != null) player.setVolume(volume, volume);
    }

    public void seekTo(int position) {
        resumePosition = position;
        // Before preparation the position is only stored; the prepared listener seeks to it.
        if (prepared) player.seekTo(position);
    }

    public void start() {
        playWhenPrepared = true;
        // There are three cases. If prepared, play starts now. If the player is still preparing,
        // the flag is picked up by the listener. If there is no player, as after suspend or
        // stopPlayback, the file is reopened at the saved position.
        if (prepared) {
            player.start();
        } else if (player == null) {
            open(true);
        }
    }

    public void pause() {
        playWhenPrepared = false;
        if (isPlaying()) player.pause();
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public int getCurrentPosition() {
        // While no player is prepared, this returns the saved position, which is where playback
        // will resume.
        return prepared ? player.getCurrentPosition() : resumePosition;
    }

    /** The frame shown when playback was stopped, or null. */
    public Bitmap getPauseBitmap() {
        return pauseBitmap;
    }

    public void suspend() {
        if (player != null) {
            // The position is read before the release, because getCurrentPosition needs a prepared
            // player.
            resumePosition = getCurrentPosition();
            releasePlayer();
        }
        pauseBitmap = null;
    }

    public void stopPlayback() {
        // The current frame is captured only while the texture is available. The cover callback is
        // told before the player is released.
        pauseBitmap = isAvailable() ? getBitmap() : null;
        if (pauseCoverCallback != null) pauseCoverCallback.onPauseCover();
        if (player != null) {
            resumePosition = getCurrentPosition();
            releasePlayer();
        }
        // Unlike suspend, stopping also clears the play request.
        playWhenPrepared = false;
    }

    public void release() {
        releasePlayer();
        // Forgetting the path means a later start() has nothing to open, because open returns
        // early on a null path.
        path = null;
        pauseBitmap = null;
    }

    private void releasePlayer() {
        // This is cleared first, so later queries fall back to stored values instead of touching
        // the released player.
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        // A player created before the texture was ready gets its surface here.
        if (player != null) player.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player is detached before the surface is released, so it never renders into a
        // released surface. Returning true lets the TextureView release the SurfaceTexture.
        if (player != null) player.setSurface(null);
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
