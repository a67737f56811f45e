/*
 * Builds an AlertDialog that shows a loading view with a bouncing scale-in and can switch to a
 * retry prompt. The Builder inflates the layout, keeps its views and hands itself to the dialog in
 * create(). The dialog then calls back into the builder: show() starts the animation and dismiss()
 * switches the views to the failed state. Tapping the container resets the views to a connecting
 * state and forwards onRetry to the ActionListener, while the cancel view forwards onCancel and
 * dismisses. After showing, the window width becomes 86% of the screen, capped at 312dp.
 */
package com.torsavia.videotomp3.utils.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.torsavia.videotomp3.R;
import com.torsavia.videotomp3.utils.DisplayUtils;
import com.torsavia.videotomp3.utils.PackageUtils;

public class LoadingDialog extends AlertDialog {
    /**
     * Set only by Builder.create(); while it is null, show and dismiss skip the builder calls.
     */
    private Builder builder;

    private void setBuilder(Builder builder) {
        this.builder = builder;
    }

    /**
     * Private, so instances are made only through Builder.
     */
    private LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void dismiss() {
        // Puts the views into the failed, retry-ready state before closing, so a later show of the
        // same dialog starts from that state.
        if (builder != null) {
            builder.showFailed();
        }
        super.dismiss();
    }

    @Override
    public void show() {
        if (builder != null) {
            builder.startAnimation();
        }
        super.show();
        adjustWidth();
    }

    private void adjustWidth() {
        // Any exception here, such as from a null window, is printed and the window keeps its
        // existing width.
        try {
            Window window = getWindow();
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = window.getWindowManager();
            windowManager.getDefaultDisplay().getMetrics(dm);

            int width = dm.widthPixels;
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            int maxWidth = DisplayUtils.dpToPx(getContext(), 312);
            // For example, on a 1080 px wide screen where 312dp converts to 936 px, 0.86 × 1080 =
            // 928.8, so the width is 928. On wider screens the 312dp cap wins.
            double ww = width * 0.86;
            layoutParams.width = ww > maxWidth ? maxWidth : (int) ww;//设置宽度
            window.setAttributes(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class Builder {

        private final TextView titleView;
        private final TextView messageView;
        private final FrameLayout container;
        private final ProgressBar progressBar;
        private final TextView cancelView;
        private final ImageView badgeView;
        private final TextView retryView;
        private final ImageView iconView;
        private final ImageView imageView;

        private final LoadingDialog dialog;
        /**
         * Optional; every callback is null-checked, so a builder without a listener still works.
         */
        private ActionListener listener;

        @SuppressLint("InflateParams")
        public Builder(Context context) {
            dialog = new LoadingDialog(context, R.style.myDialog);
            // Inflated without a parent because setView at the end attaches it to the dialog.
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null, false);

            titleView = view.findViewById(R.id.tv_loading_title);
            messageView = view.findViewById(R.id.tv_loading_message);
            container = view.findViewById(R.id.fl_container);
            retryView = view.findViewById(R.id.tv_retry);
            iconView = view.findViewById(R.id.iv_logo);
            badgeView = view.findViewById(R.id.iv_fail_badge);
            progressBar = view.findViewById(R.id.pb_loading);
            cancelView = view.findViewById(R.id.tv_cancel);

            ViewGroup layoutHeader = view.findViewById(R.id.ll_loading_header);
            imageView = view.findViewById(R.id.image_loading);


            Window window = dialog.getWindow();
            if (window != null) {
                // A transparent window background leaves only the inflated layout's own background
                // visible.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.setView(view);
        }

        public Builder setStatusText(int status) {
            // Codes 1 to 5 pick the title string; any other value leaves the title unchanged.
            // Returns the builder for chaining.
            switch (status) {
                case 1:
                    titleView.setText(R.string.data_creating);
                    break;
                case 2:
                    titleView.setText(R.string.data_optimizing);
                    break;
                case 3:
                    titleView.setText(R.string.data_reading);
                    break;
                case 4:
                    titleView.setText(R.string.data_loading);
                    break;
                case 5:
                    titleView.setText(R.string.loading);
                    break;
            }
            return this;
        }

        public void showFailed() {
            // Failed state: the logo and fail badge are visible and the container is clickable
            // again, so a tap can start another retry.
            iconView.setVisibility(View.VISIBLE);
            badgeView.setVisibility(View.VISIBLE);
            container.setClickable(true);

            // Only these three views are null-checked here; the other views are used without
            // checks.
            if (retryView != null && progressBar != null && messageView != null) {
                retryView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                messageView.setText(R.string.bad_network_connection);
            }

        }

        public void startAnimation() {
            if (container != null) {
                // Both axes shrink together from 1.5× to normal size over 1.5 s.
                ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(container, "scaleX", 1.5F, 1F);
                ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(container, "scaleY", 1.5F, 1F);
                AnimatorSet bounLayoutAnim = new AnimatorSet();
                bounLayoutAnim.setDuration(1500);
                // Elastic ease-out
                bounLayoutAnim.setInterpolator(new Interpolator() {
                    @Override
                    public float getInterpolation(float input) {
                        // At input 0 this gives 2^0·sin(−π/2)+1 = 0, and at input 1 about 1. In
                        // between it overshoots and oscillates, so the container's scale swings
                        // past 1 before settling.
                        return (float) (Math.pow(2, -10 * input) * Math.sin((input - 0.1F) * (2 * Math.PI) / 0.4F) + 1);
                    }
                });
                bounLayoutAnim.playTogether(scaleXAnim, scaleYAnim);
                bounLayoutAnim.start();
            }
        }

        public Builder setListener(ActionListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadingDialog create() {
            // Links the dialog back to this builder so show and dismiss can drive the animation
            // and the failed state.
            dialog.setBuilder(this);

            // The dialog starts in the retry state, with the retry text shown and the progress bar
            // hidden.
            retryView.setText(R.string.click_to_retry);

            retryView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            container.setOnClickListener(view -> {
                // Stays disabled until showFailed re-enables it, so further taps during a retry do
                // not fire onRetry again.
                container.setClickable(false);
                messageView.setText(R.string.connecting);
                retryView.setVisibility(View.GONE);
                iconView.setVisibility(View.GONE);
                badgeView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

                if (listener != null) {
                    listener.onRetry();
                }
            });

            cancelView.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onCancel();
                }
                // Dismissing also runs showFailed through LoadingDialog.dismiss.
                dialog.dismiss();
            });

            PackageUtils.loadImage(imageView, R.drawable.dialog_loading);
            return dialog;
        }

    }

    /**
     * Receives the dialog's retry tap on the container and its cancel tap.
     */
    public interface ActionListener {
        void onRetry();

        void onCancel();
    }
}
