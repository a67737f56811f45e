/*
 * Launch screen that either shows a splash ad or waits briefly, then opens MainActivity and
 * finishes. onCreate initializes the app, lets the window draw behind the system bars, and asks
 * shouldShowAd whether to show an ad. On the ad path it arms a timeout message (what 0), creates
 * the ad, and shows it at once or shows a loading animation until onAdLoaded. The timeout,
 * onAdClosed and onAdFailedToLoad all lead to goToMain, while onAdOpened cancels the timeout.
 * onPause (when finishing) and onDestroy detach the ad listener and drop pending messages.
 */
package com.torsavia.videotomp3;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ContentFrameLayout;

import com.torsavia.videotomp3.application.AppInitializer;
import com.torsavia.videotomp3.utils.DisplayUtils;
import com.torsavia.videotomp3.utils.SharedPrefs;

import unnamed.AdConfig;
import unnamed.InterstitialAdManager;
import unnamed.SplashAd;
import unnamed.Analytics2;

public class SplashActivity extends AppCompatActivity implements SplashAd.Listener {

    private SplashAd splashAd;
    /**
     * Every message reaching this handler navigates to the main screen. Only what 0 is ever sent
     * or removed in this class.
     */
    private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            goToMain();
        }
    };
    private AnimationDrawable loadingAnimation;

    /**
     * Common exit used by the timeout, ad close and ad load failure.
     */
    private void goToMain() {
        overridePendingTransition(0, 0);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void applyFullscreenWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // On Lollipop and later, content is laid out behind both the status bar and the
            // navigation bar.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            // 0x22000000 is black with alpha 0x22, which is 34 of 255 or about 13% opacity. This
            // keeps a faint navigation bar over the content.
            window.setNavigationBarColor(0x22000000);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat only the status bar turns translucent. Older versions keep the default
            // window.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private boolean shouldShowAd() {
        // All three must hold for an ad. The first flag defaults to false and the second to true,
        // so an unset second flag means no ad.
        return !SharedPrefs.getBoolean("kmgJSgyY", false)
                && !SharedPrefs.getBoolean("qaU9l5Yt", true)
                && InterstitialAdManager.getInstance().canShowAd();
    }

    private void showLoadingView() {
        ContentFrameLayout layout = findViewById(android.R.id.content);
        View loadingView = LayoutInflater.from(this).inflate(R.layout.splash_loading_layout, null);
        // The reference is kept so stopLoadingAnimation can stop it on pause. The cast requires
        // the iv_loading drawable to be an AnimationDrawable.
        loadingAnimation = (AnimationDrawable) ((ImageView) loadingView.findViewById(R.id.iv_loading)).getDrawable();
        loadingAnimation.start();
        int softJump = 0;
        if (DisplayUtils.hasNavigationBar(this)) {
            softJump = DisplayUtils.getNavigationBarHeight(this);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
        // Example: with a 1920 px screen and a 126 px navigation bar, bottomMargin = 126 + 1920 /
        // 6 = 446 px. The -2 values are WRAP_CONTENT.
        params.bottomMargin = softJump + DisplayUtils.getScreenHeight(this) / 6;
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // Index 0 places the loading view beneath any existing children of the content frame.
        layout.addView(loadingView, 0, params);
    }

    private void stopLoadingAnimation() {
        // Null when the ad was already loaded or the ad path was skipped, because showLoadingView
        // never ran.
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
    }

    @Override
    public void onAdClosed() {
        goToMain();
    }

    @Override
    public void onAdOpened() {
        // Once the ad is open, the timeout is cancelled so it cannot cut the ad short. Navigation
        // then waits for onAdClosed.
        timeoutHandler.removeMessages(0);
    }

    @Override
    public void onAdFailedToLoad(int e) {
        goToMain();
    }

    @Override
    public void onAdLoaded() {
        // splashAd may already be cleared by onPause or onDestroy when a late load arrives.
        if (splashAd != null) {
            splashAd.show(this);
            Analytics2.trackEvent("SplashAd", "Show/Splash");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInitializer.initFromActivity(this);
        applyFullscreenWindow();
        if (shouldShowAd()) {
            long timeout = AdConfig.getInstance().getSplashTimeout();
            // The timeout is armed before the ad is created. A slow ad therefore still gives way
            // to the main screen after getSplashTimeout milliseconds.
            timeoutHandler.sendEmptyMessageDelayed(0, timeout);
            splashAd = InterstitialAdManager.getInstance().createSplashAd(getApplicationContext(), this);
            // A cached ad is shown immediately. Otherwise the loading view stays up until
            // onAdLoaded, onAdFailedToLoad or the timeout.
            if (splashAd.isLoaded()) {
                splashAd.show(this);
                Analytics2.trackEvent("SplashAd", "Show/Splash");
            } else {
                showLoadingView();
            }
        } else {
            // Without an ad, the splash waits a fixed 500 ms before opening the main screen.
            timeoutHandler.sendEmptyMessageDelayed(0, 500);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (splashAd != null) {
            // Detaching the listener keeps late ad callbacks from calling goToMain on a destroyed
            // activity.
            splashAd.setListener(null);
            splashAd = null;
        }
        timeoutHandler.removeMessages(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleanup happens only when the activity is finishing, which is earlier than onDestroy.
        // Callbacks that arrive after navigation then do nothing. A non-finishing pause keeps the
        // ad and the timer, but the loading animation stops on every pause.
        if (isFinishing()) {
            if (splashAd != null) {
                splashAd.setListener(null);
                splashAd = null;
            }
            timeoutHandler.removeMessages(0);
        }
        stopLoadingAnimation();
    }
}
