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
    protected boolean adsDisabled;
    private Runnable finishAdTask;

    /**
     * The container can only be found after setContentView. It is hidden at once when ads are off.
     */
    private void refreshBannerContainer() {
        if (bannerContainer == null) {
            bannerContainer = findViewById(2131296322);
        }
        if (adsDisabled) {
            hideBannerAd();
        }
    }

    private void showBannerAd() {
        // The bannerContainer stays null until setContentView() has been called
        if (bannerContainer == null || adsDisabled) {
            return;
        }
        if (bannerAd == null) {
            bannerAd = new BannerAdLoader();
        }
        // Load only when this container is not the one the banner holder already uses
        if (bannerContainer != BannerAdHolder.getInstance().getContainer()) {
            bannerAd.load(this, bannerContainer, null);
        }
    }

    /**
     * Cancels the pending preload before leaving for the finish screen.
     */
    protected void finishWithResult(BaseMediaBean baseMediaBean, boolean calledByCode) {
        if (finishAdTask != null) {
            AppContext.getInstance().cancelCallbacks(finishAdTask);
        }
        FinishActivity.start(this, baseMediaBean, calledByCode);
    }

    @Override
    public void onTaskProgress(AdRemovalManager.PurchaseState state) {
        // The flag is re-read from preferences, not taken from the passed state.
        adsDisabled = SharedPrefs.getBoolean2("kmgJSgyY", false);
        if (adsDisabled) {
            hideBannerAd();
        }
    }

    @Override
    public void onPurchaseResult(int i, boolean b, int i1) {
        /* nop */
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adsDisabled = SharedPrefs.getBoolean2("kmgJSgyY", false);
        // The preload delay comes from config and falls back to 0. Subclasses opt out through
        // allowFinishAd.
        if (!adsDisabled && allowFinishAd()) {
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
            AppContext.getInstance().cancelCallbacks(finishAdTask);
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
                AppContext.getInstance().cancelCallbacks(finishAdTask);
            }
        }
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        refreshBannerContainer();
    }

    protected void hideBannerAd() {
        if (bannerContainer != null) {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    protected boolean allowFinishAd() {
        return true;
    }

}
