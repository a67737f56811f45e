/*
 * Draws a translucent diagonal shine that sweeps across the button on top of its normal drawing.
 * Attaching to a window schedules a java.util.Timer task that starts after 300 ms and loops on the
 * timer thread. Each pass advances frameCount, sleeps frameDelay ms, and sends a message to
 * redrawHandler, whose invalidate call makes onDraw place the gradient from frameCount. Detaching
 * clears animating, which ends the loop. The loop starts only if showAnimate is already true at
 * attach time.
 */
package com.cc.promote.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.widget.AppCompatButton;
import android.util.AttributeSet;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 流动光效按钮
 */
public class SlideShineButton extends AppCompatButton {

    private Timer animationTimer = null;
    /**
     * The only task allowed to keep looping; assigning a new task makes an older task's loop exit
     * at its next check.
     */
    private volatile ShineTask currentTask = null;
    private int frameCount = 0;
    private int frameDelay = 30;
    private int shineCycle = 30;
    private int shineWidth = 150;

    private boolean animating = true;
    private boolean attached = false;

    private boolean showAnimate = true;


    private Handler redrawHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            invalidate();
        }
    };
    private Paint paint;
    private Matrix matrix;


    public void setShowAnimate(boolean showAnimate) {
        this.showAnimate = showAnimate;
    }

    public SlideShineButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideShineButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        matrix = new Matrix();
        // Rotates the gradient 40 degrees so the band runs diagonally.
        matrix.setRotate(40);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showAnimate) {
            // Gives 0 to shineCycle - 1 once running; before the first tick frameCount is 0 and
            // Java's remainder gives -1, which puts the band one step before its start.
            int progress = (frameCount - 1) % shineCycle;
            // The division is integer before the float conversion, and shineWidth is still the
            // previous draw's value, 150 on the first. Example: width 400 gives (400 + 300) / 30 =
            // 23 px per frame, then shineWidth becomes 100.
            float offset = (getWidth() + shineWidth * 2) / shineCycle;
            shineWidth = getWidth() / 4;
            float startX = offset * progress + shineWidth;
            float endX = offset * progress;
            // Colours without an alpha byte are fully transparent, so the band fades from
            // transparent to half-opaque near-white and back, and CLAMP leaves the rest of the
            // canvas transparent.
            Shader mShader = new LinearGradient(startX, 0, endX, 0, new int[]{
                    0xFAFAFA,
                    0x80FAFAFA,
                    0xFAFAFA
            }, new float[]{0, 0.5f, 1}, Shader.TileMode.CLAMP);
            mShader.setLocalMatrix(matrix);
            paint.setShader(mShader);
            canvas.drawPaint(paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * Cancelling a Timer does not stop a task that is already running, so the new currentTask
     * assignment below is what ends an earlier loop.
     */
    private void startAnimation() {
        if (showAnimate) {
            animating = false;
            if (animationTimer != null) {
                animationTimer.cancel();
                animationTimer = null;
            }
            animationTimer = new Timer();
            animating = true;
            currentTask = new ShineTask();
            animationTimer.schedule(currentTask, 300);
        }
    }

    private void stopAnimation() {
        animating = false;
        if (animationTimer != null) {
            animationTimer.cancel();
            animationTimer = null;
        }
    }


    @Override
    protected void onAttachedToWindow() {
        startAnimation();
        attached = true;
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        attached = false;
        super.onDetachedFromWindow();
    }

    class ShineTask extends TimerTask {
        @Override
        public void run() {
            while (animating && currentTask == this) {
                try {
                    frameCount++;
                    Thread.sleep(frameDelay);
                    // Resetting to shineCycle instead of 0 keeps frameCount cycling through
                    // 31..60, so progress stays in range; the extra 240 ms sleep is the pause
                    // between sweeps.
                    if (frameCount > 0 && frameCount % shineCycle == 0) {
                        Thread.sleep(240);
                        frameCount = shineCycle;
                    }
                    redrawHandler.sendEmptyMessage(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
