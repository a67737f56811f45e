/*
 * Adapts the myTarget NativeAd SDK to MoPub native ads. loadNativeAd validates slotId and reads
 * adLoadCover, then VKStaticNativeAd creates the SDK NativeAd, copies local extras into its custom
 * params, turns off automatic image loading and starts the load. onLoad copies the promo banner's
 * title, text, CTA, rating and image URLs, precaches the images through MoPub and then reports the
 * ad loaded; onNoAd reports no fill. MoPub's NativeClickHandler and ImpressionTracker watch the
 * prepared view and forward to the SDK through handleClick and recordImpression, while SDK onClick
 * and onShow notify MoPub.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;

import com.mopub.MopubCustomParamsUtils;
import com.my.target.nativeads.banners.NativePromoBanner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VKNative extends CustomEventNative {

  private boolean loadCover = false;

  @Override
  protected void loadNativeAd(Context context, CustomEventNativeListener customEventNativeListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {

    // A missing or empty slot is reported as INVALID_RESPONSE; serverExtras must be non-null for
    // this check.
    if (!isPlacementIdValid(serverExtras)) {
      customEventNativeListener.onNativeAdFailed(NativeErrorCode.INVALID_RESPONSE);
      return;
    }
    final String adUnitId = serverExtras.get("slotId");

    checkLocalExtras(localExtras);

    try {
      // A non-numeric slot throws NumberFormatException, caught below as UNSPECIFIED; the whole
      // localExtras map is passed on as custom params.
      new VKStaticNativeAd(context, Integer.valueOf(adUnitId), customEventNativeListener, localExtras, loadCover).load();
    } catch (Throwable error) {
      error.printStackTrace();
      customEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
    }
  }

  private void checkLocalExtras(Map<String, Object> localExtras) {
    if (localExtras == null) {
      return;
    }
    if (localExtras.containsKey("adLoadCover")) {
      loadCover = (boolean) localExtras.get("adLoadCover");
    }
  }

  private boolean isPlacementIdValid(Map<String, String> serverExtras) {
    String placeId = serverExtras.get("slotId");
    return placeId != null && placeId.length() > 0;
  }

  private static class VKStaticNativeAd extends StaticNativeAd implements com.my.target.nativeads.NativeAd.NativeAdListener {

    private final Context context;
    private com.my.target.nativeads.NativeAd nativeAd;
    private final CustomEventNative.CustomEventNativeListener listener;

    private Map<String, Object> customParams;
    private int placementId;
    private boolean loadCover;

    private final NativeClickHandler clickHandler;
    private final ImpressionTracker impressionTracker;

    public VKStaticNativeAd(final Context context, final int placementId, final CustomEventNativeListener customEventNativeListener, final Map<String, Object> customParams, final boolean loadCover) {
      this.context = context;
      this.listener = customEventNativeListener;
      this.placementId = placementId;
      this.customParams = customParams;
      this.loadCover = loadCover;
      this.clickHandler = new NativeClickHandler(context);
      this.impressionTracker = new ImpressionTracker(context);
    }

    /**
     * The listener is attached before load so no result is missed; automatic image loading is off
     * because images are precached in onLoad.
     */
    void load() {
      nativeAd = new com.my.target.nativeads.NativeAd(placementId, context);
      MopubCustomParamsUtils.fillCustomParams(nativeAd.getCustomParams(), customParams);
      nativeAd.setAutoLoadImages(false);
      nativeAd.setListener(this);
      nativeAd.load();
    }

    @Override
    public void onLoad(com.my.target.nativeads.NativeAd nativeAd) {
      // The cast assumes a NativePromoBanner; a null banner fails as INVALID_RESPONSE.
      NativePromoBanner promoBanner = (NativePromoBanner) nativeAd.getBanner();

      if (promoBanner == null) {
        listener.onNativeAdFailed(NativeErrorCode.INVALID_RESPONSE);
        return;
      }

      setTitle(promoBanner.getTitle());
      setText(promoBanner.getDescription());
      setCallToAction(promoBanner.getCtaText());
      // The cover URL is used only when requested and present, while the icon URL is used whenever
      // present.
      if (loadCover && promoBanner.getImage() != null && promoBanner.getImage().getUrl() != null) {
        setMainImageUrl(promoBanner.getImage().getUrl());
      }
      if (promoBanner.getIcon() != null && promoBanner.getIcon().getUrl() != null) {
        setIconImageUrl(promoBanner.getIcon().getUrl());
      }
      setStarRating((double)promoBanner.getRating());

      // Main image first, then icon; the ad is reported loaded only after every listed image
      // caches.
      final List<String> imageUrls = new ArrayList<String>();
      if (getMainImageUrl() != null) {
        imageUrls.add(getMainImageUrl());
      }
      if (getIconImageUrl() != null) {
        imageUrls.add(getIconImageUrl());
      }
      if (imageUrls.isEmpty()) {
        listener.onNativeAdLoaded(this);
        return;
      } else {
        NativeImageHelper.preCacheImages(context, imageUrls,
            new NativeImageHelper.ImageListener() {
              @Override
              public void onImagesCached() {
                if (listener != null) {
                  listener.onNativeAdLoaded(VKStaticNativeAd.this);
                }
              }

              @Override
              public void onImagesFailedToCache(NativeErrorCode errorCode) {
                if (listener != null) {
                  listener.onNativeAdFailed(errorCode);
                }
              }
            });
      }
    }

    @Override
    public void onNoAd(String reason, com.my.target.nativeads.NativeAd nativeAd) {
      if (listener != null) {
        listener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
      }
    }

    @Override
    public void onClick(com.my.target.nativeads.NativeAd nativeAd) {
      notifyAdClicked();
    }

    @Override
    public void onShow(com.my.target.nativeads.NativeAd nativeAd) {
      notifyAdImpressed();
    }

    @Override
    public void prepare(final View view) {
      super.prepare(view);
      // Clicks and impressions on the view are detected by MoPub's helpers, which call back into
      // handleClick and recordImpression.
      clickHandler.setOnClickListener(view, this);
      impressionTracker.addView(view, this);
    }

    @Override
    public void clear(final View view) {
      super.clear(view);
      clickHandler.clearOnClickListener(view);
      impressionTracker.clear();
    }

    @Override
    public void recordImpression(View view) {
      super.recordImpression(view);
      // nativeAd is null until load has run and after destroy.
      if (nativeAd != null) {
        nativeAd.handleShow();
      }
    }

    @Override
    public void handleClick(View view) {
      // Passes the clicked view to the SDK; after destroy nativeAd is null and the click is
      // ignored.
      if (nativeAd != null) {
        nativeAd.handleClick(view);
      }
    }

    @Override
    public void destroy() {
      // Removing the SDK listener stops SDK callbacks reaching this ad after destroy, and nulling
      // nativeAd makes the click and impression forwarding skip.
      super.destroy();
      impressionTracker.destroy();
      if (nativeAd != null) {
        nativeAd.setListener(null);
        nativeAd = null;
      }
    }
  }

}
