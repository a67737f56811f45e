/*
 * Restores a previously saved ringtone, alarm or notification sound from the undo action of a
 * snackbar, turning the saved URI for the chosen kind into a file path and setting it in the
 * background, or showing a toast when no usable path results.
 */
package com.torsavia.videotomp3;

import android.net.Uri;
import android.view.View;

import com.torsavia.videotomp3.utils.MediaPaths;
import com.torsavia.videotomp3.utils.MediaUtils2;
import unnamed.MessageUtils;

import unnamed.Analytics2;
import unnamed.UriUtils;

class UndoClickListener implements View.OnClickListener {
    final UndoConfirmListener confirmListener;
    /**
     * 1 selects the alarm URI, 2 the notification URI, anything else the ringtone URI.
     */
    final int type;

    UndoClickListener(UndoConfirmListener confirmListener, int type) {
        this.confirmListener = confirmListener;
        this.type = type;
    }

    @Override
    public void onClick(View view) {
        Analytics2.logEvent("ResultPage", "Undo");
        final int whichRingtoneType = this.type;
        Uri ringtoneUri = this.confirmListener.ringtoneUri;
        if (whichRingtoneType != 1) {
            if (whichRingtoneType == 2) {
                ringtoneUri = this.confirmListener.notificationUri;
            }
        } else {
            ringtoneUri = this.confirmListener.alarmUri;
        }
        String oldPath = "";
        try {
            // A failed lookup is only printed, so the path check below still runs on the initial
            // value.
            try {
                oldPath = UriUtils.getPath(this.confirmListener.activity, ringtoneUri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (MediaPaths.isValidPath(oldPath)) {
                MediaUtils2.setRingtoneInBackground(this.confirmListener.activity, oldPath, whichRingtoneType);
            } else {
                MessageUtils.showToast(R.string.msg_old_ringtone_not_found);
            }
        }
    }
}
