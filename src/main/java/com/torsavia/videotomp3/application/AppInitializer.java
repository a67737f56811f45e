/*
 * Starts the ad modules and, once per process, the shared AppContext and the ad SDK when the first
 * activity is created. initAds is called from AppContext.initialize, so it runs again each time
 * create builds a new AppContext. Only the static detached flag guards initFromActivity.
 */
package com.torsavia.videotomp3.application;

import android.app.Activity;
import android.app.Application;

import com.torsavia.adcool.AdCoolSdk;
import com.torsavia.videotomp3.ad.AdUnitIds;
import com.torsavia.videotomp3.utils.AdConfigProvider;
import com.torsavia.videotomp3.utils.AppConstants;
import com.torsavia.videotomp3.utils.SharedPrefs;

import unnamed.AdCallback;
import unnamed.AdConfig;
import unnamed.AdsManager;
import unnamed.FlagProvider;
import unnamed.ImageLoader;

/** Tek sefer çağrılan app bazlı init'ler. */
public class AppInitializer {

    private static boolean detached;

    /** App başına tek sefer; reklam modüllerini başlatır. */
    public static void initAds(Application app) {
        AdsManager.init(app);
        AdUnitIds.applyAdIds();
        // The lambda reads SharedPrefs each time the provider is called, giving false when the key
        // is missing.
        FlagProvider flagProvider = () -> SharedPrefs.getBoolean("kmgJSgyY", false);
        AdConfigProvider configProvider = AdConfigProvider.getInstance();
        AdCallback adCallback = AdsManager::onAdEvent;
        ImageLoader imageLoader = (ctx, img, url) -> com.bumptech.glide.Glide.with(ctx).load(url).into(img);
        AdConfig config = new AdConfig();
        config.setWidth(300);
        config.setHeight(300);
        config.setTimeout(4_000);
        config.setEnabled(true);
        AdCoolSdk.init(app, "V2M", flagProvider, configProvider, adCallback, imageLoader, config);
    }

    /** İlk activity açıldığında tek sefer çalışır. */
    public static void initFromActivity(Activity activity) {
        // The flag is set before the calls below, so later activities return here even if create
        // or start throws.
        if (detached) return;
        detached = true;
        AppContext.create(activity.getApplication());
        AdCoolSdk.start(activity.getApplicationContext(), AppConstants.AD_TAG);
    }
}
