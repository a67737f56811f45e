package com.torsavia.videotomp3.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;

/**
 * Keeps the default ringtone, notification and alarm sounds the phone had when the app first ran,
 * before any output of the app was set as one of them.
 */
public class RingtoneBackup {

    private static final RingtoneBackup instance = new RingtoneBackup();
    private static final int[] TYPES = {RingtoneManager.TYPE_RINGTONE,
            RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};

    public static RingtoneBackup getInstance() {
        return instance;
    }

    /**
     * Stores each type's current default Uri under "ringtoneBackup" + type; once stored, later
     * runs keep the first value ("" when the type had no sound).
     */
    public void backupRingtones(Context context) {
        SharedPreferences prefs = AppPrefs.getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        for (int type : TYPES) {
            String key = "ringtoneBackup" + type;
            if (!prefs.contains(key)) {
                Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, type);
                editor.putString(key, uri != null ? uri.toString() : "");
            }
        }
        editor.apply();
    }
}
