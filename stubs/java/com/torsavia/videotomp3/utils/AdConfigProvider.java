package com.torsavia.videotomp3.utils;

/**
 * Stand-in for the remote config that the ad SDK and the screens read: no value is ever fetched,
 * so every key answers the caller's default.
 */
public class AdConfigProvider {
    private static final AdConfigProvider instance = new AdConfigProvider();

    protected AdConfigProvider() {
    }

    public static AdConfigProvider getInstance() {
        return instance;
    }

    public int getInt(String key, int defaultValue) {
        return defaultValue;
    }
}
