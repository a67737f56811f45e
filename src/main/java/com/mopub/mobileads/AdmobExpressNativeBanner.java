/*
 * Adapts an AdMob native express ad to the custom banner contract of the surrounding ad SDK.
 * loadBanner reads the size and an ad id from localExtras. It refuses the request when the shared
 * AdTypeRegistry already tags that ad id with this network, and otherwise requests an ad with the
 * unit id from serverExtras. The AdMob listener forwards each outcome to the banner listener. On
 * success the ad view is wrapped in a FrameLayout that pauses and resumes it as its visibility
 * changes, and onInvalidate destroys the view.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.cc.promote.AdPlatform;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.mopub.common.util.Views;

import java.util.Map;

import unnamed.AdTypeRegistry;

public class AdmobExpressNativeBanner extends CustomEventBanner {
    public static final String AD_UNIT_ID_KEY = "adUnitID";
    private CustomEventBannerListener mBannerListener;
    private NativeExpressAdView nativeExpressAdView;
    private Context context;
    private boolean paused;
    private String mopubAdId = null;
    /**
     * Defaults passed to AdSize, which takes dp, when localExtras has no expressWidth or
     * expressHeight.
     */
    private int width = 320;
    private int height = 250;

    public AdmobExpressNativeBanner() {
    }

    @Override
    protected void loadBanner(final Context context, final CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        this.mBannerListener = customEventBannerListener;
        this.context = context;
        checkLocalExtras(localExtras);
        // onAdLoaded tags the ad id with this network. While the registry keeps that tag, later
        // requests for the same id fail here with no-fill.
        if (mopubAdId != null && AdTypeRegistry.getInstance().getPlatform(mopubAdId) == AdPlatform.Platform.ADMOB_EXPRESS_NATIVE) {
            this.mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
        } else {
            String adUnitId = serverExtras == null ? null : serverExtras.get(AD_UNIT_ID_KEY);
            if (TextUtils.isEmpty(adUnitId)) {
                this.mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            } else {
                try {
                    // Any throwable from building or requesting the view is reported as no-fill
                    // instead of propagating.
                    this.loadAd(context, adUnitId);
                } catch (Throwable e) {
                    e.printStackTrace();
                    this.mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
                }
            }

        }

    }

    @Override
    protected void onInvalidate() {
        if (nativeExpressAdView != null) {
            // The ad view sits inside the wrapper from loadExpressNativeView, so the wrapper is
            // what gets detached.
            Views.removeFromParent((View) nativeExpressAdView.getParent());
            nativeExpressAdView.setAdListener(null);
            nativeExpressAdView.destroy();
            nativeExpressAdView = null;

        }
    }


    private void checkLocalExtras(Map<String, Object> localExtras) {
        if (localExtras != null) {
            if (localExtras.containsKey("expressWidth")) {
                // These are unboxing casts, so a value that is not an Integer throws
                // ClassCastException.
                width = (int) localExtras.get("expressWidth");
            }
            if (localExtras.containsKey("expressHeight")) {
                height = (int) localExtras.get("expressHeight");
            }
            if (localExtras.containsKey("adMopubId")) {
                mopubAdId = (String) localExtras.get("adMopubId");

            }
        }
    }


    private void loadAd(Context context, String adUnitId) {
        AdSize adSize = new AdSize(width, height);
        // The ad view holds the application context, while the wrapper built later uses the
        // context passed to loadBanner.
        nativeExpressAdView = new NativeExpressAdView(context.getApplicationContext());
        nativeExpressAdView.setAdUnitId(adUnitId);
        nativeExpressAdView.setAdSize(adSize);
        // AdMob events map to banner events: closed to collapsed, left application to clicked,
        // opened to expanded.
        nativeExpressAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (mBannerListener != null) {
                    mBannerListener.onBannerCollapsed();
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.d("MoPub", "Google Play Services express native ad failed to load.");
                if (mBannerListener != null) {
                    mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                if (mBannerListener != null) {
                    mBannerListener.onBannerClicked();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (mBannerListener != null) {
                    mBannerListener.onBannerExpanded();
                }

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d("MoPub", "Google Play Services express native ad loaded successfully. Showing ad...");
                if (mBannerListener != null) {
                    if (mopubAdId != null) {
                        // Records which network filled this ad id; the check at the start of
                        // loadBanner reads it back.
                        AdTypeRegistry.getInstance().setPlatform(mopubAdId, AdPlatform.Platform.ADMOB_EXPRESS_NATIVE);
                    }
                    mBannerListener.onBannerLoaded(loadExpressNativeView());
                }
            }

        });

        AdRequest adRequest = (new AdRequest.Builder()).build();
        nativeExpressAdView.loadAd(adRequest);
    }


    private View loadExpressNativeView() {
        FrameLayout nativeAdView = new FrameLayout(context) {
            @Override
            protected void onVisibilityChanged(View changedView, int visibility) {
                super.onVisibilityChanged(changedView, visibility);
                if (nativeExpressAdView != null) {
                    if (visibility == View.VISIBLE) {
                        // The paused flag keeps pause and resume paired, so repeated changes in
                        // the same direction do not call either twice.
                        if (paused) {
                            nativeExpressAdView.resume();
                            paused = false;
                            Log.d("Express", "Visible:resume");
                        }
                    } else {
                        if (!paused) {
                            nativeExpressAdView.pause();
                            paused = true;
                            Log.d("Express", "Hide:pause");
                        }
                    }
                }
            }
        };
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // A view that already has a parent cannot be added to another, so it is detached first.
        Views.removeFromParent(nativeExpressAdView);
        nativeAdView.addView(nativeExpressAdView, params);
        return nativeAdView;
    }

}
