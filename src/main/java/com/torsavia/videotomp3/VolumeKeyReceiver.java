package com.torsavia.videotomp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

import unnamed.MediaPlayerInitEvent;

/**
 * Hears the system volume change (a volume key was pressed) and tells the video player, which
 * then turns its mute off.
 */
public class VolumeKeyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())) {
            EventBus.getDefault().post(new MediaPlayerInitEvent(true));
        }
    }
}
