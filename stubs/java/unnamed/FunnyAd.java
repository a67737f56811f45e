package unnamed;

import android.app.Activity;
import android.widget.FrameLayout;

/** Stand-in for a loaded full-screen native ad of the ad SDK; none is ever loaded (FunnyAdManager). */
public interface FunnyAd {
    void show(Activity activity, FrameLayout container, NativeAdManager.AdConfig config);
    boolean destroy();
}
