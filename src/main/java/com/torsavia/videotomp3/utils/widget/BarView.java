/*
 * Draws three bars whose heights follow a sine wave, shifted for each bar, while a ValueAnimator
 * runs, and draws all three at 30% of the height when it does not. startAnimation creates one
 * looping animator whose updates store the phase and redraw the view. stopAnimation cancels that
 * animator and clears it. Detaching from the window also stops it, so the animator does not keep
 * ticking for a view that is gone.
 */
package com.torsavia.videotomp3.utils.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Three bars that bounce while a row's audio plays and rest low when stopped.
 */
public class BarView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float phase;

    public BarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFF5252);
    }

    public void startAnimation() {
        // A second call while the animation is running keeps the existing animator instead of
        // stacking another one on it.
        if (animator != null) {
            return;
        }
        // The phase sweeps one full sine period every 900 ms and repeats, so the wave loops
        // without a jump at the wrap.
        animator = ValueAnimator.ofFloat(0f, (float) (2 * Math.PI));
        animator.setDuration(900);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(a -> {
            phase = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        phase = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The width is split into five slots: the bars sit in slots 0, 2 and 4, with gaps in slots
        // 1 and 3.
        float barWidth = getWidth() / 5f;
        for (int i = 0; i < 3; i++) {
            // While animating, the level stays between 0.1 and 1.0 of the height (0.55 ± 0.45).
            // The 2.1 rad offset keeps the bars out of step: at phase 0 the bars are about 0.55,
            // 0.94 and 0.16.
            float level = animator == null ? 0.3f : 0.55f + 0.45f * (float) Math.sin(phase + i * 2.1f);
            float left = barWidth * 2 * i;
            canvas.drawRect(left, getHeight() * (1 - level), left + barWidth, getHeight(), paint);
        }
    }
}
