package unnamed;

import android.view.View;
import android.view.ViewGroup;

/** Stand-in for a loaded native card ad of the ad SDK; none is ever loaded (see BaseAdManager). */
public interface CardAd {
    boolean isLoaded();
    boolean isExpired();
    boolean isShowing();
    View getAdView();
    ViewGroup.LayoutParams getLayoutParams();
    void destroy();
}
