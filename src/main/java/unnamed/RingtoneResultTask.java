/*
 * Runs on the main thread after RingtoneThread: for message n5 with a callback, the callback gets
 * the type and the earlier default URI; otherwise the message id is shown as a toast.
 */
package unnamed;

import android.net.Uri;

import mp3videoconverter.videotomp3.videotomp3converter.R;

class RingtoneResultTask implements Runnable {

    final RingtoneThread thread;
    final int messageId;
    final Uri ringtoneUri;

    RingtoneResultTask(RingtoneThread thread, int messageId, Uri ringtoneUri) {
        this.thread = thread;
        this.messageId = messageId;
        this.ringtoneUri = ringtoneUri;
    }

    @Override
    public void run() {

        if(messageId == R.string.n5) {
            RingtoneThread ringtoneThread = thread;
            MediaUtils.RingtoneCallback ringtoneCallback = ringtoneThread.callback;
            if(ringtoneCallback != null) {
                ringtoneCallback.onRingtoneSet(ringtoneThread.ringtoneType, ringtoneUri);
                return;
            }
        }
        MessageUtils.showToast(messageId);
    }
}
