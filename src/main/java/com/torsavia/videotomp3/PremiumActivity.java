/*
 * Shows the premium purchase screen and routes the user's plan choice to the shared EventBusHelper
 * billing singleton. onCreate reads the current PurchaseState, and setupViews builds one of two
 * layouts from it: plan cards with prices and a continue button for non-premium users, or a status
 * panel for premium users. Card clicks store a product id in selectedPlan, the continue button
 * passes it to EventBusHelper, and results come back through the PurchaseListener callbacks, which
 * log analytics and close the screen on success. Pressing back may first show a throttled exit
 * popup offering the yearly plan through the same purchase path.
 */
package com.torsavia.videotomp3;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.torsavia.videotomp3.application.AppActivity;
import com.torsavia.videotomp3.application.App;

import java.util.Locale;

import mp3videoconverter.videotomp3.videotomp3converter.R;
import com.airbnb.lottie.TextDelegate;
import unnamed.DensityUtil;
import unnamed.MessageUtils;
import unnamed.EventBusHelper;
import unnamed.PurchaseFailedDialog;
import unnamed.PrefUtils;
import unnamed.MediaUtils2;
import unnamed.Analytics;

/**
 * Registered as an EventBusHelper listener from onCreate until onDestroy. billingState must be set
 * before setupViews or any click handler runs, because they call isPremium on it directly.
 */
