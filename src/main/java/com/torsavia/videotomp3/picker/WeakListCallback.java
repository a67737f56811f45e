/*
 * Forwards a loaded folder list to a weakly held callback by posting itself to the application. A
 * callback that has been collected drops the result, and run() delivers each pending list once and
 * then clears it.
 */
package com.torsavia.videotomp3.picker;

import com.torsavia.videotomp3.application.App;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Holds the callback weakly and hands loaded results to it through the application's runnable queue.
 */
public class WeakListCallback implements MediaLoader.LoadCallback, Runnable {

    private WeakReference<MediaLoader.LoadCallback> callbackRef;
    /**
     * Set in onLoaded and cleared after delivery, so a repeated run() with no new list does
     * nothing.
     */
    private List<MediaFolder> pendingList;

    WeakListCallback(MediaLoader.LoadCallback callback) {
        this.callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void onLoaded(List<MediaFolder> list) {
        MediaLoader.LoadCallback callback = this.callbackRef.get();
        if (callback == null) return;

        this.pendingList = list;
        App.getInstance().post(this);
    }

    @Override
    public void run() {
        MediaLoader.LoadCallback callback = this.callbackRef.get();
        if (callback == null) return;
        if (this.pendingList != null) {
            callback.onLoaded(this.pendingList);
            this.pendingList = null;
        }
    }
}
