package com.torsavia.videotomp3.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import mp3videoconverter.videotomp3.videotomp3converter.R;
import unnamed.DensityUtil;
import unnamed.PermissionUtils;

/**
 * The app's small dialogs: reporting a file the app can't read, and the way to the permission
 * settings.
 */
public class DialogUtils {

    /** What a screen tells about the file it failed on. */
    public interface DialogCallback {
        String getDebugInfo();
    }

    /**
     * Asks to send the file's details to the developers by mail; declining calls onCancel.
     * Unless cancelable, only the buttons close it.
     */
    public static void showConfirmDialog(Activity activity, boolean cancelable, final DialogCallback info, final DialogInterface.OnCancelListener onCancel) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.utils_report_message)
                .setCancelable(cancelable)
                .setOnCancelListener(onCancel)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (onCancel != null) onCancel.onCancel(dialog);
                })
                .setPositiveButton(R.string.file_error_report, (dialog, which) -> DensityUtil.startActivitySafely(activity,
                        new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:contact@mail.example"))
                                .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.utils_report_subject))
                                .putExtra(Intent.EXTRA_TEXT, String.valueOf(info.getDebugInfo()))))
                .show();
    }

    public static void showPermissionDialog(Activity activity, boolean stay) {
        PermissionUtils.showGoSettingsDialog(activity, null, stay);
    }
}
