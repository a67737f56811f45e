package com.torsavia.adcool;

import android.app.Application;
import android.content.Context;

import com.torsavia.videotomp3.utils.AdConfigProvider;

import unnamed.AdCallback;
import unnamed.AdConfig;
import unnamed.FlagProvider;
import unnamed.ImageLoader;

/**
 * Stand-in for the in-house ad SDK: it keeps the config it is given (AdConfig.getInstance) and
 * serves no ads.
 */
public class AdCoolSdk {
    private static AdConfig config;

    public static void init(Application app, String appTag, FlagProvider adsRemoved, AdConfigProvider configProvider,
            AdCallback callback, ImageLoader imageLoader, AdConfig adConfig) {
        config = adConfig;
    }

    public static void start(Context context, String tag) {}

    public static AdConfig getConfig() {
        return config;
    }
}
