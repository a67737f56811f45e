package unnamed;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the ad SDK's native ad provider (layout of the ad, and the app's wrapper around its
 * view) that ad.CardAdProvider and ad.ListAdProvider extend; with no fill no ad view is made.
 */
public abstract class BaseAdProvider {
    protected BaseAdProvider(Context context, BaseAdManager<?> manager, boolean designed, int layoutId, int count) {
    }

    protected View wrapAdView(View adView) {
        return adView;
    }
}
