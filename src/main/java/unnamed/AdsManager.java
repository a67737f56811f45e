/*
 * Keeps one process-wide AdsManager whose fields are filled by init and read through static
 * getters, and starts MobileAds once. init must run first: it creates the main-thread Handler used
 * by postDelayed and cancelCallback, and passes the application to AdsEnvironment and AdsOptions.
 * Start-up then comes from initForActivity, on a new thread unless AdsOptions asks for lazy init,
 * or from initWithContext on the calling thread. The static initialized flag lets only the first
 * of these reach MobileAds.initialize, and on completion ads are muted if AdsOptions reports
 * muted.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;

public class AdsManager {
    /**
     * Created eagerly when the class loads, so the static getters never see a null instance,
     * though its fields stay null until init runs.
     */
    private static final AdsManager instance = new AdsManager();
    public static String appId = "";
    private AdsCallbacks callbacks;
    private AdsAnalytics analytics;
    private Context context;
    private AdsSettings settings;
    private AdConfig config;
    /**
     * Set before MobileAds.initialize is called, so a second startInit call returns at once even
     * while the first is still running.
     */
    private static boolean initialized;
    private Handler mainHandler;

    public static Context getContext() {
        return instance.context;
    }

    public static AdsAnalytics getAnalytics() {
        return instance.analytics;
    }

    public static AdsManager getInstance() {
        return instance;
    }

    public static AdsSettings getSettings() {
        return instance.settings;
    }

    public static void init(final Application application, String appId, AdConfig config, AdsSettings settings, AdsCallbacks callbacks, AdsAnalytics analytics, AnalyticsLogger firebaseAnalytics) {
        // Bound to the main looper, so runnables given to postDelayed run on the UI thread
        // whatever thread posts them; until init runs mainHandler is null, and postDelayed or
        // cancelCallback throw NullPointerException.
        AdsManager.instance.mainHandler = new Handler(Looper.getMainLooper());
        final AdsManager manager = AdsManager.instance;
        manager.config = config;
        manager.settings = settings;
        manager.callbacks = callbacks;
        manager.analytics = analytics;
        manager.context = application;
        AdsManager.appId = appId;
        AdsEnvironment.init(application);
        AdsOptions.init(application, firebaseAnalytics);
    }

    /**
     * The app's entry: no app id, config, settings, callbacks or analytics are handed over, so
     * isEnabled stays false.
     */
    public static void init(Application application) {
        init(application, "", null, null, null, null, null);
    }

    /**
     * Ad events from the in-house ad SDK (AdCoolSdk's AdCallback) go to the app's analytics.
     */
    public static void onAdEvent(String placement, String event) {
        Analytics.logEvent(placement, event);
    }

    private static void startInit(final Context context, boolean useCurrentThread) {
        if (AdsManager.initialized) {
            return;
        }
        AdsManager.initialized = true;
        if (useCurrentThread) {
            initMobileAds(context);
        } else {
            // Runs initialization off the calling thread, so initForActivity returns without
            // waiting for it.
            new Thread() {
                public void run() {
                    AdsManager.initMobileAds(context);
                }
            }.start();
        }
    }

    private static void initMobileAds(Context context) {
        MobileAds.initialize(context, initializationStatus -> onInitComplete(initializationStatus));
    }

    public static boolean isEnabled() {
        AdsManager manager = AdsManager.instance;
        return manager.config != null && manager.config.isEnabled();
    }

    private static void onInitComplete(InitializationStatus initializationStatus) {
        if (AdsOptions.getInstance().isMuted()) {
            MobileAds.setAppMuted(true);
        }
    }

    public static void applyMute(boolean muted) {
        // A false value does nothing here; only muted=true asks AdsAudioController to update.
        if (muted) {
            AdsAudioController.getInstance().updateMute();
        }
    }

    public static void initForActivity(Activity activity) {
        Context applicationContext = activity.getApplicationContext();
        // With lazy init on, nothing starts here, and MobileAds starts only once initWithContext
        // is called.
        if (!AdsOptions.getInstance().isLazyInit()) {
            startInit(applicationContext, false);
        }
        AdsActivityTracker.track(activity);
    }

    public static void initWithContext(Context context) {
        startInit(context, true);
    }

    public void cancelCallback(Runnable runnable) {
        this.mainHandler.removeCallbacks(runnable);
    }

    public void onDestroy() {
    }

    public void onResume() {
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        this.mainHandler.postDelayed(runnable, delayMillis);
    }
}
