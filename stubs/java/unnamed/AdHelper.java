package unnamed;

import android.app.Activity;

/**
 * Stand-in for the rewarded / unlock ad of the ad SDK, under all the names its callers use. No ad
 * ever fills: nothing is unlocked by an ad, and every request calls back (false, false) at once,
 * "no ad was shown", so each caller goes on as its own code does without an ad.
 */
public class AdHelper {
    /** (shown, rewarded) of a request. */
    public interface ResultListener {
        void onResult(boolean shown, boolean rewarded);
    }

    /** Reward results for the result page's cover; never called, no reward is ever earned. */
    public interface Listener {
        void onCoverReady(EventBusHelper.Result result);
    }

    public interface OnAdShowListener {
        void onAdShow();
    }

    private final ResultListener resultListener;

    public AdHelper(Activity activity, ResultListener resultListener, String placement) {
        this.resultListener = resultListener;
    }

    public void request(int feature) {
        resultListener.onResult(false, false);
    }

    public void show(int feature) { request(feature); }
    public void showAd(int feature) { request(feature); }
    public void showRewardAd(int feature) { request(feature); }
    public void showUnlockDialog(int feature) { request(feature); }
    public void requestUnlock(int feature) { request(feature); }

    public boolean isUnlocked() { return false; }
    public boolean isUnlocked(int feature) { return false; }
    public boolean isAllUnlocked() { return false; }

    public void init() {}
    public void create() {}
    public void register() {}
    public void load() {}
    public void loadAd() {}
    public void preload() {}
    public void setListener(Listener listener) {}
    public void setOnAdShowListener(OnAdShowListener listener) {}
    public void pause() {}
    public void onPause() {}
    public void resume() {}
    public void onResume() {}
    public void destroy() {}
    public void release() {}
}
