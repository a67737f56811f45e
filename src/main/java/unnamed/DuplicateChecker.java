package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.torsavia.videotomp3.bean.MultiSelectVideoInfo;

import java.util.Collections;
import java.util.List;

import mp3videoconverter.videotomp3.videotomp3converter.R;

/**
 * Lists the files that can't be used for a job; the caller goes on once the user confirms.
 */
public class DuplicateChecker {

    public interface Callback {
        void onConfirm();
    }

    public static void show(Activity activity, List<String> titles, final Callback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.picker_unusable_files)
                .setMessage(TextUtils.join("\n", titles))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (callback != null) {
                        callback.onConfirm();
                    }
                })
                .show();
    }

    /**
     * A clip can't be merged when it has no duration or its video stream is a picture, the same rule
     * as the picker's merge check. Such a clip is shown to the user and true is returned.
     */
    public static boolean isDuplicate(Activity activity, MultiSelectVideoInfo info) {
        if (info.getDuration() > 0L && !MediaUtils.isCodecSupported(false, info.getFileName())) {
            return false;
        }
        show(activity, Collections.singletonList(info.getTitle()), null);
        return true;
    }
}
