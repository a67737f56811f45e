/*
 * Adapts the Altamob SDK to MoPub native ads. loadNativeAd checks network availability, SDK
 * initialization and a non-empty altamob_id, then has AltamobStaticNativeAd request ads through
 * ADNatived. As the SDK's ADListener, the static ad copies the first returned ad into its
 * StaticNativeAd fields, precaches the cover and icon, and only then reports it loaded; onError
 * maps SDK errors to NativeErrorCode values. SDK click and show callbacks are forwarded to MoPub,
 * and prepare hands the rendered view to the SDK.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;

import com.cc.promote.R;
import com.mobi.sdk.AD;
import com.mobi.sdk.ADError;
import com.mobi.sdk.ADListener;
import com.mobi.sdk.ADNatived;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.AltamobNativeLoader;
import unnamed.NetworkChecker;

public class AltamobNative extends CustomEventNative {

  public static final String PLACEMENT_ID_KEY = "altamob_id";
  private boolean loadCover = false;

  @Override
  protected void loadNativeAd(final Context context,
                                   final CustomEventNativeListener customEventNativeListener,
                                   final Map<String, Object> localExtras,
                                   final Map<String, String> serverExtras) {

    // Checked first so the SDK is not initialized while offline.
    if (!NetworkChecker.isNetworkAvailable(context)) {
      customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
      return;
    }

    // If initialization has not finished when this call returns, the request fails as no fill
    // rather than waiting.
    AltamobNativeLoader.initialize(context);
    if (!AltamobNativeLoader.isInitialized()) {
      customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
      return;
    }

    // serverExtras must be non-null here because isPlacementIdValid reads it directly.
    if (!isPlacementIdValid(serverExtras)) {
      customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
      return;
    }
    final String placementId = serverExtras.get(PLACEMENT_ID_KEY);
    checkLocalExtras(localExtras);
    // Any Throwable from building the ADNatived or starting the load is reported as
    // CONNECTION_ERROR.
    try {
      new AltamobStaticNativeAd(context, new ADNatived(context, placementId, 1),
          customEventNativeListener, loadCover).load();
    } catch (Throwable e) {
      e.printStackTrace();
      customEventNativeListener.onNativeAdFailed(NativeErrorCode.CONNECTION_ERROR);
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

  private boolean isPlacementIdValid(final Map<String, String> serverExtras) {
    String placeId = serverExtras.get(PLACEMENT_ID_KEY);
    // Only null and the empty string are rejected; a whitespace-only id passes.
    return placeId != null && placeId.length() > 0;
  }

  static class AltamobStaticNativeAd extends StaticNativeAd implements ADListener {
    private final Context context;
    private final ADNatived adNative;
    /**
     * Set in onLoaded; prepare passes it to the SDK, so views must be prepared only after a
     * successful load.
     */
    private AD adItem;
    private final CustomEventNative.CustomEventNativeListener listener;
    private boolean loadCover;

    public AltamobStaticNativeAd(final Context context, final ADNatived adNative, final CustomEventNative.CustomEventNativeListener listener, boolean loadCover) {
      this.context = context;
      this.adNative = adNative;
      this.listener = listener;
      this.loadCover = loadCover;
    }

    void load() {
      adNative.loadAd(this);
    }

    @Override
    public void onLoaded(final List<AD> ads, final String placementid) {

      if ((ads == null) || ads.isEmpty()) {
        listener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
        return;
      }
      // Only the first ad is used, and any others in the list are ignored.
      adItem = ads.get(0);
      setTitle(adItem.getTitle());
      setText(adItem.getDesc());
      setIconImageUrl(adItem.getIcon_url());
      // The call-to-action text is a fixed app string, not a field of the ad.
      setCallToAction(context.getString(R.string.install));
      if (loadCover) {
        setMainImageUrl(adItem.getCover_url());
      }

      // The cover is added before the icon, and both must cache before the ad counts as loaded.
      final List<String> imageUrls = new ArrayList<String>();
      if (getMainImageUrl() != null) {
        imageUrls.add(getMainImageUrl());
      }
      if (getIconImageUrl() != null) {
        imageUrls.add(getIconImageUrl());
      }
      // With no image URLs the ad is reported loaded at once, without caching.
      if (imageUrls.isEmpty()) {
        listener.onNativeAdLoaded(this);
        return;
      } else {
        NativeImageHelper.preCacheImages(context, imageUrls,
            new NativeImageHelper.ImageListener() {
              @Override
              public void onImagesCached() {
                listener.onNativeAdLoaded(AltamobStaticNativeAd.this);
              }

              @Override
              public void onImagesFailedToCache(NativeErrorCode errorCode) {
                listener.onNativeAdFailed(errorCode);
              }
            });
      }
    }

    @Override
    public void onError(final ADError errorCode, final String placementid) {
      // NETWORK_ERROR and CONFIG_ERROR both map to CONNECTION_ERROR; any error not listed maps to
      // UNSPECIFIED.
      if (errorCode == ADError.NO_FILL) {
        listener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
      } else if (errorCode == ADError.NETWORK_ERROR) {
        listener.onNativeAdFailed(NativeErrorCode.CONNECTION_ERROR);
      } else if (errorCode == ADError.CONFIG_ERROR) {
        listener.onNativeAdFailed(NativeErrorCode.CONNECTION_ERROR);
      } else if (errorCode == ADError.SERVER_ERROR) {
        listener.onNativeAdFailed(NativeErrorCode.SERVER_ERROR_RESPONSE_CODE);
      } else {
        listener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
      }
    }

    @Override
    public void onClick(final AD ad, final String placementid) {
      notifyAdClicked();
    }

    @Override
    public void onShowed(final AD ad, final String placementid) {
      notifyAdImpressed();
    }

    @Override
    public void prepare(View view) {
      adNative.registerViewForInteraction(adItem,view);
    }

    @Override
    public void clear(final View view) {
      super.clear(view);
    }

    @Override
    public void destroy() {
      // The base cleanup runs first, then the SDK loader is released.
      super.destroy();
      adNative.destroy();
    }
  }
}
