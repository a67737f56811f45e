package unnamed;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import mp3videoconverter.videotomp3.videotomp3converter.R;

/**
 * Tells the user that a file picked outside the list is not an audio (or video) file the app reads.
 */
public class UnsupportedFormatDialog {

    public static void show(Activity activity, boolean audio) {
        new AlertDialog.Builder(activity)
                .setMessage(audio ? R.string.picker_unsupported_audio : R.string.picker_unsupported_video)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
