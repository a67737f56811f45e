package com.google.android.gms.ads.initialization;

/** Stand-in for Google Mobile Ads' start-up callback; MobileAds never starts, so it is not called. */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
