/*
 * Wraps a native ad loaded through VKNativeAdLoader as a MoPub banner by inflating an ad layout,
 * filling it from the ad data and handing the wrapping FrameLayout to MoPub. loadBanner reads
 * layout, size, cover and listener settings from local extras. It fails at once if the registry
 * already records VK_NATIVE for the MoPub id, or if slotId is missing. Loader callbacks are moved
 * onto the main looper through uiHandler, where loadVKNativeAdView builds the view and the result
 * goes to both the banner listener and the optional metadata listener. onInvalidate nulls context
 * and uiHandler, so any later callback returns without reporting.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.promote.AdPlatform;
import com.cc.promote.R;
import com.cc.promote.utils.DensityUtils;
import com.mopub.common.util.Views;
import com.my.target.nativeads.NativeAd;
import com.my.target.nativeads.banners.NativePromoBanner;

import java.util.Map;

import unnamed.AdMetadataListener;
import unnamed.AdTypeRegistry;
import unnamed.CoverSizeListener;
import unnamed.VKNativeAdLoader;
import unnamed.VKNativeData;

public class VKNativeBanner extends CustomEventBanner {

  /**
   * Key read from serverExtras; its value must parse with Integer.valueOf, otherwise the catch in
   * loadBanner reports UNSPECIFIED.
   */
  public static final String AD_UNIT_ID_KEY = "slotId";
  /**
   * Per-instance default that checkLocalExtras overrides; admobLayoutId wins over LayoutId when
   * both are present.
   */
  public int AD_LAYOUT_ID = R.layout.native_admob_banner;
  public int AD_CHOICE_POSITION = -1;

  private Context context;
  /**
   * -1 equals LayoutParams.MATCH_PARENT, so without an adWidth extra the ad fills its parent's
   * width.
   */
  private int width = -1;
  private int height = -1;
  private boolean loadCover = false;
  private AdMetadataListener mOnAdMetadataLoadListener;

  private Handler uiHandler;
  private CustomEventBannerListener mBannerListener;
  private VKNativeAdLoader vKNativeAd;
  private VKNativeData vKNativeData;
  /**
   * Keys AdTypeRegistry lookups; it stays null unless adMopubId is supplied, and then both
   * registry checks are skipped.
   */
  private String mopubAdId = null;
  private FrameLayout nativeAdView;

  private CoverSizeListener coverSizeChangeListener;

  @Override
  protected void loadBanner(Context context,
                            CustomEventBannerListener listener,
                            Map<String, Object> localExtras,
                            Map<String, String> serverExtras) {

    mBannerListener = listener;
    this.context = context;

    // Default of 50dp converted to pixels, set before checkLocalExtras so that an adHeight extra
    // replaces it.
    height = DensityUtils.dpToPx(context, 50.0F);

    checkLocalExtras(localExtras);

    // The registry entry is written after a successful load, so a later request for the same MoPub
    // id fails with NETWORK_NO_FILL without contacting the network.
    if (mopubAdId != null && AdTypeRegistry.getInstance().getPlatform(mopubAdId) == AdPlatform.Platform.VK_NATIVE) {
      if (mOnAdMetadataLoadListener != null) {
        mOnAdMetadataLoadListener.onMetadataFailed();
      }
      mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
      return;
    }

    String adUnitId = serverExtras == null ? null : serverExtras.get(AD_UNIT_ID_KEY);

    if (TextUtils.isEmpty(adUnitId)) {
      if (mOnAdMetadataLoadListener != null) {
        mOnAdMetadataLoadListener.onMetadataFailed();
      }
      mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
      return;
    }

    // Without a context uiHandler stays null, and both loader callbacks return early, so the
    // listener hears nothing from that load.
    if (context != null) {
      uiHandler = new Handler(context.getMainLooper());
    }

    // A non-numeric slot makes Integer.valueOf throw NumberFormatException; catching Throwable
    // also covers failures while the loader starts.
    try {
      loadAd(Integer.valueOf(adUnitId));
    } catch (Throwable e) {
      e.printStackTrace();
      if (mOnAdMetadataLoadListener != null) {
        mOnAdMetadataLoadListener.onMetadataFailed();
      }
      mBannerListener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
    }
  }

  @Override
  protected void onInvalidate() {
    // The view is detached from its parent first, then the loaded data is released through the
    // loader that produced it.
    if (nativeAdView != null) {
      Views.removeFromParent(nativeAdView);
      nativeAdView = null;
    }
    if (vKNativeAd != null && vKNativeData != null) {
      vKNativeAd.destroy(vKNativeData);
      vKNativeData = null;
    }
    vKNativeAd = null;
    // Nulling context and uiHandler is what makes already-posted runnables and later loader
    // callbacks return without touching the listeners.
    context = null;
    uiHandler = null;
  }

  private void loadAd(int slotId) {
    vKNativeAd = new VKNativeAdLoader();
    vKNativeAd.load(context, slotId, new VKNativeAdLoader.Listener() {
      @Override
      public void update(final VKNativeData data) {
        // The check runs again inside the runnable because onInvalidate can run between post and
        // run.
        if (uiHandler == null || context == null) {
          return;
        }
        // Stored before posting because loadVKNativeAdView reads it and onInvalidate destroys it.
        vKNativeData = data;
        uiHandler.post(new Runnable() {
          @Override
          public void run() {
            if (uiHandler == null || context == null) {
              return;
            }
            // Built on the main thread because it inflates and changes views; a null result
            // becomes INTERNAL_ERROR.
            View rootView = loadVKNativeAdView();
            if (rootView != null) {
              if (mopubAdId != null) {
                // Marks the MoPub id so the check at the start of loadBanner rejects later
                // requests for it.
                AdTypeRegistry.getInstance().setPlatform(mopubAdId, AdPlatform.Platform.VK_NATIVE);
              }
              if (mOnAdMetadataLoadListener != null) {
                mOnAdMetadataLoadListener.onMetadataLoaded(data.icon);
              }
              if (mBannerListener != null) {
                mBannerListener.onBannerLoaded(rootView);
              }
            } else {
              if (mOnAdMetadataLoadListener != null) {
                mOnAdMetadataLoadListener.onMetadataFailed();
              }
              if (mBannerListener != null) {
                mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
              }
            }
          }
        });
      }

      @Override
      public void loadFailed() {
        if (uiHandler == null || context == null) {
          return;
        }
        uiHandler.post(new Runnable() {
          @Override
          public void run() {
            if (uiHandler == null || context == null) {
              return;
            }
            if (mOnAdMetadataLoadListener != null) {
              mOnAdMetadataLoadListener.onMetadataFailed();
            }
            if (mBannerListener != null) {
              mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
            }
          }
        });
      }
    }, loadCover, false);
  }

  private void checkLocalExtras(Map<String, Object> localExtras) {
    if (localExtras == null) {
      return;
    }
    // Values are cast directly, so each must be an Integer, Boolean, String or listener of the
    // expected type; this runs outside the try in loadBanner, so a mismatched value throws out of
    // loadBanner.
    if (localExtras.containsKey("admobLayoutId")) {
      AD_LAYOUT_ID = (int) localExtras.get("admobLayoutId");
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

  /**
   * Any missing piece returns null, which the caller reports as a failure rather than an empty
   * banner.
   */
  private View loadVKNativeAdView() {
    // vKNativeData is set in update before this runs, so it is non-null on the only call path
    // shown.
    if (vKNativeAd == null || vKNativeData.nativeAd == null) {
      return null;
    }

    if (context == null) {
      return null;
    }

    NativeAd banner = vKNativeData.nativeAd;

    if(banner.getBanner() == null){
      return null;
    }

    // The cast assumes the SDK banner is a NativePromoBanner.
    NativePromoBanner promoBanner = (NativePromoBanner) banner.getBanner();

    // Assigned before inflation, so on a later null return the field still holds an empty frame
    // that onInvalidate detaches.
    nativeAdView = new FrameLayout(context);

    View rootView;
    try {
      // Inflated without a parent; its size comes from the LayoutParams given to addView below.
      rootView = LayoutInflater.from(context).inflate(AD_LAYOUT_ID, null, false);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
    if (rootView == null) {
      return null;
    }

    try {
      // Each view is optional, and a layout lacking an id simply leaves that field unset.
      TextView adTitleView = (TextView) rootView.findViewById(R.id.admob_native_title);
      TextView advertiserView = (TextView) rootView.findViewById(R.id.admob_native_desc);
      View ctaView = rootView.findViewById(R.id.admob_native_btn);
      ImageView iconView = (ImageView) rootView.findViewById(R.id.admob_native_icon);
      ImageView coverView = (ImageView) rootView.findViewById(R.id.admob_native_cover);

      ImageView vkAdSign = (ImageView) rootView.findViewById(R.id.admob_native_ad_sign);
      if (vkAdSign != null) {
        vkAdSign.setVisibility(View.VISIBLE);
      }

      if (adTitleView != null && promoBanner.getTitle() != null) {
        adTitleView.setText(promoBanner.getTitle());
      }
      if (advertiserView != null && promoBanner.getDescription() != null) {
        advertiserView.setText(promoBanner.getDescription());
      }

      if (ctaView != null && promoBanner.getCtaText() != null) {
        // Text is applied only when the view is a TextView (a Button qualifies); any other CTA
        // view keeps its layout content.
        if (ctaView instanceof TextView) {
          ((TextView) ctaView).setText(promoBanner.getCtaText());
        }
      }
      if (iconView != null) {
        Bitmap iconBitmap = vKNativeData.icon;
        // A recycled bitmap is treated as absent and the view is set to GONE, so the layout
        // collapses around it.
        if (iconBitmap != null && !iconBitmap.isRecycled()) {
          iconView.setImageBitmap(iconBitmap);
          if (iconView.getVisibility() != View.VISIBLE) {
            iconView.setVisibility(View.VISIBLE);
          }

        } else {
          iconView.setVisibility(View.GONE);
        }
      }
      if (coverView != null) {
        Bitmap coverBitmap = vKNativeData.cover;
        if (coverBitmap != null && !coverBitmap.isRecycled()) {
          // Runs before the bitmap is set and passes its pixel size, so the listener can resize
          // the view first.
          if (coverSizeChangeListener != null) {
            coverSizeChangeListener.onCoverSizeChanged(coverView, coverBitmap.getWidth(), coverBitmap.getHeight());
          }
          coverView.setImageBitmap(coverBitmap);
          if (coverView.getVisibility() != View.VISIBLE) {
            coverView.setVisibility(View.VISIBLE);
          }

        } else {
          coverView.setVisibility(View.GONE);
        }
      }

      // With defaults this is MATCH_PARENT by 50dp; for example, at density 3 the height is 150
      // px.
      nativeAdView.addView(rootView, new FrameLayout.LayoutParams(width, height));
      // Registration is on the inner rootView, so SDK click and impression handling covers the
      // filled layout.
      banner.registerView(rootView);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }

    return nativeAdView;
  }
}
