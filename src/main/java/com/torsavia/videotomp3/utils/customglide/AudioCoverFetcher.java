/*
 * Loads a cover bitmap for an audio file for Glide. It tries three sources in turn: the MediaStore
 * album-art URI for the file's row, the picture embedded in the file, and a previously cached
 * thumbnail. queryAlbumId finds the MediaStore row and albumArtUri turns it into a content URI;
 * extractEmbeddedPicture is used only when no row is found. A cover decoded from the media is
 * written back through MediaUtils.saveThumbnail, then qg.a receives it with the smaller requested
 * dimension before the result goes to the callback.
 */
package com.torsavia.videotomp3.utils.customglide;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.torsavia.videotomp3.application.AppContext;
import com.torsavia.videotomp3.utils.DisplayUtils;
import com.torsavia.videotomp3.utils.FileUtils;

import java.io.InputStream;

import unnamed.qg;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

class AudioCoverFetcher implements DataFetcher<Bitmap> {

    /**
     * Only path is read from the model here; width and height are the sizes Glide passes to
     * CoverModelLoader.buildLoadData.
     */
    private final CoverModel model;
    private final int width;
    private final int height;

    public AudioCoverFetcher(CoverModel model, int width, int height) {
        this.model = model;
        this.width = width;
        this.height = height;
    }

    /**
     * Returns null when the lookup yields 0. queryAlbumId also returns 0 on no match or on any
     * error, so 0 serves as not-found.
     */
    private static Uri albumArtUri(Context context, String audioPath) {
        long albumId = queryAlbumId(context, audioPath);
        if (albumId == 0) {
            return null;
        }
        return Uri.parse("content://media/external/audio/media/" + albumId + "/albumart");
    }

    @Override
    public void loadData(Priority priority, DataCallback<? super Bitmap> callback) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // RGB_565 has no alpha and uses two bytes per pixel, half of the default ARGB_8888.
        bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap coverBitmap = null;

        Uri albumArtUri = albumArtUri(AppContext.getApplication(), model.path);
        if (albumArtUri != null) {
            // Try-with-resources closes the stream, and any failure leaves coverBitmap null. When
            // a row exists but its art fails to decode, the embedded picture is not tried and the
            // code falls straight to the cached thumbnail.
            try (InputStream albumArtStream = AppContext.getApplication().getContentResolver().openInputStream(albumArtUri)) {
                coverBitmap = BitmapFactory.decodeStream(albumArtStream, null, bitmapOptions);
            } catch (Exception ignored) {
            }
        } else {
            byte[] picture = extractEmbeddedPicture(model.path);
            if (picture != null) {
                coverBitmap = BitmapFactory.decodeByteArray(picture, 0, picture.length, bitmapOptions);
            }
        }
        if (coverBitmap == null) {
            // Reached only when every decode above failed. This file is decoded with default
            // options, not the RGB_565 options.
            String cachedThumbnailPath = unnamed.MediaUtils.getCachedThumbnailPath(model.path);
            if (!TextUtils.isEmpty(cachedThumbnailPath)) {
                coverBitmap = BitmapFactory.decodeFile(cachedThumbnailPath);
            }
        }else {
            // Only a bitmap decoded from the media itself is saved, so a bitmap read from the
            // cached path is never written back.
            unnamed.MediaUtils.saveThumbnail(coverBitmap, model.path);
        }

        // For a 300x200 request the size passed is 200. If qg.a returns a different object, the
        // source bitmap is recycled; if it returns the same one, it is left alone because it is
        // what goes to the callback.
        Bitmap resizedBitmap = qg.a(coverBitmap, Math.min(width, height));
        if (resizedBitmap != coverBitmap) {
            DisplayUtils.recycleBitmap(coverBitmap);
        }
        // A null or invalid result, including the case where no source produced anything, is
        // reported as a load failure.
        if (DisplayUtils.isValidBitmap(resizedBitmap)) {
            callback.onDataReady(resizedBitmap);
        } else {
            callback.onLoadFailed(new RuntimeException("No audio cover found"));
        }
    }

    /**
     * Nothing to release, because the stream, cursor and retriever are all closed inside loadData.
     */
    @Override
    public void cleanup() {

    }

    /**
     * Empty, so a load already under way runs to its end.
     */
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
     * Looks up the _id of the audio row whose _data equals the path exactly and returns the first
     * match. No row, a null cursor or any exception all give 0L, and the cursor is closed in
     * finally on every path.
     */
    private static long queryAlbumId(Context context, String mediaPath) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=?", new String[]{mediaPath}, null);
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getLong(0);
            }
        } catch (Exception ignored) {
        } finally {
            FileUtils.closeQuietly(cursor);
        }
        return 0L;
    }

    /**
     * Returns the embedded picture bytes, or null when the file has none or when setDataSource or
     * reading throws. The retriever is released in every case, and an exception from release is
     * swallowed so it cannot escape the finally block.
     */
    private static byte[] extractEmbeddedPicture(String mediaPath) {
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(mediaPath);
            return retriever.getEmbeddedPicture();
        } catch (Exception ignored) {
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }
}
