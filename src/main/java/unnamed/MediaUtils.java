/*
 * Static helpers for media files: they sort paths into video or audio by extension, cache
 * thumbnails and cover pictures under the app cache directory, and pick encoders, containers and
 * bitrates for a conversion. Setting a ringtone runs showRingtoneDialog, then setRingtoneAsync,
 * then a RingtoneThread that calls setRingtoneViaMediaStore off the main thread. That method
 * updates an existing MediaStore row or inserts one, then makes it the default, and the outcome
 * comes back on the main thread through App.runOnMain. undoRingtone restores a saved URI the same
 * way. The extension sets are filled once in the static initializer.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.AbsListView;

import androidx.appcompat.app.AlertDialog;

import com.torsavia.videotomp3.application.App;
import com.torsavia.videotomp3.bean.CutterBean;
import com.torsavia.videotomp3.bean.MultiSelectVideoInfo;
import com.torsavia.videotomp3.utils.RingtoneBackup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import mp3videoconverter.videotomp3.videotomp3converter.R;

public class MediaUtils {

    /**
     * Lower-case extensions without the dot; isVideoFile lower-cases its input before the lookup,
     * so entries must stay lower-case. "rm" is also in audioExtensions, so a .rm path passes both
     * isVideoFile and isAudioFile.
     */
    private static Set<String> videoExtensions = new HashSet<>();
    private static Set<String> audioExtensions;
    private static Set<String> ringtoneExtensions;
    private static Set<String> muxerExtensions;

    static {
        videoExtensions.add("mp4");
        videoExtensions.add("mov");
        videoExtensions.add("qt");
        videoExtensions.add("rmvb");
        videoExtensions.add("rm");
        videoExtensions.add("asf");
        videoExtensions.add("wmv");
        videoExtensions.add("avi");
        videoExtensions.add("swf");
        videoExtensions.add("flv");
        videoExtensions.add("mkv");
        videoExtensions.add("3gp");
        videoExtensions.add("ts");
        videoExtensions.add("mpg");
        videoExtensions.add("mpeg");
        videoExtensions.add("m4v");
        videoExtensions.add("m2v");
        videoExtensions.add("f4v");
        videoExtensions.add("vob");
        videoExtensions.add("ogv");
        videoExtensions.add("3g2");
        videoExtensions.add("h264");
        videoExtensions.add("webm");
        videoExtensions.add("mts");
        videoExtensions.add("m2ts");
        audioExtensions = new HashSet<>();
        audioExtensions.add("mp3");
        audioExtensions.add("mp2");
        audioExtensions.add("m4a");
        audioExtensions.add("aac");
        audioExtensions.add("wav");
        audioExtensions.add("wma");
        audioExtensions.add("flac");
        audioExtensions.add("ogg");
        audioExtensions.add("ac3");
        audioExtensions.add("opus");
        audioExtensions.add("sd2");
        audioExtensions.add("ape");
        audioExtensions.add("m4r");
        audioExtensions.add("snd");
        audioExtensions.add("rm");
        audioExtensions.add("mid");
        audioExtensions.add("aiff");
        audioExtensions.add("au");
        audioExtensions.add("caf");
        audioExtensions.add("wv");
        audioExtensions.add("dts");
        audioExtensions.add("oga");
        audioExtensions.add("ra");
        audioExtensions.add("spx");
        audioExtensions.add("tta");
        audioExtensions.add("voc");
        audioExtensions.add("vox");
        ringtoneExtensions = new HashSet<>();
        ringtoneExtensions.add("mp3");
        ringtoneExtensions.add("m4a");
        ringtoneExtensions.add("wav");
        ringtoneExtensions.add("wma");
        ringtoneExtensions.add("flac");
        ringtoneExtensions.add("ogg");
        ringtoneExtensions.add("ac3");
        ringtoneExtensions.add("opus");
        muxerExtensions = new HashSet<>();
        muxerExtensions.add("mp4");
        muxerExtensions.add("mkv");
        muxerExtensions.add("3gp");
        muxerExtensions.add("mov");
        muxerExtensions.add("flv");
        muxerExtensions.add("avi");
        muxerExtensions.add("m4v");
    }

    /**
     * The type is upper-cased with the English locale before the lookup, so only upper-case
     * entries of CodecTable.KNOWN_FORMATS can ever match; a null or empty type returns false.
     */
    public static boolean isKnownFormat(String type) {

        if(TextUtils.isEmpty(type)) return false;
        String[] formatList = CodecTable.KNOWN_FORMATS;
        List<String> list = Arrays.asList(formatList);
        return list.contains(type.toUpperCase(Locale.ENGLISH));
    }

    public static boolean isVideoFile(String filePath) {

        if(filePath == null) return false;
        String extension;
        // The extension is everything after the last dot anywhere in the path, e.g. "/sd/Clip.MP4"
        // gives "MP4", then "mp4", which matches; a path with no dot, or one ending in a dot,
        // yields no match.
        int lastDot = filePath.lastIndexOf('.');
        if(lastDot >= 0) {

            extension = filePath.substring(lastDot+1);
        } else {

            return false;
        }

        return videoExtensions.contains(extension.toLowerCase(Locale.ENGLISH));
    }

    public static void saveThumbnail(Bitmap bitmap, String filePath) {

        // A null or zero-width bitmap is skipped rather than written as an empty file.
        if(bitmap == null) return;
        if(bitmap.getWidth() == 0) return;
        try {
            // Thumbnails live in a thumb folder under the app cache directory, the same place
            // getCachedThumbnailPath reads back from.
            File tDir = new File(App.getContext().getCacheDir() + "/thumb");
            if(!tDir.exists())tDir.mkdir();
            FileOutputStream fileOutputStream;
            File tFile = new File(tDir, thumbnailFileName(filePath));
            // An existing thumbnail is never overwritten, so the first bitmap saved for a path
            // stays until that cache file is removed.
            if(tFile.exists()) return;
            fileOutputStream = new FileOutputStream(tFile);
            try {
                // PNG is lossless, so compress ignores the quality value 75; the stream is closed
                // in finally even if compress throws, and any failure is only logged, never
                // thrown.
                bitmap.compress(Bitmap.CompressFormat.PNG, 75, fileOutputStream);
            } finally {
                fileOutputStream.close();
            }
        } catch(Exception e) {

            e.printStackTrace();
            Log.e("BitmapDecoder", "save bitmap fail");
        }
    }

    /**
     * Requests a media-scanner pass for one file by broadcasting ACTION_MEDIA_SCANNER_SCAN_FILE
     * with its file URI; nothing here waits for the scan to finish.
     */
    public static void scanMediaFile(Context context, String filePath) {

        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(filePath));
        mediaScanIntent.setData(uri);
        context.sendBroadcast(mediaScanIntent);
    }

    public static void showRingtoneDialog(final Context context, int style, final String path, final RingtoneCallback callback) {

        // From Android M, writing the default ringtone needs the write-settings grant. Without it
        // the dialog only offers to open the system settings screen for this package and then
        // returns, so the user must start the flow again after granting.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
            new AlertDialog.Builder(context, style).setMessage(R.string.n4).setPositiveButton(R.string.jw, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    try {
                        // The catch keeps a missing settings activity from crashing the click
                        // handler; the failure is only printed.
                        context.startActivity(intent);
                    } catch(ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }).show();
            return;
        }
        // Ringtones are backed up before any choice is made, so this also runs when the dialog is
        // later cancelled.
        RingtoneBackup.getInstance().backupRingtones(context);
        // Position 0 is preselected, and the checked position becomes the type code, so the
        // entries of R.array.a must follow the 0 ringtone, 1 alarm, 2 notification order that
        // toRingtoneType uses.
        new AlertDialog.Builder(context, style).setTitle(R.string.my)
                .setSingleChoiceItems(R.array.a, 0, null).setPositiveButton(R.string.mx,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        AbsListView listView = ((AlertDialog) dialog).getListView();
                        setRingtoneAsync(context, path, listView.getCheckedItemPosition(), callback);
                    }
                }).setNegativeButton(R.string.b7, null).show();
    }

    public static void setRingtoneAsync(Context context, String path, int type, RingtoneCallback callback) {

        // The MediaStore work runs on this new thread, and its outcome reaches the caller on the
        // main thread through RingtoneResultTask.
        RingtoneThread ringtoneThread = new RingtoneThread(type, context, path, callback);
        ringtoneThread.start();
    }

    public static void showDefaultRingtoneDialog(final Context context, final String path, final RingtoneCallback callback) {

        // The same dialog, themed with R.style.g.
        showRingtoneDialog(context, R.style.g, path, callback);
    }

    static boolean setRingtoneViaMediaStore(final Context context, final String path, int type) {

        ContentResolver resolver = context.getContentResolver();
        // Looks up an existing audio row whose DATA column equals the exact path string; if there
        // is no match, the file is inserted instead of updated.
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] cursorCols = new String[] { MediaStore.Audio.Media._ID };
        String whereClause =  MediaStore.MediaColumns.DATA + "=?";
        String[] whereArgs = new String[] { path };
        Cursor cursor = null;
        boolean result = false;
        try {
            cursor = resolver.query(uri, cursorCols, whereClause, whereArgs, null);
            long rowId = -1;
            if(cursor != null) {
                if(cursor.moveToFirst()) rowId = cursor.getLong(0);
                // Closed here because the cursor variable is reused for the second query below,
                // and the finally block only sees the last cursor assigned.
                cursor.close();
            }
            if(rowId == -1) {
                result = insertRingtoneIntoMediaStore(context, path, type);
            } else {
                Uri cUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, rowId);
                try {
                    ContentValues values = new ContentValues(2);
                    // Only the flag for the chosen type is set to "1", and the row's other flags
                    // keep their values; an unknown type leaves values empty.
                    switch(type) {
                    case 0:
                        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, "1");
                        break;
                    case 1:
                        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, "1");
                        break;
                    case 2:
                        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, "1");
                        break;
                    }
                    // If the provider rejects the update as unsupported, the call ends with false;
                    // a SecurityException is swallowed, and the code still goes on to set the
                    // default.
                    if(cUri != null) {
                        resolver.update(cUri, values, null, null);
                    }
                } catch(UnsupportedOperationException ex) {

                    return false;
                } catch(SecurityException ex) {

                }
                // Re-reads the row by its id and needs exactly one match before its URI is made
                // the default.
                cursor = resolver.query(uri, new String[]{MediaStore.Audio.Media._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.TITLE},
                        MediaStore.Audio.Media._ID + "=" + rowId, null, null);
                if(cursor != null && cursor.getCount() == 1) {
                    cursor.moveToFirst();
                    if(cUri != null) {
                        try {
                            // result becomes true only when setActualDefaultRingtoneUri returns
                            // without throwing; every other path leaves it false.
                            RingtoneManager.setActualDefaultRingtoneUri(context,
                                    toRingtoneType(type), cUri);
                            result = true;
                        } catch(Throwable t) {

                            t.printStackTrace();
                            result = false;
                        }
                    }
                }
            }
        } catch(Exception e) {

            // Any other failure is printed and returns false, and finally closes whichever cursor
            // was assigned last.
            e.printStackTrace();
            result = false;
        } finally {

            FileUtils.closeQuietly(cursor);
        }
        return result;
    }

    private static boolean insertRingtoneIntoMediaStore(Context context, String path, int type) {

        File file = new File(path);
        ContentValues values = new ContentValues();
        // DATA and SIZE come from the File; SIZE is 0 when the file does not exist, because
        // File.length returns 0 in that case.
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        MediaMetadataRetriever metadataRetriever = null;
        try {
            // Metadata is best effort: an exception at any step keeps the values put before it,
            // and the insert still goes ahead. For example, a file without a duration makes
            // Long.parseLong throw on null, so only DURATION is missing, and a failed
            // setDataSource leaves just DATA and SIZE.
            metadataRetriever = new MediaMetadataRetriever();
            metadataRetriever.setDataSource(path);
            values.put(MediaStore.MediaColumns.MIME_TYPE, metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE));
            metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String title = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            // Without a title tag, the file name with its extension becomes the title; a missing
            // artist falls back to the app name string.
            if(title == null) {
                title = file.getName();
            }
            values.put(MediaStore.MediaColumns.TITLE, title);
            String artist = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            if(artist == null) {
                artist = context.getString(R.string.app_name);
            }
            values.put(MediaStore.Audio.AudioColumns.ARTIST, artist);
            String durationStr = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            values.put(MediaStore.Audio.AudioColumns.DURATION, Long.parseLong(durationStr));
        } catch(Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if(metadataRetriever != null) {
                    metadataRetriever.release();
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        // For types 0 to 2 exactly one of the three role flags is true; any other type sets none
        // of them, and IS_MUSIC is false in every case.
        switch(type) {
        case 0:
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
            break;
        case 1:
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, false);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
            break;
        case 2:
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, false);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
            break;
        }
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

        Uri uri;
        try {
            // The table is chosen from the path. A null insert result means no row was created, so
            // no default is changed.
            uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            Uri newUri = context.getContentResolver().insert(uri, values);
            if (newUri == null) return false;
            RingtoneManager.setActualDefaultRingtoneUri(context, toRingtoneType(type), newUri);
            return true;
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static int toRingtoneType(int type) {

        // The default label sits before case 0 and falls through, so any code outside 0 to 2, e.g.
        // 7 or -1, maps to TYPE_RINGTONE.
        switch(type) {
        default:
        case 0:
            return RingtoneManager.TYPE_RINGTONE;
        case 1:
            return RingtoneManager.TYPE_ALARM;
        case 2:
            return RingtoneManager.TYPE_NOTIFICATION;
        }
    }

    public static void undoRingtone(final Context context, final Uri uri, final int type) {

        // The settings write runs on its own thread, and only the toast goes back to the main
        // thread.
        new Thread() {

            @Override
            public void run() {

                // The toast id starts as R.string.lw and switches to R.string.ly only when a
                // non-null uri was set without an exception.
                int id = R.string.lw;
                try {
                    if(uri != null) {
                        Logger.debug("sksk", "undoRingtone uri=" + uri.toString());
                        RingtoneManager.setActualDefaultRingtoneUri(context,
                                toRingtoneType(type), uri);
                        id = R.string.ly;
                    }
                } catch(Exception e) {

                    e.printStackTrace();
                }
                final int finalId = id;
                App.getInstance().runOnMain(new Runnable() {

                    @Override
                    public void run() {

                        MessageUtils.showToast(finalId);
                    }
                });
            }
        }.start();
    }

    /**
     * Each of these getters builds a new mutable list per call, so callers may change the result
     * without affecting later calls.
     */
    public static ArrayList<String> getMp4Formats() {

        ArrayList<String> sList = new ArrayList<>();
        sList.add("mp4");
        return sList;
    }

    public static ArrayList<String> getSd2Formats() {

        ArrayList<String> sList = new ArrayList<String>();
        sList.add("sd2");
        return sList;
    }

    public static ArrayList<String> getAc3WmaOpusAviFormats() {

        ArrayList<String> sList = new ArrayList<>();
        sList.add("ac3");
        sList.add("wma");
        sList.add("opus");
        sList.add("avi");
        return sList;
    }

    /**
     * Same entries as getAudioOnlyFormats, plus "3gp".
     */
    public static ArrayList<String> getRingtoneFormats() {

        ArrayList<String> sList = new ArrayList<>();
        sList.add("3gp");
        sList.add("webm");
        sList.add("ogv");
        sList.add("rm");
        sList.add("snd");
        sList.add("sd2");
        sList.add("m4r");
        sList.add("ape");
        sList.add("opus");
        return sList;
    }

    public static ArrayList<String> getHevcCodecs() {

        ArrayList<String> sList = new ArrayList<>();
        sList.add("hevc");
        return sList;
    }

    public static ArrayList<String> getImageCodecs() {

        ArrayList<String> sList = new ArrayList<>();
        sList.add("mjpeg");
        sList.add("png");
        return sList;
    }

    public static ArrayList<String> getAudioOnlyFormats() {

        ArrayList<String> sList = new ArrayList<>();
        sList.add("webm");
        sList.add("ogv");
        sList.add("rm");
        sList.add("snd");
        sList.add("sd2");
        sList.add("m4r");
        sList.add("ape");
        sList.add("opus");
        return sList;
    }

    public static String chooseAudioEncoder(String format, String encoder) {

        // Rules are checked in order. An empty encoder gives null even when a format is set, and
        // an empty format then gives "aac". A format tied to a codec forces that codec: format
        // "m4a" with encoder "mp3" returns "aac", while format "mp3" with "libmp3lame" passes
        // through unchanged. Otherwise only encoder "mp4" is replaced, by "aac".
        if (TextUtils.isEmpty(encoder)) return null;
        if (TextUtils.isEmpty(format)) return "aac";
        if ((format.equalsIgnoreCase("aac") || format.equalsIgnoreCase("m4a")) && !encoder.equalsIgnoreCase("aac")) return "aac";
        if (format.equalsIgnoreCase("mp3") && !encoder.equalsIgnoreCase("libmp3lame") && !encoder.equalsIgnoreCase("mp3")) return "mp3";
        if (format.equalsIgnoreCase("flac") && !encoder.equalsIgnoreCase("flac")) return "flac";
        if (format.equalsIgnoreCase("ogg") && !encoder.equalsIgnoreCase("vorbis")) return "vorbis";
        if (format.equalsIgnoreCase("ac3") && !encoder.equalsIgnoreCase("ac3")) return "ac3";
        if (encoder.equalsIgnoreCase("mp4")) return "aac";
        return encoder;
    }

    public static String chooseVideoEncoder(String format, String encoder) {

        if (TextUtils.isEmpty(format) || TextUtils.isEmpty(encoder)) return "h264";
        // The HEVC check uses List.contains, so it is case-sensitive: "hevc" becomes "h264", but
        // "HEVC" is returned as given. An empty format or encoder also gives "h264".
        if (getHevcCodecs().contains(encoder)) return "h264";
        if (format.equalsIgnoreCase("flac") && !encoder.equalsIgnoreCase("flac")) return "flac";
        return encoder;
    }

    // Scales a bitrate given for a width x height frame to a frameW x frameH frame.
    private static int scaleBitrate(int frameW, int frameH, int bitrate, int width, int height) {
        // Widening to long before multiplying avoids int overflow, since 3000 * 1920 * 1080 is
        // over six billion. Division is integer, so 1000 scaled from 640x640 to 1280x720 gives
        // 2250. Width and height must be nonzero.
        return (int) ((long) bitrate * frameW * frameH / width / height);
    }

    private static String thumbnailFileName(String filePath) {

        // A null or empty path is returned unchanged instead of hashed. saveThumbnail and
        // getCachedThumbnailPath use this name directly, and extractCover appends ".jpg", so its
        // files end in ".png.jpg".
        if (TextUtils.isEmpty(filePath)) return filePath;
        StringBuilder sB = new StringBuilder();
        sB.append(FileUtils.hashMd5(filePath));
        sB.append(".png");
        return sB.toString();
    }

    public static String extractLink(Map<String, String> infoMap) {

        // Returns an empty string, never null, for a null or empty map or an empty result.
        if(infoMap == null || infoMap.size() == 0) {
            return "";
        }
        String link = infoMap.get("wOwYbNVc");
        // The second key's value replaces the first when MediaUtils2.parseInt of the first value,
        // with default 0, is at most 1000 and the second key is present.
        if (MediaUtils2.parseInt(link, 0) <= 1000 && infoMap.containsKey("wOw1nNcL")) {
            link = infoMap.get("wOw1nNcL");
        }
        if (TextUtils.isEmpty(link)) {
            return "";
        }
        return link;
    }

    public static void fetchLinkAsync(final Activity activity, final String url, final PathCallback callback) {

        // Nothing starts for a null activity or an empty url, and the callback is not called then,
        // nor when the parsed map is null.
        if (activity == null || TextUtils.isEmpty(url)) return;
        new Thread() {
            @Override
            public void run() {
                Map<String, String> map = MediaConverter.parseInfoMap(MediaConverter.queryMediaInfo(url, true));
                if (map == null) return;
                String link = map.get("wOwYbNVc");
                // isFinishing is checked before posting and again on the main thread, because the
                // activity can finish between the two; the link passed on is null when the key is
                // absent.
                if (!activity.isFinishing()) {
                    App.getInstance().runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (activity.isFinishing()) return;
                            if (callback != null) callback.onPathReady(link);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Mirrors the location saveThumbnail writes to; null means the path is empty or no thumbnail
     * has been cached for it yet.
     */
    public static String getCachedThumbnailPath(String filePath) {

        if (TextUtils.isEmpty(filePath)) return null;
        File tFile = new File(App.getContext().getCacheDir() + "/thumb", thumbnailFileName(filePath));
        if (!tFile.exists()) return null;
        return tFile.toString();
    }

    public static String chooseOutputContainer(String container, String vCodec, String aCodec, boolean hasVideo, boolean hasAudio) {
        
        // With both streams, mp4 is kept only for an mp4 container whose audio is aac or ac3, or
        // for a video codec starting with "mpeg", such as "mpeg4"; everything else goes to mkv.
        // Audio only with aac or ac3 gives mp4, video only always gives mkv, and no stream at all
        // gives mp4.
        if (hasVideo && hasAudio) {
            if (container != null && container.equalsIgnoreCase("mp4") && ("aac".equalsIgnoreCase(aCodec) || "ac3".equalsIgnoreCase(aCodec))) return "mp4";
            if (vCodec != null && vCodec.toLowerCase(Locale.ENGLISH).startsWith("mpeg")) return "mp4";
            return "mkv";
        } else if (hasVideo || hasAudio) {
            if (!hasVideo && ("aac".equalsIgnoreCase(aCodec) || "ac3".equalsIgnoreCase(aCodec))) {
                return "mp4";
            }
            return "mkv";
        } else {
            return "mp4";
        }
    }

    /**
     * The parameter is used as the data source path. The result is the duration in milliseconds,
     * or 0 for null input, missing metadata or any failure.
     */
    public static long getMediaDuration(String encoder) {

        long duration = 0;
        if (encoder == null) return duration;
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            metadataRetriever.setDataSource(encoder);
            String durationStr = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (TextUtils.isEmpty(durationStr)) return 0;
            duration = Long.parseLong(durationStr);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                metadataRetriever.release();
            } catch (Exception ignored) {
            }
        }
        return duration;
    }

    public static String formatBitrate(String bitrate) {
        if (bitrate != null) {
            try {
                // Integer division truncates, so "128000" gives "128kb/s" and "1500" gives
                // "1kb/s"; a non-numeric value is kept and suffixed, so "n/a" gives "n/ab/s".
                int i = Integer.parseInt(bitrate) / 1000;
                return i + "kb/s";
            } catch (NumberFormatException ex) {
                return bitrate + "b/s";
            }
        }
        return null;
    }

    public static int clampBitrate(int frameW, int frameH, int bitrate, int width, int height) {

        // The scaled value is clamped between 500 and 3000, both measured for a 640x640 frame and
        // scaled to the output frame; for 1280x720 the bounds are 1125 and 6750. A 640x640 source
        // at 4000 becomes 3000. Non-positive input falls back to 1000 per 640x640, which is 2250
        // for 1280x720.
        if (bitrate > 0 && width > 0 && height > 0) {
            int i = scaleBitrate(frameW, frameH, bitrate, width, height);
            int i2 = scaleBitrate(frameW, frameH, 500, 640, 640);
            if (i < i2) {
                return i2;
            }
            int i3 = scaleBitrate(frameW, frameH, 3000, 640, 640);
            if (i > i3) {
                return i3;
            }
            return i;
        }
        return scaleBitrate(frameW, frameH, 1000, 640, 640);
    }

    /**
     * Writes the picture embedded in a media file to the cache and returns its path, or null when
     * the file has none.
     */
    public static String extractCover(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            byte[] picture = retriever.getEmbeddedPicture();
            if (picture == null) return null;
            File dir = new File(App.getContext().getCacheDir(), "cover");
            // The result of mkdirs is not checked; a failure shows up as an exception from the
            // stream and yields null. Unlike saveThumbnail, this overwrites an existing cover
            // file.
            dir.mkdirs();
            File file = new File(dir, thumbnailFileName(path) + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(picture);
            }
            return file.getPath();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static int getCutterBitrate(CutterBean cutterBean) {
        // The output size is the target frame, while the bean's own width, height and bitrate
        // describe the source, matching clampBitrate's parameters.
        return clampBitrate(cutterBean.getOutputWidth(), cutterBean.getOutputHeight(), cutterBean.getBitrate(), cutterBean.getWidth(), cutterBean.getHeight());
    }

    public static boolean isAudioFile(String path) {

        // Uses the same last-dot extension rule as isVideoFile, checked against the audio set.
        if (path == null) return false;
        String extension;
        int lastDot = path.lastIndexOf('.');
        if (lastDot >= 0) {
            extension = path.substring(lastDot + 1);
        } else {
            return false;
        }

        return audioExtensions.contains(extension.toLowerCase(Locale.ENGLISH));
    }

    public static boolean isCodecSupported(boolean isVideo, String codec) {
        // An empty codec counts as supported. The lookup is exact and case-sensitive: video codecs
        // are checked against getMp4Formats, which holds only "mp4", and others against
        // getImageCodecs.
        if (TextUtils.isEmpty(codec)) return true;
        List<String> list;
        if (isVideo) {
            list = getMp4Formats();
        } else {
            list = getImageCodecs();
        }
        return list.contains(codec);
    }

    public static boolean isCodecSupportedFor(boolean isVideo, String format, String codec) {
        List<String> list;
        // Video checks the format and other streams check the codec; an empty value in the checked
        // argument returns true without a lookup.
        if (isVideo && TextUtils.isEmpty(format)) return true;
        if (!isVideo && TextUtils.isEmpty(codec)) return true;
        if (isVideo) {
            list = getMp4Formats();
        } else {
            list = getImageCodecs();
        }
        return list.contains(isVideo ? format : codec);
    }

    public static boolean containsKeyword(String name) {

        // Exact, case-sensitive match; a null name never matches, because String.equals(null) is
        // false.
        for (String keyword : CodecTable.KEYWORDS) {
            if (keyword.equals(name)) return true;
        }
        return false;
    }

    public static boolean isLosslessFormat(String format) {
        // format must not be null; case is ignored, so "FLAC" and "Wav" both count.
        return format.equalsIgnoreCase("flac") || format.equalsIgnoreCase("wav");
    }

    public static boolean canCopyStream(MultiSelectVideoInfo info, boolean isVideo) {

        // An extension found in getSd2Formats, compared case-sensitively, returns true before any
        // codec check; otherwise the info's album name is passed as the format and its file name
        // as the codec.
        String suffix = FileUtils.getExtension(info.getFilePath());
        if (!TextUtils.isEmpty(suffix) && getSd2Formats().contains(suffix)) return true;
        return isCodecSupportedFor(isVideo, info.getAlbumName(), info.getFileName());
    }

    public interface PathCallback {
        /**
         * Receives the link from fetchLinkAsync on the main thread; it may be null.
         */
        void onPathReady(String path);
    }

    public interface RingtoneCallback {
        /**
         * Called on the main thread by RingtoneResultTask with the type code and the URI that was
         * the default for that type before the change, which undoRingtone can set again.
         */
        void onRingtoneSet(int tone, Uri uri);
    }

}
