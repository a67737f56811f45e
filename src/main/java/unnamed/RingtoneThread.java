/*
 * Background worker for one ringtone change. It saves the current default URI for the chosen type,
 * applies the new file through setRingtoneViaMediaStore, then posts a RingtoneResultTask to the
 * main thread with that earlier URI.
 */
package unnamed;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;

import com.torsavia.videotomp3.application.App;

import mp3videoconverter.videotomp3.videotomp3converter.R;

class RingtoneThread extends Thread {

    final int ringtoneType;
    final Context context;
    final String path;
    final MediaUtils.RingtoneCallback callback;

    RingtoneThread(int type, Context context, String path, MediaUtils.RingtoneCallback callback) {
        this.ringtoneType = type;
        this.context = context;
        this.path = path;
        this.callback = callback;
    }

    @Override
    public void run() {

        final Uri ringtoneUri;
        // Read before the change so the earlier default can be restored later; an unknown type
        // gives null.
        switch(ringtoneType) {
        case 0:
            ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
            break;
        case 1:
            ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
            break;
        case 2:
            ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
            break;
        default:
            ringtoneUri = null;
        }
        final int msg;
        // n5 is chosen only when setRingtoneViaMediaStore returns true, otherwise n3.
        if(MediaUtils.setRingtoneViaMediaStore(context, path, ringtoneType)) {

            msg = R.string.n5;
        } else {
            msg = R.string.n3;
        }
        App.getInstance().runOnMain(new RingtoneResultTask(this, msg, ringtoneUri));
    }
}
