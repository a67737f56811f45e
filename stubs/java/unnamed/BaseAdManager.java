package unnamed;

import android.content.Context;

/**
 * Stand-in for the ad SDK's native ad placement that ad.CardAdManager and ad.ListAdManager extend:
 * the network has no fill, so no ad is ever loaded or cached and the listeners are never called.
 */
public abstract class BaseAdManager<P extends BaseAdProvider> {
    protected BaseAdManager(AdUnitConfig config) {
    }

    /** The provider that wraps a loaded ad's view; not needed while nothing loads. */
    protected abstract P createProvider(Context context);

    public void preload() {}
    public void load() {}

    public CardAd getAd() {
        return null;
    }

    public void onAdShown(CardAd ad) {}
    public void addListener(AdLoadListener<CardAd> listener) {}
    public void removeListener(AdLoadListener<CardAd> listener) {}
}
