/*
 * Shows a one-field dialog prefilled with the current cut time and passes back whatever text the
 * user confirms, together with the type it was opened for.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import mp3videoconverter.videotomp3.videotomp3converter.R;

/**
 * Asks for the exact start (type 101) or end (type 102) of a cut as text, "mm:ss.t"; the listener
 * checks what was entered.
 */
public class FineTuneDialog {

    public interface Listener {
        void onTimeEntered(String time, int type);
    }

    public void showDialog(Activity activity, long duration, int currentMs, final int type, final Listener listener) {
        final EditText input = new EditText(activity);
        input.setSingleLine();
        // The field starts at currentMs in the same format as the range message; the cursor goes
        // to its end so the user can correct the last digits.
        input.setText(TimeFormatUtil.formatTime(currentMs, true));
        input.setSelection(input.length());
        // Any type other than 101 gets the end title; the negative button has no listener, so
        // cancelling only closes the dialog and reports nothing.
        new AlertDialog.Builder(activity)
                .setTitle(type == 101 ? R.string.fine_tune_start : R.string.fine_tune_end)
                .setMessage(activity.getString(R.string.fine_tune_range, TimeFormatUtil.formatTime(duration, true)))
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The raw text goes out unparsed, so an empty or malformed entry still
                        // reaches the listener.
                        listener.onTimeEntered(input.getText().toString(), type);
                    }
                })
                .setNegativeButton(R.string.b7, null)
                .show();
    }
}
