/*
 * Draws a volume meter as a row of bars that rise in height from left to right, anchored to the
 * bottom edge. onDraw first paints every bar faintly, with labels at both ends, as a scale. It
 * then paints in full colour only as many bars as setVolumepercent allows. onMeasure fits the row
 * of bars to the measured width.
 */
package com.torsavia.videotomp3.convert.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.torsavia.videotomp3.R;
import com.torsavia.videotomp3.utils.DisplayUtils;
import com.torsavia.videotomp3.utils.EventLogger;

public class GradientVolumeView extends View {
  
  private int barGap = 6;
  private int barWidth = 12;
  private Paint barPaint;
  private Paint maskPaint;
  private Rect barRect;
  private Rect maskRect;
  /**
   * Number of bars to light, one per 10 percent.
   */
  int litBars;
  private boolean muted;
  private Paint textPaint;
  private int padding;
  protected String maxLabel = "500%";
  /**
   * Heights run from startLevel 6 to endLevel 104 in steps of 2, which gives (104 - 6) / 2 + 1 =
   * 50 bars, the count onMeasure assumes.
   */
  private int step = 2;
  private int endLevel = 104;
  private int drawnBars;
  
  public GradientVolumeView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAttributes(attrs, 0);
    init();
  }
  
  public GradientVolumeView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initAttributes(attrs, defStyle);
    init();
  }
  
  private int startLevel = 6;
  
  /**
   * Counts drawnBars against litBars, so drawnBars must be reset before each call; when muted,
   * nothing is drawn.
   */
  private void drawBars(Canvas canvas) {
    canvas.save();
    int leftPos = 0;
    int rightPos = barWidth;
    for (int i = startLevel; i <= endLevel; i += step) {
      if (muted) return;
      if (drawnBars >= litBars) break;
      // The top is negative because onDraw moved the origin to the bottom edge.
      barRect.set(leftPos, -i, rightPos, 0);
      canvas.drawRect(barRect, barPaint);
      drawnBars++;
      leftPos += barWidth + barGap;
      rightPos = leftPos + barWidth;
    }
    canvas.restore();
  }
  
  private void drawScale(Canvas canvas) {
    canvas.save();
    int leftPos = 0;
    int rightPos = barWidth;
    for (int i = startLevel; i <= endLevel; i += step) {
      maskRect.set(leftPos, -i, rightPos, 0);
      canvas.drawRect(maskRect, maskPaint);
      // i takes 6, 8, ... 104, so each label test matches exactly once.
      if (i == startLevel)
        canvas.drawText("0%", leftPos, -i - padding * 2, textPaint);
      if (i == endLevel)
        canvas.drawText(maxLabel, leftPos - textPaint.getTextSize() - padding * 2, -i - padding * 2, textPaint);
      leftPos += barWidth + barGap;
      rightPos = leftPos + barWidth;
      EventLogger.logEvent("GradientVolumeView", "drawMask , leftPos:" + leftPos + ",rightPos:" + rightPos);
    }
    canvas.restore();
  }
  
  private void init() {
    padding = DisplayUtils.dpToPx(getContext(), 3.0F);
    textPaint = new Paint();
    textPaint.setColor(0x36000000);
    textPaint.setTextSize(DisplayUtils.dpToPx(getContext(), 10.0F));
    barPaint = new Paint();
    maskPaint = new Paint();
    barRect = new Rect();
    maskRect = new Rect();
  }
  
  @SuppressLint("DrawAllocation")
  @Override
  protected synchronized void onDraw(Canvas canvas) {
    LinearGradient mLinearGradient = new LinearGradient(
        0,
        0,
        getWidth(),
        endLevel,
        new int[]{0xFFFFDA2E, 0xFFFC2E80, 0xFF6000F3},
        null,
        Shader.TileMode.MIRROR);
    barPaint.setShader(mLinearGradient);
    maskPaint.setShader(mLinearGradient);
    maskPaint.setAlpha(32);
    // Bars are drawn upwards from the bottom edge
    canvas.translate(0f, getHeight());
    drawnBars = 0;
    // The scale goes first so the lit bars cover the faint ones.
    drawScale(canvas);
    drawBars(canvas);
    super.onDraw(canvas);
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int measuredWidth = getMeasuredWidth();
    // Shrinks the bars when 50 will not fit: width 500 gives 12 * 50 = 600 >= 500, so barWidth =
    // 500 / 55 = 9.
    if (measuredWidth > 0 && barWidth * 50 >= measuredWidth) barWidth = measuredWidth / (50 + 5);
    if (measuredWidth >= barWidth * 50) {
      // Spreads the leftover width over the 49 gaps: width 500 with 9px bars gives (500 - 450) /
      // 49 = 1, and a zero gap is raised to 1.
      barGap = (measuredWidth - barWidth * 50) / 49;
      if (barGap == 0) barGap = 1;
    }
  }
  
  public void setVolumepercent(int percent) {
    // Percent 55 lights 5 bars, 500 lights all 50, and 0 mutes the meter.
    muted = percent == 0;
    litBars = percent / 10;
    invalidate();
  }
  
  private void initAttributes(AttributeSet attrs, int defStyle) {
    final TypedArray a = getContext().obtainStyledAttributes(
        attrs, R.styleable.GradientVolumeView, defStyle, 0);
    // Styleable entry 0 replaces the right-end label.
    if (a.hasValue(0)) {
      maxLabel = a.getString(0);
    }
    a.recycle();
  }
}
