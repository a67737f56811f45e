/*
 * Loads media files of a numeric type from MediaStore on a background thread and groups them by
 * parent folder for the picker. loadAsync calls queryMediaFiles, which drops rows whose file is
 * missing, empty or lacks usable metadata, then buildGroups, which may add sample files copied
 * from assets when few files were found. The groups come back as an all-files group first, then
 * the group for the output folder of that type, then the other folders sorted by last-modified
 * time. An empty result is delivered through the main handler after 200 ms; a non-empty one is
 * delivered directly on the worker thread.
 */
package com.torsavia.videotomp3.picker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.torsavia.videotomp3.application.App;
import com.torsavia.videotomp3.bean.BaseMediaBean;
import com.torsavia.videotomp3.service.ConvertManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import mp3videoconverter.videotomp3.videotomp3converter.R;

import unnamed.FileUtils;
import unnamed.OutputPathUtils;
import unnamed.MediaUtils;
import unnamed.PermissionUtils;
import unnamed.CompareUtils;
import unnamed.TimeFormatUtil;

public class MediaLoader {

    /**
     * Column order matters: queryMediaFiles reads the path at index 0 and then width, height or
     * duration by position, so reordering these arrays changes what each index means.
     */
    private static final String[] imageProjection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};
    private static final String[] videoProjection = new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.DURATION};
    private static final String[] audioProjection = new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION};

    // Media types 1 and 5 use output folder type 2, all others folder type 3
    private static byte folderType(int type) {
        if (type == 1 || type == 5) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * The asset is copied only when the target file is absent, so repeated loads reuse the earlier
     * copy; if the file still does not exist after the copy attempt, null is returned and the
     * caller skips the sample.
     */
    private static MediaFileInfo copySampleFile(String sampleToastName, String fileName, int type, MetadataInfo metadataInfo) {
        File desFile;
        desFile = new File(OutputPathUtils.getBaseDir(folderType(type)), sampleToastName);
        if (!desFile.exists()) {
            FileUtils.copyAsset(App.getContext().getAssets(), desFile, fileName);
        }
        if (desFile.exists()) {
            MediaFileInfo info = new MediaFileInfo();
            // Uses the same field mapping as queryMediaFiles: setSize gets the byte length and
            // dateModified the time.
            info.setSize(desFile.length());
            info.setPath(desFile.getPath());
            info.dateModified = System.currentTimeMillis();
            info.setType(type);
            info.setMetadata(metadataInfo);
            MediaUtils.scanMediaFile(App.getContext(), desFile.getPath());
            return info;
        }
        return null;
    }

    /**
     * Returns an empty string instead of null so queryMediaFiles can call equals on it directly;
     * rows with empty paths are skipped before that check, so "" never excludes a file.
     */
    private static String currentPlayingPath() {
        BaseMediaBean bean = ConvertManager.getInstance().getCurrentBean();
        if (bean != null && !TextUtils.isEmpty(bean.getOutputPath())) {
            return bean.getOutputPath();
        } else {
            return "";
        }
    }

    private static List<MediaFolder> buildGroups(Context context, ArrayList<MediaFileInfo> data, int type) {
        // Audio types 3 and 4 with fewer than two real files get both three-second sample MP3s
        // appended; for example one real file gives a list of three, and null data gives just the
        // two samples.
        if ((data == null || data.size() < 2) && (type == 3 || type == 4)) {
            OutputPathUtils.ensureFolder(OutputPathUtils.getBaseDir(folderType(type)));
            if (data == null) {
                data = new ArrayList<>(2);
            }
            MediaFileInfo info = copySampleFile("Sample1.mp3", "3s_1.mp3", type, new MetadataInfo(3000L));
            if (info != null) {
                data.add(info);
            }
            info = copySampleFile("Sample2.mp3", "3s_2.mp3", type, new MetadataInfo(3000L));
            if (info != null) {
                data.add(info);
            }
        } else if ((data == null || data.isEmpty()) && (type == 1 || type == 5 || type == 6) && (Build.VERSION.SDK_INT < 34 || PermissionUtils.hasPermission(context, PermissionUtils.MEDIA_PERMISSION))) {
            OutputPathUtils.ensureFolder(OutputPathUtils.getBaseDir(folderType(type)));
            data = new ArrayList<>(1);
            MediaFileInfo info = copySampleFile("Sample.mp4", "5s.mp4", type, new MetadataInfo(640, 320, 5000));
            if (info != null) {
                data.add(info);
            }
        }

        // The all-files group shares the data list itself, so it keeps the query order with any
        // samples at the end.
        MediaFolder allGroup = new MediaFolder();
        allGroup.folderName = App.getContext().getString(R.string.lf);
        allGroup.mediaFiles = data;

        // Data is still null here when the query failed or the type is unknown and no sample
        // branch applied.
        if (null == data) {
            return Collections.emptyList();
        }

        HashMap<String, List<MediaFileInfo>> dirGroupMap = new HashMap<>();
        for (MediaFileInfo fileInfo : data) {
            final String parentPath = FileUtils.getParentDir(fileInfo.getPath());
            List<MediaFileInfo> fileInfos = dirGroupMap.get(parentPath);
            if (fileInfos == null) {
                fileInfos = new ArrayList<>();
                dirGroupMap.put(parentPath, fileInfos);
            }
            fileInfos.add(fileInfo);
        }
        if (dirGroupMap.isEmpty()) {
            return Collections.emptyList();
        }

        // Image type 2 and unknown types give null, so no folder is pulled out ahead of the sorted
        // ones.
        final String convertFolder = folderPathFor(type);
        MediaFolder convertFolderGroup = null;
        List<MediaFolder> folderGroups = new ArrayList<>(dirGroupMap.size() + 1);

        for (HashMap.Entry<String, List<MediaFileInfo>> entry : dirGroupMap.entrySet()) {
            MediaFolder folderGroup = new MediaFolder();
            String path = entry.getKey();
            List<MediaFileInfo> groupData = entry.getValue();
            String folderName = "";
            long lastModified = 0;
            // An empty parent path yields a group with an empty name and lastModified 0.
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                folderName = file.getName();
                lastModified = file.lastModified();
            }
            folderGroup.folderName = folderName;
            folderGroup.mediaFiles = groupData;
            folderGroup.lastModified = lastModified;
            folderGroup.count = null == groupData ? 0 : groupData.size();
            // Only an exact string match with the output folder path moves that group out of the
            // sorted list.
            if (!TextUtils.isEmpty(convertFolder) && TextUtils.equals(convertFolder, path)) {
                convertFolderGroup = folderGroup;
            } else {
                folderGroups.add(folderGroup);
            }
        }
        // The output folder and then the all-files group go in front of the sorted folders
        Collections.sort(folderGroups, new Comparator<MediaFolder>() {
            @Override
            public int compare(MediaFolder o1, MediaFolder o2) {
                if (o1 == null && o2 == null) {
                    return 0;
                }
                if (o1 == null) {
                    return -1;
                }
                if (o2 == null) {
                    return 1;
                }
                // Ties and ordering are left to CompareUtils.compareLongs on each group's folder
                // lastModified value.
                return CompareUtils.compareLongs(o1.lastModified, o2.lastModified);
            }
        });
        if (convertFolderGroup != null) {
            folderGroups.add(0, convertFolderGroup);
        }
        // Inserting at index 0 twice leaves the all-files group first and the output folder group
        // second.
        folderGroups.add(0, allGroup);

        return folderGroups;
    }

    public static void loadAsync(final Context context, final int type, final LoadCallback callback) {
        // The caller's callback is reached only through the WeakListCallback wrapper.
        final LoadCallback weakCallback = new WeakListCallback(callback);

        new Thread() {

            @Override
            public void run() {
                ArrayList<MediaFileInfo> data = queryMediaFiles(context, type);
                final List<MediaFolder> folderGroups = buildGroups(context, data, type);

                // Callers must expect both threads: empty lists arrive on the main handler after
                // 200 ms, non-empty lists arrive on this worker thread.
                if (folderGroups == null || folderGroups.isEmpty()) {
                    App.getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            weakCallback.onLoaded(folderGroups);
                        }
                    }, 200);
                } else {
                    weakCallback.onLoaded(folderGroups);
                }
            }
        }.start();
    }

    /**
     * Returns null for an unknown type or a null cursor; an exception during the query is printed
     * and the rows collected so far are returned. The finally block closes the cursor on every
     * path, including the early return where it is still null.
     */
    private static ArrayList<MediaFileInfo> queryMediaFiles(Context context, int type) {
        Cursor cursor = null;
        ArrayList<MediaFileInfo> data = null;
        String[] projection;
        Uri queryUri;
        String imageOrderBy = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
        String videoOrderBy = MediaStore.Video.Media.DATE_MODIFIED + " DESC";
        String audioOrderBy = MediaStore.Audio.Media.DATE_MODIFIED + " DESC";
        try {
            ContentResolver resolver = context.getContentResolver();
            switch (type) {
                case 2:
                    queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    projection = imageProjection;
                    break;
                case 5:
                case 1:
                case 6:
                    queryUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    projection = videoProjection;
                    break;
                case 4:
                case 3:
                    queryUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    projection = audioProjection;
                    break;
                default:
                    return null;
            }
            try {
                cursor = resolver.query(queryUri, projection, null, null,
                        type == 2 ? imageOrderBy : (type == 1 || type == 5 || type == 6 ? videoOrderBy : audioOrderBy));
                if (cursor != null) {
                    // The capacity is only a hint; skipped rows leave the list shorter than the
                    // cursor count.
                    data = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        if (TextUtils.isEmpty(path)) {
                            continue;
                        }
                        File file = new File(path);
                        // Skips rows whose file no longer exists, is a directory or has zero
                        // bytes.
                        if (!file.exists() || file.isDirectory() || file.length() <= 0) {
                            continue;
                        }
                        long lastModified = file.lastModified();
                        MediaFileInfo fileInfo = new MediaFileInfo();
                        fileInfo.setSize(file.length());
                        fileInfo.setPath(path);
                        // The file's own last-modified time is used, not the MediaStore column.
                        fileInfo.dateModified = lastModified;
                        fileInfo.setType(type);

                        if (type == 2) {
                            int width = cursor.getInt(1);
                            int height = cursor.getInt(2);
                            fileInfo.setMetadata(new MetadataInfo(width, height));
                            // The image projection has no duration column
                            if (width <= 0 || height <= 0) {
                                continue;
                            }
                        } else if (type == 3 || type == 4) {
                            // In the audio projection, index 1 is the duration.
                            fileInfo.setMetadata(new MetadataInfo(cursor.getLong(1)));
                        } else {
                            int width = cursor.getInt(1);
                            int height = cursor.getInt(2);
                            long duration = cursor.getLong(3);
                            if (type == 1 || type == 5 || type == 6) {
                                fileInfo.setMetadata(new MetadataInfo(width, height, duration));
                            } else {
                                fileInfo.setMetadata(new MetadataInfo(width, height));
                            }
                            // A video is kept if it has a positive duration or both positive
                            // dimensions; for example 0x0 with duration 3000 is kept, and 1280x720
                            // with duration 0 is kept.
                            if (duration <= 0 && (width <= 0 || height <= 0)) {
                                continue;
                            }
                        }
                        // Excludes the output path of ConvertManager's current bean;
                        // currentPlayingPath is evaluated once per row.
                        if (currentPlayingPath().equals(fileInfo.getPath())) {
                            continue;
                        }
                        data.add(fileInfo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            FileUtils.closeQuietly(cursor);
        }
        return data;
    }

    public interface LoadCallback {
        void onLoaded(List<MediaFolder> data);
    }

    /**
     * Image type 2 and unknown types map to null, which buildGroups treats as no output folder.
     */
    private static String folderPathFor(int type) {
        switch (type) {
            case 1:
            case 5:
            case 6:
                return OutputPathUtils.getVideoDir();
            case 3:
            case 4:
                return OutputPathUtils.getAudioDir();
            default:
                return null;
        }
    }
}
