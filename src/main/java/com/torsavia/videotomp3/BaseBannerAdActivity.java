package com.torsavia.videotomp3;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.torsavia.videotomp3.ad.ListAdManager;
import com.torsavia.videotomp3.application.AppActivity;
import com.torsavia.videotomp3.application.AppContext;
import com.torsavia.videotomp3.bean.BaseMediaBean;
import com.torsavia.videotomp3.utils.AdConfigProvider;
import com.torsavia.videotomp3.utils.SharedPrefs;

import unnamed.AdRemovalManager;
import unnamed.BannerAdHolder;
import unnamed.BannerAdLoader;
import unnamed.InterstitialAdManager;
import unnamed.UnlockAdManager;

/**
 * Each Activity uses a banner ad, associated with its View
 */
public abstract class BaseBannerAdActivity extends AppActivity
        implements UnlockAdManager.StatusListener, AdRemovalManager.PurchaseListener {
    private BannerAdLoader bannerAd;
    private ViewGroup bannerContainer;
    private Runnable finishAdTask;

    /**
     * The container can only be found after setContentView. It is hidden at once when ads are off
     * or the screen shows no banner.
     */
    private void refreshBannerContainer() {
        if (bannerContainer == null) {
            bannerContainer = findViewById(2131296322);
        }
        if (isPro || !shouldShowBanner()) {
            setBannerVisible(false);
        }
    }

    private void showBannerAd() {
        // The bannerContainer stays null until setContentView() has been called
        if (bannerContainer == null || isPro || !shouldShowBanner()) {
            return;
        }
        if (bannerAd == null) {
            bannerAd = new BannerAdLoader();
        }
        // Load only when this container is not the one the banner holder already uses
        if (bannerContainer != BannerAdHolder.getInstance().getContainer()) {
            bannerAd.load(this, bannerContainer, getBannerAdUnitId());
        }
    }

    /**
     * Cancels the pending preload before leaving for the result page of the queued bean.
     * videoMode lets the page offer its speed tip; fromMain makes its back button return to
     * MainActivity.
     */
    protected void openResultPage(BaseMediaBean bean, boolean videoMode, String source,
                                  boolean fromMain, boolean speedTip) {
        if (finishAdTask != null) {
            AppContext.getInstance().removeCallbacks(finishAdTask);
        }
        FinishActivity.startWithSpeedTip(this, bean, videoMode, source, fromMain, speedTip);
    }

    protected void openResultPage(BaseMediaBean bean, boolean videoMode, String source,
                                  boolean fromMain) {
        openResultPage(bean, videoMode, source, fromMain, false);
    }

    @Override
    public void onTaskProgress(AdRemovalManager.PurchaseState state) {
        // The flag is re-read from preferences, not taken from the passed state.
        onProStateChanged(SharedPrefs.getBoolean("kmgJSgyY", false));
        if (isPro) {
            setBannerVisible(false);
        }
    }

    @Override
    public void onPurchaseResult(int i, boolean b, int i1) {
        /* nop */
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isPro = SharedPrefs.getBoolean("kmgJSgyY", false);
        // The preload delay comes from config and falls back to 0. Subclasses opt out through
        // allowFinishAd.
        if (!isPro && allowFinishAd()) {
            finishAdTask = () -> {
                ListAdManager.getInstance().preload();
                InterstitialAdManager.getInterstitialInstance().preload();
            };
            AppContext.getInstance().postDelayed(finishAdTask,
                    AdConfigProvider.getInstance().getInt("finishAdDelayTime", 0));
        }
    }

    @Override
    protected void onDestroy() {
        // onStop may already have destroyed the banner while finishing; the null check keeps
        // destroy to one call.
        super.onDestroy();
        if (bannerAd != null) {
            bannerAd.destroy(bannerContainer);
            bannerAd = null;
        }
        if (finishAdTask != null) {
            AppContext.getInstance().removeCallbacks(finishAdTask);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume and does nothing until a layout has been set.
        showBannerAd();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isFinishing()) {
            if (bannerAd != null) {
                bannerAd.destroy(bannerContainer);
                bannerAd = null;
            }
            if (finishAdTask != null) {
                AppContext.getInstance().removeCallbacks(finishAdTask);
            }
        }
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        refreshBannerContainer();
    }

    protected void setBannerVisible(boolean visible) {
        if (bannerContainer != null) {
            bannerContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Screens without a banner return false.
     */
    protected boolean shouldShowBanner() {
        return true;
    }

    /**
     * Called when the banner in the container loaded or went away.
     */
    protected void onBannerStateChanged(boolean loaded) {
    }

    /**
     * The ad unit handed to the banner loader; null takes the loader's default.
     */
    public String getBannerAdUnitId() {
        return null;
    }

    protected boolean allowFinishAd() {
        return true;
    }

}
