package unnamed;

import android.text.TextUtils;

import com.torsavia.videotomp3.bean.BaseMediaBean;
import com.torsavia.videotomp3.service.ConvertQueue;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The rows of the output pages: the queue's tasks of a type, and the files saved in that type's
 * output folder (OutputPathUtils), read with the converter's media probe.
 */
public class OutputUtils {

    public interface LoadCallback {
        void onLoaded(List<OutputItem> items, byte type);
    }

    /** The running task first, then the queue in the order it was filled. */
    public static final Comparator<OutputItem> PRIMARY_ORDER = new Comparator<OutputItem>() {
        @Override
        public int compare(OutputItem a, OutputItem b) {
            if (a.isRunning() != b.isRunning()) {
                return a.isRunning() ? -1 : 1;
            }
            return Long.compare(a.getId(), b.getId());
        }
    };

    /** The newest file first. */
    public static final Comparator<OutputItem> SECONDARY_ORDER = new Comparator<OutputItem>() {
        @Override
        public int compare(OutputItem a, OutputItem b) {
            return Long.compare(b.getDate(), a.getDate());
        }
    };

    /** One worker, so loads finish in the order they were asked for (the all page last). */
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();

    /** Rows for the running and queued tasks of a type, in a list with room for capacity more. */
    public static List<OutputItem> taskItems(int capacity, byte type) {
        ConvertQueue queue = ConvertQueue.getInstance();
        List<OutputItem> items = new ArrayList<>(capacity + queue.getPendingCount() + 1);
        BaseMediaBean current = queue.getCurrentTask();
        if (current != null && current.getType() == type) {
            items.add(taskItem(current, OutputItem.RUNNING));
        }
        for (BaseMediaBean bean : queue.getQueue()) {
            if (bean.getType() == type) {
                items.add(taskItem(bean, OutputItem.QUEUED));
            }
        }
        return items;
    }

    public static List<OutputItem> pendingItems(int capacity, byte type) {
        return taskItems(capacity, type);
    }

    private static OutputItem taskItem(BaseMediaBean bean, int state) {
        OutputItem item = new OutputItem();
        item.setId(bean.getId());
        item.setState(state);
        item.setPath(bean.getOutputPath());
        item.setName(new File(bean.getOutputPath()).getName());
        return item;
    }

    /**
     * Lists the saved files of a type on a worker thread, newest first, and hands them to the
     * callback there. Files still being written by a task are left out; files whose path is in
     * newPaths are marked new; a file already in loaded and unchanged keeps its probed details.
     * The all page (type 5) is built from the other pages, so it gets an empty list, after them.
     */
    public static void loadItems(final LoadCallback callback, List<OutputItem> loaded, long taskId, final byte type,
                                 final boolean isVideo, Set<String> newPaths) {
        final Set<String> taskPaths = new HashSet<>();
        for (OutputItem item : taskItems(0, type)) {
            taskPaths.add(item.getPath());
        }
        final Map<String, OutputItem> known = new HashMap<>();
        if (loaded != null) {
            for (OutputItem item : loaded) {
                if (!item.isTask()) {
                    known.put(item.getPath(), item);
                }
            }
        }
        final Set<String> fresh = newPaths == null ? new HashSet<String>() : new HashSet<>(newPaths);
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                List<OutputItem> items = new ArrayList<>();
                File[] files = type == 5 ? null : new File(OutputPathUtils.getBaseDir(type)).listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (!file.isFile() || file.getName().startsWith(".") || taskPaths.contains(file.getPath())) {
                            continue;
                        }
                        OutputItem item = known.get(file.getPath());
                        if (item == null || item.getSize() != file.length() || item.getDate() != file.lastModified()) {
                            item = readFile(file, isVideo);
                        }
                        item.setNew(fresh.contains(file.getPath()));
                        items.add(item);
                    }
                }
                Collections.sort(items, SECONDARY_ORDER);
                callback.onLoaded(items, type);
            }
        });
    }

    private static OutputItem readFile(File file, boolean isVideo) {
        OutputItem item = new OutputItem();
        item.setPath(file.getPath());
        item.setName(file.getName());
        item.setSize(file.length());
        item.setDate(file.lastModified());
        Map<String, String> info = MediaConverter.parseInfoMap(MediaConverter.queryMediaInfo(file.getPath(), !isVideo));
        if (info != null) {
            item.setDuration(MediaUtils2.parseLong(info.get("1UgQUfkN"), 0));
            item.setAudioCodec(text(info, "wszr2sAQ"));
            item.setVideoCodec(text(info, "DwOxyfPa"));
            item.setWidth(MediaUtils2.parseInt(info.get("IuHg0EbB"), 0));
            item.setHeight(MediaUtils2.parseInt(info.get("WX6V1ecJ"), 0));
            item.setSampleRate(MediaUtils2.parseInt(info.get("BPvnLrNG"), 0));
            item.setChannels(MediaUtils2.parseInt(info.get("taUcSkao"), 0));
            item.setTitle(text(info, "JwX2n3bF"));
            item.setArtist(text(info, "aGR1Bsgw"));
            item.setAlbum(text(info, "xyQ0hlM0"));
            item.setGenre(text(info, "n8jOmT4r"));
            item.setYear(text(info, "bh4OmT5C"));
            String bitrate = MediaUtils.extractLink(info);
            if (!isVideo && !TextUtils.isEmpty(bitrate)) {
                item.setBitrate(MediaUtils.formatBitrate(bitrate));
            }
        }
        item.setSummary(TimeFormatUtil.formatDuration(item.getDuration()) + " | " + MediaUtils2.formatSize(item.getSize()));
        return item;
    }

    /** The probe writes "" for what the file lacks; the info dialog shows null as "unknown". */
    private static String text(Map<String, String> info, String key) {
        String value = info.get(key);
        return TextUtils.isEmpty(value) ? null : value;
    }
}
