package unnamed;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import mp3videoconverter.videotomp3.videotomp3converter.R;

/**
 * Tells that the picked file has no audio track to extract; OK hands over to onClose.
 */
public class ErrorDialog {

    public static void show(Activity activity, final View.OnClickListener onClose) {
        new AlertDialog.Builder(activity).setCancelable(false).setMessage(R.string.convert_no_audio)
                .setPositiveButton(R.string.jw, (dialog, which) -> onClose.onClick(null)).show();
    }
}
