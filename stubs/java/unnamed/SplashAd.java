package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ad SDK's splash (app open) ad: the network has no fill, so the listener hears
 * onAdFailedToLoad(3), the no-fill code, right after the request, and nothing is ever shown.
 */
public class SplashAd {
    public interface Listener {
        void onAdClosed();
        void onAdOpened();
        void onAdFailedToLoad(int errorCode);
        void onAdLoaded();
    }

    private Listener listener;

    SplashAd(Listener listener) {
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (this.listener != null) {
                this.listener.onAdFailedToLoad(3);
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show(Activity activity) {}

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
