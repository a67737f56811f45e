package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.torsavia.videotomp3.bean.MultiSelectVideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Prepares the merge list: files that no longer exist are taken out. The callback gets the list
 * that is left and the removed items, or null as the second argument when nothing changed. It
 * is called after the opening activity has set up its views.
 */
public class ListEditor {

    public interface Callback {
        void onResult(ArrayList<MultiSelectVideoInfo> list, List<MultiSelectVideoInfo> removed);
    }

    public static void open(final Activity activity, ArrayList<MultiSelectVideoInfo> list, final Callback callback) {
        final ArrayList<MultiSelectVideoInfo> kept = new ArrayList<>();
        final List<MultiSelectVideoInfo> removed = new ArrayList<>();
        if (list != null) {
            for (MultiSelectVideoInfo info : list) {
                (info.getFilePath() != null && new File(info.getFilePath()).exists() ? kept : removed).add(info);
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!activity.isFinishing()) {
                callback.onResult(kept, removed.isEmpty() && list != null ? null : removed);
            }
        });
    }
}