public class PremiumActivity extends AppActivity
        implements View.OnClickListener, EventBusHelper.PurchaseListener {

    private TextView monthTitle;
    private TextView yearTitle;
    private TextView lifetimeTitle;
    private TextView monthTag;
    private TextView yearTag;
    private TextView lifetimeTag;
    private TextView yearPrice;

    private View monthCard;
    private View yearCard;
    private View lifetimeCard;

    /**
     * Shown only when EventBusHelper returns a non-empty original price; its text color follows
     * the lifetime card's selection state.
     */
    private TextView strikePriceView;
    /**
     * Product id sent to EventBusHelper when continue is pressed; it starts as the yearly id for
     * non-premium users and stays null for premium ones.
     */
    private String selectedPlan;
    /**
     * Set only by the exit popup's buy button, which switches selectedPlan to yearly; the failure
     * dialog's callback moves it back into selectedPlan and clears it.
     */
    private String previousPlan;
    private TextView summaryText;
    /**
     * Latest purchase state; read once in onCreate and replaced on every onPurchaseStateChanged
     * callback.
     */
    private EventBusHelper.PurchaseState billingState;
    /**
     * True only while a purchase started from the exit popup is pending, so the success path can
     * log the popup-specific events once.
     */
    private boolean purchaseInProgress;
    /**
     * Caller-supplied entry label from the intent; when non-empty it is built into analytics
     * values such as "<label>_PV" and "<label>_Click".
     */
    private String entrySource;
    private TextView termsText;

    /**
     * Returns fullText with the first occurrence of highlightText sized from DensityUtil.spToPx
     * for 18 and recolored. A match at index 0, or no match (indexOf gives -1), leaves the text
     * unstyled; e.g. a highlight found at index 9 with length 5 is styled over characters 9 to 13.
     */
    private SpannableString buildHighlightedText(String fullText, String highlightText) {
        SpannableString spannableString = new SpannableString(fullText);
        int startIndex = fullText.indexOf(highlightText);
        if (startIndex > 0) {
            int endIndex = startIndex + highlightText.length();
            spannableString.setSpan(new AbsoluteSizeSpan(DensityUtil.spToPx(PremiumActivity.this, 18)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c2)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Maps a product id to the prefix of SubscriptionPage analytics events, e.g. the yearly id
     * yields "Yearly_ClickContinue". An unknown or null id returns an empty string, because the
     * literal is the receiver of equals, so the event becomes "_ClickContinue".
     */
    private String getPlanLabel(String plan) {
        if ("video2mp3.month".equals(plan)) {
            return "Monthly";
        } else if ("video2mp3.year".equals(plan)) {
            return "Yearly";
        } else if ("com.torsavia.v2m.removead".equals(plan)) {
            return "Lifetime";
        }
        return "";
    }

    /**
     * Picks the status text for the owned product in the premium layout; an empty result makes
     * setupViews hide the tag view instead of showing blank text.
     */
    private String getPlanDescription(String plan) {
        if ("video2mp3.month".equals(plan)) {
            return getString(R.string.hq);
        } else if ("video2mp3.year".equals(plan)) {
            return getString(R.string.ad);
        } else if ("com.torsavia.v2m.removead".equals(plan)) {
            return  getString(R.string.gr);
        }
        return "";
    }

    /**
     * Binds views and fills them according to billingState, so it must run after billingState is
     * assigned in onCreate. Non-premium users get three selectable plan cards priced from
     * EventBusHelper, with yearly preselected. Premium users get the cards, the continue button
     * and the summary hidden, and a status panel for the owned product.
     */
    private void setupViews() {
        Toolbar toolbar = findViewById(R.id.a0u);
        toolbar.setNavigationOnClickListener(PremiumActivity.this::onNavigationClick);
        MediaUtils2.loadImage(((ImageView) findViewById(R.id.kw)), R.drawable.g9);
        updateTitle();
        monthTitle = findViewById(R.id.a2z);
        yearTitle = findViewById(R.id.a31);
        lifetimeTitle = findViewById(R.id.a2y);

        monthTag = findViewById(R.id.a2m);
        yearTag = findViewById(R.id.a44);
        yearPrice = findViewById(R.id.a45);
        lifetimeTag = findViewById(R.id.a2c);

        monthCard = findViewById(R.id.oq);
        yearCard = findViewById(R.id.pl);
        lifetimeCard = findViewById(R.id.on);

        strikePriceView = findViewById(R.id.a2d);
        summaryText = findViewById(R.id.a2x);
        termsText = findViewById(R.id.a3r);
        termsText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        termsText.getPaint().setAntiAlias(true);
        termsText.setOnClickListener(this);

        LottieAnimationView animationView = findViewById(R.id.pq);
        ConstraintLayout bottomLayout = findViewById(R.id.o1);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) bottomLayout.getLayoutParams();
        int navBarHeight = 0;
        if (DensityUtil.hasNavigationBar(this)) {
            navBarHeight = DensityUtil.getNavigationBarHeight(this);
        }
        // The window draws behind a transparent navigation bar (see initSystemBars), so the bottom
        // block is lifted by the bar height plus 16 dp. For example, a 126 px bar plus 16 dp worth
        // 48 px gives a 174 px margin.
        layoutParams.bottomMargin = navBarHeight + DensityUtil.dpToPx(this, 16);
        if (!billingState.isPremium()) {
            int menuRes;
            // Yearly is preselected, matching the summary text filled in below from the yearly
            // price.
            selectedPlan = "video2mp3.year";
            menuRes = R.menu.i;
            toolbar.inflateMenu(menuRes);
            // The restore button lives inside a menu item's action view, so it can only be found
            // after inflateMenu.
            View restoreLayout = toolbar.getMenu().findItem(R.id.ww).getActionView();
            restoreLayout.findViewById(R.id.uh).setOnClickListener(this);
            // A repeat count of -1 makes the Lottie animation loop indefinitely.
            animationView.setRepeatCount(-1);
            // TextDelegate replaces the animation's "Continue" text with the localized string, so
            // the button label is translated while the animation plays.
            TextDelegate textDelegate = new TextDelegate(animationView);
            textDelegate.setText("Continue", getString(R.string.c3));
            animationView.setTextDelegate(textDelegate);
            animationView.setOnClickListener(this);
            monthCard.setOnClickListener(this);
            yearCard.setOnClickListener(this);
            lifetimeCard.setOnClickListener(this);
            // Prices come straight from EventBusHelper; onCreate later shrinks all three titles to
            // one common size that fits the cards.
            lifetimeTitle.setText(EventBusHelper.getInstance().getLifetimePrice());
            monthTitle.setText(EventBusHelper.getInstance().getMonthPrice());
            yearTitle.setText(EventBusHelper.getInstance().getYearPrice());
            summaryText.setText(String.format(getString(R.string.q9), EventBusHelper.getInstance().getYearPrice()));
            summaryText.setVisibility(View.VISIBLE);
            // The struck-through price is optional; with an empty value the view keeps the
            // visibility it has in the layout.
            String strikePrice = EventBusHelper.getInstance().getOriginalPrice(0.5);
            if (!TextUtils.isEmpty(strikePrice)) {
                strikePriceView.setText(strikePrice);
                strikePriceView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                strikePriceView.getPaint().setAntiAlias(true);
                strikePriceView.setVisibility(View.VISIBLE);
            }

            // Rendered as "<price>/<unit string>" and shown only when a per-month figure for the
            // yearly plan is available.
            String yearPriceText = EventBusHelper.getInstance().getYearMonthlyPrice();
            if (!TextUtils.isEmpty(yearPriceText)) {
                yearPrice.setText(String.format("%s/%s", yearPriceText, getString(R.string.ho)));
                yearPrice.setVisibility(View.VISIBLE);
            }

            // In the non-premium case the underlined link opens the terms screen (see onClick).
            termsText.setText(getString(R.string.o_) + " >>");
        } else {
            // Premium users see the status panel instead of the purchase UI. The link text set at
            // the end of this branch changes because onClick sends this view to subscription
            // management when the user is premium.
            findViewById(R.id.pj).setVisibility(View.VISIBLE);
            findViewById(R.id.da).setVisibility(View.GONE);
            findViewById(R.id.oi).setVisibility(View.GONE);
            animationView.setVisibility(View.GONE);
            monthCard.setVisibility(View.GONE);
            yearCard.setVisibility(View.GONE);
            lifetimeCard.setVisibility(View.GONE);
            summaryText.setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.lg)).setImageResource(R.drawable.p3);
            MediaUtils2.loadBackground(findViewById(R.id.pj), R.drawable.gf, R.drawable.d5);
            // The owned product id drives both the tag text and the status message set below,
            // which differs for the lifetime product.
            String skuId = EventBusHelper.getInstance().getPurchasedSku();
            TextView tagView = findViewById(R.id.a1e);
            String planDescription = getPlanDescription(skuId);
            if (!TextUtils.isEmpty(planDescription)) {
                tagView.setText(planDescription);
            } else {
                tagView.setVisibility(View.GONE);
            }
            ((TextView) findViewById(R.id.a41)).setText(TextUtils.equals(skuId, "com.torsavia.v2m.removead") ? R.string.q5 : R.string.q6);
            termsText.setText(getString(R.string.gy) + " >>");
        }
    }

    /**
     * Toolbar navigation goes through onBackPressed, so it gets the same exit popup and analytics
     * as the back key.
     */
    private void onNavigationClick(View view) {
        onBackPressed();
    }

    /**
     * Closes the screen after a restore only when the call reported success and billingState,
     * updated through onPurchaseStateChanged, already shows premium; otherwise the user stays on
     * this page.
     */
    private void onRestoreResult(boolean result) {
        if (result && !isFinishing() && billingState != null && billingState.isPremium()) {
            finishWithResult();
        }
    }

    /**
     * Returns the largest size in sp, from 20 down to 14, at which tv's current text fits within
     * maxWidth pixels. Each step sets the size on tv's own paint and measures the text. For
     * example, with maxWidth 300, widths of 320 at size 20 and 304 at size 19 fail, and 288 at
     * size 18 returns 18. Text still too wide at 14 gets 14, and a null view or a width of zero or
     * less gets 20. Callers apply the result with setTextSize, which replaces the size left on the
     * paint.
     */
    private int fitTextSize(TextView tv, int maxWidth) {
        int maxTextSize = 20;
        int minTextSize = 14;

        if (tv == null || maxWidth <= 0) return maxTextSize;

        TextPaint tp = tv.getPaint();

        // Shrink the text size step by step until the text fits into maxWidth
        for (int i = maxTextSize; i >= minTextSize; i--) {
            tp.setTextSize(DensityUtil.spToPx(PremiumActivity.this, i));
            int targetWidth = (int) tp.measureText(tv.getText().toString());

            if (targetWidth <= maxWidth) {
                return i;
            }
        }
        return minTextSize;
    }

    /**
     * start() sets this extra only for callers that are MainActivity; in that case MainActivity is
     * started before this screen finishes.
     */
    private void finishWithResult() {
        if (getIntent().getBooleanExtra("x2ggZsw0", false)) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    @Override
    protected boolean useCustomSystemBars() {
        return true;
    }

    @Override
    protected void initSystemBars() {
        // Clearing the translucent flags lets the transparent bar colors below take effect.
        // LAYOUT_FULLSCREEN draws content behind the bars, and HIDE_NAVIGATION with
        // IMMERSIVE_STICKY keeps the navigation bar hidden until a swipe briefly reveals it.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ah);
        // EventBusHelper is initialized before its state is read, and billingState must be set
        // before setupViews, which calls isPremium on it.
        EventBusHelper.getInstance().init();
        billingState = EventBusHelper.getInstance().getPurchaseState();
        setupViews();
        // Registered after the views exist and removed again in onDestroy.
        EventBusHelper.getInstance().addListener(this);
        // The plan titles can only be measured after layout, so a one-shot global layout listener
        // sizes them. Premium users skip this because their cards are hidden.
        if (!billingState.isPremium()) {
            monthCard.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed immediately so later layout passes, including those triggered by the
                    // size changes below, do not run it again.
                    monthCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int cardWidth = monthCard.getWidth();
                    // The month card's width minus 4 dp is the limit used for every title.
                    int maxWidth = cardWidth - DensityUtil.dpToPx(PremiumActivity.this, 4);
                    // Picks the title with the most characters and keeps the earlier card on ties;
                    // e.g. lengths 5, 6 and 6 select the yearly title.
                    String monthTitleText = monthTitle.getText().toString();
                    int targetLen = monthTitleText.length();
                    TextView targetTV = monthTitle;

                    String yearTitleText = yearTitle.getText().toString();
                    int currLen = yearTitleText.length();
                    if (currLen > targetLen) {
                        targetTV = yearTitle;
                        targetLen = currLen;
                    }
                    String permanentTitleText = lifetimeTitle.getText().toString();
                    currLen = permanentTitleText.length();
                    if (currLen > targetLen) {
                        targetTV = lifetimeTitle;
                        targetLen = currLen;
                    }

                    // One size is applied to all three titles so the cards keep a uniform look.
                    int targetTextSize = fitTextSize(targetTV, maxWidth);

                    monthTitle.setTextSize(targetTextSize);
                    monthTitle.setText(monthTitle.getText().toString());

                    yearTitle.setTextSize(targetTextSize);
                    yearTitle.setText(yearTitle.getText().toString());

                    lifetimeTitle.setTextSize(targetTextSize);
                    lifetimeTitle.setText(lifetimeTitle.getText().toString());
                }
            });
        }
        if (getIntent() != null) {
            // Read after setupViews; onStart, which runs after onCreate, is the first code to use
            // it.
            entrySource = getIntent().getStringExtra("gm4Zsw2h");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addListener in onCreate so no purchase callbacks reach this activity after it
        // is destroyed.
        EventBusHelper.getInstance().removeListener(this);
    }

    /**
     * Highlights the card for the given plan with one background and text color pair and resets
     * the other two cards to another pair. The yearly price line gets its own color when yearly is
     * chosen, and the struck price follows the lifetime card. The summary shows the monthly or
     * yearly price, or becomes INVISIBLE for lifetime, which keeps its space in the layout. An
     * unknown id changes nothing.
     */
    private void updatePlanSelection(String plan) {
        if ("video2mp3.month".equals(plan)) {
            monthCard.setBackgroundResource(R.drawable.ge);
            monthTag.setTextColor(getResources().getColor(R.color.b9));
            monthTitle.setTextColor(getResources().getColor(R.color.b9));

            yearCard.setBackgroundResource(R.drawable.gd);
            yearTag.setTextColor(getResources().getColor(R.color.by));
            yearTitle.setTextColor(getResources().getColor(R.color.by));
            yearPrice.setTextColor(getResources().getColor(R.color.by));

            lifetimeCard.setBackgroundResource(R.drawable.gd);
            lifetimeTag.setTextColor(getResources().getColor(R.color.by));
            lifetimeTitle.setTextColor(getResources().getColor(R.color.by));
            strikePriceView.setTextColor(getResources().getColor(R.color.by));

            summaryText.setText(String.format(getString(R.string.q3), EventBusHelper.getInstance().getMonthPrice()));
            summaryText.setVisibility(View.VISIBLE);
        } else if ("video2mp3.year".equals(plan)) {
            monthCard.setBackgroundResource(R.drawable.gd);
            monthTag.setTextColor(getResources().getColor(R.color.by));
            monthTitle.setTextColor(getResources().getColor(R.color.by));

            yearCard.setBackgroundResource(R.drawable.ge);
            yearTag.setTextColor(getResources().getColor(R.color.b9));
            yearTitle.setTextColor(getResources().getColor(R.color.b9));
            yearPrice.setTextColor(getResources().getColor(R.color.c2));

            lifetimeCard.setBackgroundResource(R.drawable.gd);
            lifetimeTag.setTextColor(getResources().getColor(R.color.by));
            lifetimeTitle.setTextColor(getResources().getColor(R.color.by));
            strikePriceView.setTextColor(getResources().getColor(R.color.by));

            summaryText.setText(String.format(getString(R.string.q9), EventBusHelper.getInstance().getYearPrice()));
            summaryText.setVisibility(View.VISIBLE);
        } else if ("com.torsavia.v2m.removead".equals(plan)) {
            monthCard.setBackgroundResource(R.drawable.gd);
            monthTag.setTextColor(getResources().getColor(R.color.by));
            monthTitle.setTextColor(getResources().getColor(R.color.by));
            yearCard.setBackgroundResource(R.drawable.gd);
            yearTag.setTextColor(getResources().getColor(R.color.by));
            yearTitle.setTextColor(getResources().getColor(R.color.by));
            yearPrice.setTextColor(getResources().getColor(R.color.by));
            lifetimeCard.setBackgroundResource(R.drawable.ge);
            lifetimeTag.setTextColor(getResources().getColor(R.color.b9));
            lifetimeTitle.setTextColor(getResources().getColor(R.color.b9));
            strikePriceView.setTextColor(getResources().getColor(R.color.b9));
            summaryText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPurchaseStateChanged(EventBusHelper.PurchaseState state) {
        // Only the cached state is updated; the views built by setupViews stay as they are.
        billingState = state;
    }

    @Override
    public void onPurchaseResult(int requestCode, boolean result, int errorCode) {
        // 1153 is the request code this screen passes to every purchase call, so results for other
        // request codes are ignored. Results that arrive while the activity is finishing are also
        // ignored.
        if (requestCode == 1153 && !isFinishing()) {
            if (result) {
                // The toast text is chosen from the plan that was bought; an unknown plan shows an
                // empty string.
                String message = "video2mp3.month".equals(selectedPlan) ? getString(R.string.q4) :
                        "video2mp3.year".equals(selectedPlan) ? getString(R.string.q_) :
                                "com.torsavia.v2m.removead".equals(selectedPlan) ? getString(R.string.q1) : "";
                MessageUtils.showToast(message);
                Analytics.logEvent("SubscriptionPage", getPlanLabel(selectedPlan) + "_SuccessfulPurchase");
                if (!TextUtils.isEmpty(entrySource)) {
                    Analytics.logEvent("ProEntry_PurchaseSuccess", String.format("%s_Success", entrySource));
                }
                // purchaseInProgress marks a purchase started from the exit popup, so its extra
                // events are logged once and the flag is then reset.
                if (purchaseInProgress) {
                    purchaseInProgress = false;
                    if ("video2mp3.year".equals(selectedPlan)) {
                        Analytics.logEvent("Exit_Popup_VIP", "Popup_YearPurchase");
                        Analytics.logEvent("ProEntry_PurchaseSuccess", String.format("Exit_Popup_%s", "YearPurchase"));
                    }
                }
                finishWithResult();
            } else {
                // On failure the flag is cleared and the failure dialog is shown. Its callback
                // restores the plan chosen before the exit popup switched to yearly, when there
                // was one.
                purchaseInProgress = false;
                PurchaseFailedDialog.show(this, 1153, selectedPlan, dialog -> {
                    if (!TextUtils.isEmpty(previousPlan)) {
                        selectedPlan = previousPlan;
                        previousPlan = null;
                    }
                });
                Analytics.logEvent("SubscriptionPage", getPlanLabel(selectedPlan) + "_FailedPurchase");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The screen closes only when no exit popup is shown; otherwise back leaves the popup open
        // over the page.
        Analytics.logEvent("SubscriptionPage", "Click_Back");
        boolean isShow = showExitPopup();
        if (!isShow) {
            finish();
        }
    }

    /**
     * An English locale gets a fixed English title; any other locale, or a null one, uses the
     * app_name resource.
     */
    private void updateTitle() {
        TextView title = findViewById(R.id.a3t);
        Locale locale = App.getInstance().getLocale();
        boolean b = locale != null && Locale.ENGLISH.getLanguage().equals(locale.getLanguage());
        title.setText(b ? "Video to MP3" : getString(R.string.app_name));
    }

    @Override
    public void onClick(View view) {
        // Card clicks only change selectedPlan and the highlight; a purchase starts only from the
        // continue button.
        switch (view.getId()) {
            case R.id.on:
                selectedPlan = "com.torsavia.v2m.removead";
                updatePlanSelection(selectedPlan);
                break;
            case R.id.oq:
                selectedPlan = "video2mp3.month";
                updatePlanSelection(selectedPlan);
                break;
            case R.id.pl:
                selectedPlan = "video2mp3.year";
                updatePlanSelection(selectedPlan);
                break;
            case R.id.pq:
                Analytics.logEvent("SubscriptionPage", getPlanLabel(selectedPlan) + "_ClickContinue");
                Analytics.logEvent("SubscriptionPage", "Click_Continue");
                if (!TextUtils.isEmpty(entrySource)) {
                    Analytics.logEvent("ProEntry_Click", String.format("%s_Click", entrySource));
                }
                // Lifetime goes through purchaseLifetime, and both subscriptions go through
                // subscribe with the product id. Both use request code 1153, so onPurchaseResult
                // handles their results.
                if (!billingState.isPremium()) {
                    if ("com.torsavia.v2m.removead".equals(selectedPlan)) {
                        EventBusHelper.getInstance().purchaseLifetime(this, 1153);
                    } else {
                        EventBusHelper.getInstance().subscribe(this, 1153, selectedPlan);
                    }
                }
                break;
            case R.id.a3r:
                // The same link opens subscription management for premium users and the terms
                // screen for everyone else, matching the text setupViews gave it.
                if (billingState.isPremium()) {
                    DensityUtil.openSubscriptionManagement(PremiumActivity.this);
                } else {
                    startActivity(new Intent(this, TermConditionsActivity.class));
                }
                break;
            case R.id.uh:
                Analytics.logEvent("SubscriptionPage", "Restore");
                // The restore outcome is handled in onRestoreResult.
                EventBusHelper.getInstance().restorePurchases(result -> onRestoreResult(result), null);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logged on every start, so returning from the terms screen counts as another page view.
        Analytics.logEvent("SubscriptionPage", "SubscriptionPage_Show");
        if (!TextUtils.isEmpty(entrySource)) {
            Analytics.logEvent("ProEntry_PV", String.format("%s_PV", entrySource));
        }
    }

    /**
     * Shows the yearly-offer popup to non-premium users at most once every 60 seconds, using the
     * timestamp stored under the preference key. With no stored value the default of 0 lets the
     * first back press show it. Returns false when the popup was skipped, so onBackPressed
     * finishes, and true after showing it.
     */
    private boolean showExitPopup() {
        final long date = PrefUtils.getLong("x2h5ZsM0", 0L);
        long current = System.currentTimeMillis();
        // For example, a popup shown 45000 ms ago gives 45000 < 60000, so no popup is shown and
        // the screen closes.
        boolean v = !billingState.isPremium() && current - date >= 60 * 1000L;
        if (!v) return false;

        boolean showPopup = true;

        // The timestamp is saved before the popup is built, so the next 60 seconds are blocked as
        // soon as this point is reached.
        PrefUtils.putLong("x2h5ZsM0", current);
        // Inflate the popup layout
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View customView = layoutInflater.inflate(R.layout.cb, null);
        final TextView titleTextView = customView.findViewById(R.id.a2e);
        final ImageView closeView = customView.findViewById(R.id.lx);
        final ImageView dialogImage = customView.findViewById(R.id.kv);
        // Initialize the PopupWindow
        final PopupWindow popupWindow = new PopupWindow(
                customView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                true);
        // Restores the status bar color that was changed when the popup was shown.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                DensityUtil.setStatusBarColor(PremiumActivity.this, getResources().getColor(R.color.id));
            }
        });
        // On a press, the popup is dismissed if the touch falls outside a region that spans the
        // image horizontally and runs from the close icon's top down by the icon height plus the
        // image height minus 23 dp. Returning false leaves the event to normal dispatch, so the
        // buttons inside still receive clicks.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    float dialogImageLeft = dialogImage.getX();
                    float closeViewTop = closeView.getY();
                    float xRight = dialogImageLeft + dialogImage.getWidth();
                    float offset = DensityUtil.dpToPx(PremiumActivity.this, 23);
                    float yBottom = closeViewTop + closeView.getHeight() + dialogImage.getHeight() - offset;
                    if (event.getX() <= dialogImageLeft || event.getX() >= xRight
                            || event.getY() <= closeViewTop || event.getY() > yBottom) {
                        popupWindow.dismiss();
                    }
                }
                return false;
            }
        });

        // Once the title is laid out, a title whose measured width is more than the screen width
        // minus 120 dp has its top margin set to 0.
        titleTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                titleTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int maxWidth = DensityUtil.getScreenWidth(PremiumActivity.this) - DensityUtil.dpToPx(PremiumActivity.this, 120);
                String titleText = titleTextView.getText().toString();
                TextPaint tp = titleTextView.getPaint();
                int targetWidth = (int) tp.measureText(titleText);
                if (targetWidth > maxWidth) {
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) titleTextView.getLayoutParams();
                    mlp.topMargin = 0;
                    titleTextView.setLayoutParams(mlp);
                }
            }
        });
        // Find the buttons in the popup layout and add click listeners
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the buy button starts a purchase. It saves the current plan in
                // previousPlan, forces the yearly plan and sets purchaseInProgress, so
                // onPurchaseResult can log popup events or restore the plan on failure. Both
                // buttons dismiss the popup.
                if (view.getId() == R.id.e0) {
                    purchaseInProgress = true;
                    previousPlan = selectedPlan;
                    selectedPlan = "video2mp3.year";
                    EventBusHelper.getInstance().subscribe(PremiumActivity.this, 1153, selectedPlan);
                    Analytics.logEvent("Exit_Popup_VIP", "Popup_ClickButton");
                    Analytics.logEvent("ProEntry_Click", String.format("%s_ClickButton", "Exit_Popup"));
                }
                popupWindow.dismiss();
            }
        };
        customView.findViewById(R.id.e0).setOnClickListener(onClickListener);
        customView.findViewById(R.id.kx).setOnClickListener(onClickListener);
        MediaUtils2.loadImage(((ImageView) customView.findViewById(R.id.lx)), R.drawable.or);
        MediaUtils2.loadImage(((ImageView) customView.findViewById(R.id.kv)), R.drawable.g_);
        ((TextView) customView.findViewById(R.id.a30)).setText(buildHighlightedText(String.format(getString(R.string.pl), EventBusHelper.getInstance().getYearMonthlyPrice()), EventBusHelper.getInstance().getYearMonthlyPrice()));
        ((TextView) customView.findViewById(R.id.a31)).setText(String.format(getString(R.string.q8), EventBusHelper.getInstance().getYearPrice()));
        popupWindow.setContentView(customView);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);
        // The popup fills the window from the decor view's origin, and the status bar color is
        // changed while it is open.
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        DensityUtil.setStatusBarColor(this, getResources().getColor(R.color.bs));
        Analytics.logEvent("Exit_Popup_VIP", "Popup_Show");
        Analytics.logEvent("ProEntry_PV", String.format("Exit_Popup_%s", "Show"));
        // Always true at this point, because every early exit returned false before the popup was
        // built.
        return showPopup;
    }

    /**
     * Entry point for other screens. The action becomes the analytics entry source, and launching
     * from MainActivity sets the extra that makes finishWithResult start MainActivity after a
     * purchase or restore succeeds.
     */
    public static void start(Context context, String action) {
        Intent intent = new Intent(context, PremiumActivity.class);
        if (context instanceof MainActivity) {
            intent.putExtra("x2ggZsw0", true);
        }
        intent.putExtra("gm4Zsw2h", action);
        context.startActivity(intent);
    }
}
