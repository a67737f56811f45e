/*
 * Loads a cover bitmap for a video file for Glide. When no frame time is given, it first asks
 * MediaStore for the video's stored thumbnail through queryVideoId and loadVideoThumbnail. If that
 * thumbnail is missing or invalid, or a frame time was given, it grabs a frame with
 * IjkThumbnailGrab at that time or at a seek that computeFrameTime picks from the model's
 * position. The first valid bitmap goes to the callback; failure is reported only when both routes
 * fail.
 */
package com.torsavia.videotomp3.utils.customglide;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.torsavia.videotomp3.application.AppContext;
import com.torsavia.videotomp3.utils.FileUtils;
import com.torsavia.videotomp3.utils.DisplayUtils;

import java.util.Locale;

import tv.danmaku.ijk.media.player.ijkgrab.IjkThumbnailGrab;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

class VideoCoverFetcher implements DataFetcher<Bitmap> {

    private final CoverModel model;
    private final int width;
    private final int height;

    public VideoCoverFetcher(CoverModel model, int width, int height) {
        this.model = model;
        this.width = width;
        this.height = height;
    }

    @Override
    public void loadData(Priority priority, DataCallback<? super Bitmap> callback) {
        Bitmap frame = null;
        // A given frame time skips the MediaStore thumbnail, which shows the cover frame only.
        Long videoId = model.frameTime >= 0 ? null : queryVideoId(AppContext.getApplication(), model.path);
        if (videoId != null) {
            // Picks MICRO_KIND only when both requested sides are under 96, so 80x90 gets
            // MICRO_KIND and 120x60 gets MINI_KIND.
            int mediaKind = Math.max(width, height) < 96 ? MediaStore.Video.Thumbnails.MICRO_KIND : MediaStore.Video.Thumbnails.MINI_KIND;
            frame = loadVideoThumbnail(AppContext.getApplication(), videoId, mediaKind);
        }
        if (DisplayUtils.isValidBitmap(frame)) {
            callback.onDataReady(frame);
            return;
        }
        // frameTime is in milliseconds and the grabber takes microseconds, so 1500 becomes
        // 1,500,000; computeFrameTime already returns microseconds. The size passed is the larger
        // requested side.
        frame = grabFrame(model.path, Math.max(width, height), model.frameTime >= 0 ? model.frameTime * 1000
                : computeFrameTime(model.path, model.position));
        if (DisplayUtils.isValidBitmap(frame)) {
            callback.onDataReady(frame);
            return;
        }
        callback.onLoadFailed(new RuntimeException("No video cover found"));
    }

    @Override
    public void cleanup() {

    }

    @Override
    public void cancel() {

    }

    @Override
    public Class<Bitmap> getDataClass() {
        return Bitmap.class;
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }

    /**
     * Returns null for a null path, for a negative setDataSource result, or when anything is
     * thrown; since Throwable is caught, Errors count too. The grabber is released in every case,
     * and a RuntimeException from release is printed, not propagated.
     */
    private Bitmap grabFrame(String videoPath, int size, long timeUs) {
        if (videoPath == null) {
            return null;
        }
        IjkThumbnailGrab grabber = null;
        Bitmap frame = null;
        try {
            grabber = new IjkThumbnailGrab();
            if (grabber.setDataSource(videoPath) >= 0) {
                frame = grabber.getFrameAtTime2(timeUs, size, 1);
            }
        } catch (Throwable ignored) {
        } finally {
            if (grabber != null) {
                try {
                    grabber.release();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        return frame;
    }

    // Seek time in microseconds, chosen from the duration in milliseconds; rmvb and short videos use the first frame.
    private long computeFrameTime(String videoPath, long duration) {
        if (videoPath == null ||
                videoPath.toLowerCase(Locale.ENGLISH).endsWith("rmvb") ||
                duration < 3 * 60 * 1000) {
            return 0;
        }
        // A 5-minute video (300000 ms) seeks to 60 s, a 20-minute one to 300 s, and anything 30
        // minutes or longer to 600 s. The largest value, 600,000,000, still fits in int arithmetic
        // before it widens to long.
        if (duration < 10 * 60 * 1000) {
            return 60 * 1000 * 1000;
        }
        if (duration < 30 * 60 * 1000) {
            return 300 * 1000 * 1000;
        }
        return 600 * 1000 * 1000;
    }

    private static Long queryVideoId(Context context, String mediaPath) {
        Cursor cursor = null;
        try {
            // The path is escaped for LIKE with backslash replaced first, so the backslashes added
            // for % and _ are not doubled again. For example, a_b%.mp4 becomes a\_b\%.mp4 and is
            // matched literally. A null path throws inside the try, which prints the error and
            // returns null.
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data LIKE ? ESCAPE '\\'",
                    new String[]{mediaPath.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_")}, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            // Only the first matching row is used.
            return cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(cursor);
        }
        return null;
    }

    /**
     * Any exception is printed and gives null, which loadData treats like a missing thumbnail.
     */
    private static Bitmap loadVideoThumbnail(Context context, long videoId, int mediaKind) {
        Bitmap thumbnail = null;
        try {
            thumbnail = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), videoId, mediaKind, new BitmapFactory.Options());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return thumbnail;
    }
}
