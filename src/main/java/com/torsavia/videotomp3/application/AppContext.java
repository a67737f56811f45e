package com.torsavia.videotomp3.application;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

/**
 * Process-wide singleton wrapping the Application; built once by create.
 */
public class AppContext extends ContextWrapper {

    private static AppContext instance;
    private static Application application;
    private Handler handler;

    AppContext(Context base) {
        super(base);
    }

    static void create(Application application) {
        // Later calls with the same application, like the one from initFromActivity, keep the
        // first instance; a new Application (a new process, or a new test) gets a new one.
        if (AppContext.instance == null || AppContext.application != application) {
            // Assigned before initialize, which passes this static field to initAds; in the other
            // order initAds would get null.
            AppContext.application = application;
            AppContext.instance = new AppContext(application);
            AppContext.instance.initialize();
        }
    }

    public static Context getApplication() {
        return application;
    }

    public static Context getContext() {
        return application;
    }

    public static Context getAppContext() {
        return application;
    }

    public static Handler getMainHandler() {
        return instance.handler;
    }

    /**
     * Null until create has run.
     */
    public static AppContext getInstance() {
        return instance;
    }

    public void initialize() {
        // Bound to the main looper; postDelayed and removeCallbacks need initialize to have run
        // first.
        handler = new Handler(Looper.getMainLooper());
        instance = this;
        AppInitializer.initAds(application);
    }

    public void runOnMain(Runnable runnable) {
        // Runs inline on the main thread, so callers there get no deferral; other threads post to
        // the queue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void removeCallbacks(Runnable runnable) {
        // Removes only pending posts of this same Runnable instance.
        handler.removeCallbacks(runnable);
    }

    public Locale getLocale() {
        MyApp app = MyApp.instance;
        // Null before MyApp.onCreate, or when no locale was resolved.
        return (app != null) ? app.getLocale() : null;
    }

    /**
     * True when the app runs as first installed, with no update since.
     */
    public boolean isNewUser() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.firstInstallTime == info.lastUpdateTime;
        } catch (Exception e) {
            return false;
        }
    }

    public void updateLocale(Context context) {
        MyApp app = MyApp.instance;
        if (app != null) {
            app.updateLocale(context);
        }
    }

    public static void applyLocale(Resources resources, Locale locale) {
        if (MyApp.instance != null) {
            MyApp.applyLocale(resources, locale);
        }
    }
}
