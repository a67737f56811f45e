/*
 * Adapts a native ad from the Altamob loader to the custom banner contract of the surrounding ad
 * SDK. loadBanner checks connectivity and reads the layout, size, AdChoices position and optional
 * listeners from localExtras. It then starts a load with the placement id from serverExtras. The
 * loader's callbacks post to uiHandler on the main looper, where loadNativeAdView inflates the
 * layout, fills its title, description, button, icon and cover, and registers it for clicks.
 * Failures are reported to the metadata listener, when set, before the banner listener.
 * onInvalidate nulls context and uiHandler, and those nulls make later callbacks return without
 * effect.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.promote.AdPlatform;
import com.cc.promote.R;
import com.cc.promote.utils.DensityUtils;
import com.cc.promote.utils.AnalyticsTracker;
import com.facebook.ads.AdChoicesView;
import com.mobi.sdk.AD;
import com.mobi.sdk.AdSource;
import com.mopub.common.util.Views;

import java.util.Map;

import unnamed.AdMetadataListener;
import unnamed.AdTypeRegistry;
import unnamed.AltamobNativeLoader;
import unnamed.CoverSizeListener;
import unnamed.NativeAdData;
import unnamed.NetworkChecker;

public class AltamobNativeBanner extends CustomEventBanner {
    public static final String PLACEMENT_ID_KEY = "altamob_id";
    /**
     * Layout inflated for the ad. Each admob_native_* id it lacks is simply skipped when binding.
     */
    public int AD_LAYOUT_ID = R.layout.native_admob_banner;
    /**
     * -1 and 1 place the AdChoices badge top-right, 0 top-left, 2 bottom-right and 3 bottom-left;
     * any other value leaves its gravity unset.
     */
    public int AD_CHOICE_POSITION = -1;
    /**
     * -1 equals FrameLayout.LayoutParams.MATCH_PARENT, so without adWidth the inflated layout
     * fills the wrapper's width.
     */
    private int width = -1;
    private int height = -1;
    private String mopubAdId = null;
    private boolean loadCover;
    private FrameLayout nativeAdView;
    private NativeAdData mNativeAdData;
    private AltamobNativeLoader mNativeAd;
    private CustomEventBanner.CustomEventBannerListener mBannerListener;
    private AdMetadataListener mOnAdMetadataLoadListener;
    private CoverSizeListener coverSizeChangeListener;
    private Context context;
    private Handler uiHandler;

    public AltamobNativeBanner() {
    }

    @Override
    protected void loadBanner(final Context context, final CustomEventBanner.CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        this.context = context;
        this.mBannerListener = customEventBannerListener;
        if (!NetworkChecker.isNetworkAvailable(context)) {
            // This branch runs before checkLocalExtras, so the listener notified here is one
            // stored by an earlier call on this instance, or null.
            if (mOnAdMetadataLoadListener != null) {
                mOnAdMetadataLoadListener.onLoadFailed();
            }
            this.mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
        } else {
            AltamobNativeLoader.init(context);
            // Sets the default height to 50 dp; an adHeight entry in localExtras overrides it.
            height = DensityUtils.dpToPx(context, 50);
            checkLocalExtras(localExtras);
            // Loads only when the loader reports itself available and this ad id is not already
            // tagged as filled by this network. update sets that tag after a successful load.
            if (AltamobNativeLoader.isAvailable() && (mopubAdId == null || AdTypeRegistry.getInstance().getPlatform(mopubAdId) != AdPlatform.Platform.ALTAMOB)) {
                if (this.serverExtrasAreValid(serverExtras)) {
                    String placementId = serverExtras.get(PLACEMENT_ID_KEY);
                    if (context != null) {
                        // Loader callbacks post to this handler, so loadNativeAdView and the
                        // banner listener calls run on the main thread.
                        uiHandler = new Handler(context.getMainLooper());
                    }
                    try {
                        this.loadAd(context, placementId);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        if (mOnAdMetadataLoadListener != null) {
                            mOnAdMetadataLoadListener.onLoadFailed();
                        }
                        this.mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
                    }
                } else {
                    if (mOnAdMetadataLoadListener != null) {
                        mOnAdMetadataLoadListener.onLoadFailed();
                    }
                    this.mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                }
            } else {
                if (mOnAdMetadataLoadListener != null) {
                    mOnAdMetadataLoadListener.onLoadFailed();
                }
                this.mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
            }

        }
    }

    private void checkLocalExtras(Map<String, Object> localExtras) {
        if (localExtras != null) {
            if (localExtras.containsKey("altamobLayoutId")) {
                // altamobLayoutId takes precedence over the generic LayoutId key.
                AD_LAYOUT_ID = (int) localExtras.get("altamobLayoutId");
            } else if (localExtras.containsKey("LayoutId")) {
                AD_LAYOUT_ID = (int) localExtras.get("LayoutId");
            }
            if (localExtras.containsKey("adWidth")) {
                width = (int) localExtras.get("adWidth");
            }
            if (localExtras.containsKey("adHeight")) {
                height = (int) localExtras.get("adHeight");
            }
            if (localExtras.containsKey("adChoicePosition")) {
                AD_CHOICE_POSITION = (int) localExtras.get("adChoicePosition");
            }
            if (localExtras.containsKey("adLoadCover")) {
                loadCover = (boolean) localExtras.get("adLoadCover");
            }
            if (localExtras.containsKey("adMopubId")) {
                mopubAdId = (String) localExtras.get("adMopubId");

            }
            if (localExtras.containsKey("metadataLoadListener")) {
                mOnAdMetadataLoadListener = (AdMetadataListener) localExtras.get("metadataLoadListener");
            }
            if (localExtras.containsKey("coverSizeListener")) {
                coverSizeChangeListener = (CoverSizeListener) localExtras.get("coverSizeListener");

            }
        }
    }


    @Override
    protected void onInvalidate() {
        if (nativeAdView != null) {
            Views.removeFromParent(nativeAdView);
            nativeAdView = null;
        }
        if (mNativeAd != null && mNativeAdData != null) {
            // Hands the loaded ad data back to the loader before the reference is dropped.
            mNativeAd.release(mNativeAdData);
            mNativeAdData = null;
        }
        // The listener's callbacks test these nulls, so anything the loader reports after
        // invalidation is dropped.
        mNativeAd = null;
        context = null;
        uiHandler = null;
    }


    private boolean localExtrasAreValid(Map<String, Object> localExtras) {
        return localExtras.get("com_mopub_ad_width") instanceof Integer && localExtras.get("com_mopub_ad_height") instanceof Integer;
    }

    private boolean serverExtrasAreValid(Map<String, String> serverExtras) {
        String placementId = serverExtras.get(PLACEMENT_ID_KEY);
        return placementId != null && placementId.length() > 0;
    }


    private void loadAd(Context context, String placementId) {
        AltamobNativeBannerAdListener listener = new AltamobNativeBannerAdListener();
        mNativeAd = new AltamobNativeLoader();
        mNativeAd.load(context, placementId, listener, loadCover);

    }


    private class AltamobNativeBannerAdListener implements AltamobNativeLoader.NativeAdListener {

        @Override
        public void update(final NativeAdData nativeAdData) {
            // Read once into a local, so the handler that was checked is the one posted to, even
            // if onInvalidate clears the field meanwhile.
            final Handler handler = uiHandler;
            if (handler != null) {
                if (AltamobNativeBanner.this.context == null) {
                    return;
                }
                // The data is stored and analytics sent on the callback's own thread; only view
                // building is posted.
                mNativeAdData = nativeAdData;
                gaAdInfo();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because onInvalidate may have run between posting and
                        // running.
                        if (uiHandler == null || AltamobNativeBanner.this.context == null) {
                            return;
                        }
                        View adView = loadNativeAdView();
                        if (adView != null) {
                            if (mopubAdId != null) {
                                // Tags this ad id, so loadBanner refuses it while the registry
                                // keeps that tag.
                                AdTypeRegistry.getInstance().setPlatform(mopubAdId, AdPlatform.Platform.ALTAMOB);
                            }
                            if (mOnAdMetadataLoadListener != null) {
                                // The metadata listener gets only the icon bitmap, which may be
                                // null.
                                mOnAdMetadataLoadListener.onMetadataLoaded(nativeAdData.iconBitmap);
                            }
                            if (mBannerListener != null) {
                                mBannerListener.onBannerLoaded(adView);
                            }
                        } else {
                            if (mOnAdMetadataLoadListener != null) {
                                mOnAdMetadataLoadListener.onLoadFailed();
                            }
                            if (mBannerListener != null) {
                                // A null view covers missing data, a failed inflate and any
                                // exception while binding, and all of these are reported as an
                                // internal error.
                                mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
                            }
                        }
                    }
                });
            }
        }


        @Override
        public void onShowed() {

        }

        @Override
        public void loadFailed() {
            // Applies the same guards as update, so nothing is reported once the banner is
            // invalidated or when no handler was created.
            if (uiHandler != null) {
                if (AltamobNativeBanner.this.context == null) {
                    return;
                }
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uiHandler == null || AltamobNativeBanner.this.context == null) {
                            return;
                        }
                        if (mOnAdMetadataLoadListener != null) {
                            mOnAdMetadataLoadListener.onLoadFailed();
                        }
                        if (mBannerListener != null) {
                            mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
                        }
                    }

                });
            }
        }

        @Override
        public void onClicked() {
            if (mBannerListener != null) {
                mBannerListener.onBannerClicked();
            }
        }
    }


    private View loadNativeAdView() {
        if (mNativeAdData == null || mNativeAdData.nativeAd == null || context == null) {
            return null;
        }
        AD ad = mNativeAdData.adData;
        // Each call replaces nativeAdView with a new wrapper, so onInvalidate removes the latest
        // one.
        nativeAdView = new FrameLayout(context);
        View adView;
        try {
            adView = LayoutInflater.from(context).inflate(AD_LAYOUT_ID, null, false);

        } catch (Exception e) {
            adView = null;
            e.printStackTrace();
        }
        if (adView == null)
            return null;
        try {
            TextView adTitle = (TextView) adView.findViewById(R.id.admob_native_title);
            TextView adBody = (TextView) adView.findViewById(R.id.admob_native_desc);
            View adCta = adView.findViewById(R.id.admob_native_btn);
            ImageView adIcon = (ImageView) adView.findViewById(R.id.admob_native_icon);
            ImageView adCoverImage = (ImageView) adView.findViewById(R.id.admob_native_cover);

            if (adTitle != null)
                adTitle.setText(ad.getTitle());
            if (adBody != null)
                adBody.setText(ad.getDesc());
            // The button text always comes from R.string.install and is set only when that view is
            // a TextView.
            if (adCta != null && adCta instanceof TextView) {
                TextView cta = (TextView) adCta;
                cta.setText(context.getString(R.string.install));
            }
            if (adIcon != null) {
                Bitmap iconBitmap = mNativeAdData.iconBitmap;
                // A missing or recycled bitmap hides the view with GONE instead of showing an
                // empty image.
                if (iconBitmap != null && !iconBitmap.isRecycled()) {
                    adIcon.setImageBitmap(iconBitmap);
                    if (adIcon.getVisibility() != View.VISIBLE) {
                        adIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    adIcon.setVisibility(View.GONE);
                }

            }


            if (adCoverImage != null) {
                Bitmap coverBitmap = mNativeAdData.coverBitmap;
                if (coverBitmap != null && !coverBitmap.isRecycled()) {
                    if (coverSizeChangeListener != null) {
                        // Gives the listener the bitmap's pixel size before the image is set on
                        // the view.
                        coverSizeChangeListener.onCoverSizeChanged(adCoverImage, coverBitmap.getWidth(), coverBitmap.getHeight());
                    }
                    adCoverImage.setImageBitmap(coverBitmap);
                    if (adCoverImage.getVisibility() != View.VISIBLE) {
                        adCoverImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    adCoverImage.setVisibility(View.GONE);
                }
            }

            // Uses the size chosen in loadBanner: by default MATCH_PARENT wide and 50 dp tall.
            FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(width, height);
            nativeAdView.addView(adView, adLayoutParams);
            // Only ads from the FACEBOOK source get an AdChoices badge, 20 dp wide, laid over the
            // content inside the wrapper.
            if (ad.getAdSource().equals(AdSource.FACEBOOK)) {
                AdChoicesView adChoicesView = new AdChoicesView(context, mNativeAdData.nativeAd.getMetaNatived(ad), true);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(DensityUtils.dpToPx(context, 20), FrameLayout.LayoutParams.WRAP_CONTENT);
                switch (AD_CHOICE_POSITION) {
                    case -1:
                        lp.gravity = Gravity.TOP | Gravity.RIGHT;
                        break;
                    case 0:
                        lp.gravity = Gravity.TOP | Gravity.LEFT;
                        break;
                    case 1:
                        lp.gravity = Gravity.TOP | Gravity.RIGHT;
                        break;
                    case 2:
                        lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                        break;
                    case 3:
                        lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
                        break;
                }
                nativeAdView.addView(adChoicesView, lp);
            }
            // Register the element
            mNativeAdData.nativeAd.registerViewForInteraction(mNativeAdData.adData, adView);

            // Clicks are registered on the inflated layout, but the caller receives the wrapper
            // that holds it and any badge.
            return nativeAdView;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void gaAdInfo() {
        if (mNativeAdData != null && mNativeAdData.adData != null) {
            AD ad  = mNativeAdData.adData;
            if (ad != null) {
                // Reports the package name when present and falls back to the title otherwise.
                if (!TextUtils.isEmpty(ad.getPackage_name())) {
                    AnalyticsTracker.getInstance().trackAdInfo(context, ad.getPackage_name());
                } else {
                    AnalyticsTracker.getInstance().trackAdInfo(context, ad.getTitle());
                }
            }
        }

    }



}
