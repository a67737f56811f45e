/*
 * Shows the titles as a plain list dialog and hands the tapped index to the listener, if one is
 * set.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Lists the tab titles; choosing one hands its position to the listener.
 */
public class TabMenuDialog implements DialogInterface.OnClickListener {

    public interface TabMenuListener {
        void onTabChosen(int position);
    }

    private TabMenuListener listener;

    public void setListener(TabMenuListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity, String[] titles) {
        // No dialog is shown for a missing or finishing activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity).setItems(titles, this).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With no listener set, a tap just closes the dialog.
        if (listener != null) {
            listener.onTabChosen(which);
        }
    }
}
