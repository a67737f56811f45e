package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/** Stand-in for Google Mobile Ads' entry point (unnamed.AdsManager): no ad network, nothing starts. */
public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {}
    public static void setAppMuted(boolean muted) {}
}
