/*
 * Shows a plain alert with the purchase-failed message and an OK button; requestCode and sku go
 * unused.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import mp3videoconverter.videotomp3.videotomp3converter.R;

/** Stand-in for the billing library's "purchase failed" dialog. */
public class PurchaseFailedDialog {
    public static void show(Activity activity, int requestCode, String sku, DialogInterface.OnDismissListener onDismiss) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.purchase_failed)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(onDismiss)
                .show();
    }
}
