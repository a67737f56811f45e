package com.google.android.gms.ads.initialization;

/** Stand-in for Google Mobile Ads' status of the ad adapters after start-up. */
public interface InitializationStatus {
}
