/*
 * Offers DRM session hooks that do no DRM work: acquireSession returns the EMPTY reference
 * whatever its arguments, and prepare and release leave the manager untouched.
 */
package unnamed;

import android.os.Looper;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.drm.DrmSessionManager;

public final class DrmSessions {
    public static DrmSessionManager.DrmSessionReference acquireSession(DrmSessionManager drmSessionManager, Looper looper, DrmSessionEventListener.EventDispatcher drmEventDispatcher, Format format){
        return DrmSessionManager.DrmSessionReference.EMPTY;
    }

    public static void prepare(DrmSessionManager drmSessionManager){

    }

    public static void release(DrmSessionManager drmSessionManager){

    }
}
