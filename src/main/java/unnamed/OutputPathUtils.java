package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.torsavia.videotomp3.application.App;

import java.io.File;
import java.util.Collection;
import java.util.Collections;

/**
 * Where outputs go, the one rule the converter, the picker and the output lists share: each task
 * type (the beans' getType, the output pages' type) has its folder "VideoToMP3/&lt;name&gt;" under the
 * public Movies folder for video types and the Music folder for audio types. Folder type 2 (video
 * cut) is the video folder and 3 (audio cut) the audio folder that hold the picker's samples. A
 * new output never replaces a file: "name.ext" becomes "name(1).ext", "name(2).ext", ...
 * com.torsavia.videotomp3.utils.MediaPaths is this class under its other name.
 */
public class OutputPathUtils {

    public static final String ROOT = "VideoToMP3";
    private static final String[] FOLDERS = {"", "VideoToAudio", "VideoCutter", "AudioCutter", "AudioMerger", "",
            "AudioFormat", "VideoFormat", "VideoMerger", "VideoSpeed", "AudioSpeed", "VideoCompress"};

    public static boolean isVideoType(int type) {
        return type == 2 || type == 7 || type == 8 || type == 9 || type == 11;
    }

    /** The output folder chosen in the settings, relative to the public storage root; none by default. */
    public static final String KEY_SAVE_PATH = "savePath";

    /**
     * The folder relative to the public storage root, e.g. "Music/VideoToMP3/AudioCutter", or with
     * an output folder set, e.g. "Download/Out/AudioCutter".
     */
    public static String getFormatLabel(int type) {
        String folder = type > 0 && type < FOLDERS.length ? FOLDERS[type] : "";
        String root = PrefUtils.getString(KEY_SAVE_PATH, null);
        return (root != null ? root : (isVideoType(type) ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_MUSIC)
                + "/" + ROOT) + (folder.isEmpty() ? "" : "/" + folder);
    }

    public static String getBaseDir(int type) {
        return new File(Environment.getExternalStorageDirectory(), getFormatLabel(type)).getPath();
    }

    public static String getVideoDir() {
        return getBaseDir(2);
    }

    public static String getAudioDir() {
        return getBaseDir(3);
    }

    public static boolean ensureFolder(String dir) {
        File file = new File(dir);
        return file.isDirectory() || file.mkdirs();
    }

    /** dir/name.ext, numbered "name(n).ext" while that file exists; ext may carry its dot. */
    public static String buildOutputPath(String dir, String name, String ext) {
        return buildOutputPath(dir, name, ext, Collections.emptySet());
    }

    /** The same, stepping also past the paths in taken (outputs not written yet). */
    public static String buildOutputPath(String dir, String name, String ext, Collection<String> taken) {
        ensureFolder(dir);
        String suffix = TextUtils.isEmpty(ext) ? "" : ext.startsWith(".") ? ext : "." + ext;
        File file = new File(dir, name + suffix);
        for (int i = 1; file.exists() || taken.contains(file.getPath()); i++) file = new File(dir, name + "(" + i + ")" + suffix);
        return file.getPath();
    }

    public static String createUniquePath(byte type, String name, String ext, Collection<String> taken) {
        return buildOutputPath(getBaseDir(type), name, ext, taken);
    }

    /** The folder for work files, in the app's cache. */
    public static String getTempDir() {
        File dir = new File(App.getAppContext().getCacheDir(), "temp");
        dir.mkdirs();
        return dir.getPath();
    }

    public static String getTempFilePath(String name) {
        return new File(getTempDir(), name).getPath();
    }

    public static boolean isValidPath(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static long getFileSize(String path) {
        return TextUtils.isEmpty(path) ? 0 : new File(path).length();
    }

    /** The MediaStore item (image, audio or video) of the file at path, or null. */
    public static Uri getContentUri(Context context, String path, int storageType) {
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.MEDIA_TYPE},
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{path}, null)) {
            if (cursor == null || !cursor.moveToFirst()) return null;
            int mediaType = cursor.getInt(1);
            Uri base = mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    : mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Files.getContentUri("external");
            return ContentUris.withAppendedId(base, cursor.getLong(0));
        } catch (Exception e) {
            return null;
        }
    }
}
