/*
 * Answers the undo confirmation dialog by showing a snackbar on the activity's cover view whose
 * confirm action restores the matching saved sound.
 */
package com.torsavia.videotomp3;

import android.content.DialogInterface;
import android.net.Uri;

import unnamed.MessageUtils;

class UndoConfirmListener implements DialogInterface.OnClickListener {
    final FinishActivity activity;
    final Uri ringtoneUri;
    final Uri alarmUri;
    final Uri notificationUri;

    UndoConfirmListener(FinishActivity activity, Uri ringtoneUri, Uri alarmUri, Uri notificationUri) {
        this.activity = activity;
        this.ringtoneUri = ringtoneUri;
        this.alarmUri = alarmUri;
        this.notificationUri = notificationUri;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog's which argument becomes the sound kind, so 1 restores the alarm, 2 the
        // notification and any other value the ringtone.
        MessageUtils.showSnackbarWithAction(this.activity.coverView,
                this.activity.getString(R.string.dialog_tips_18),
                this.activity.getString(R.string.dialog_button_confirm),
                new UndoClickListener(this, which));
    }
}
