/*
 * Draws a seek bar as a rounded track in a three-colour gradient. It paints a faint full-width
 * background and a solid filled part sized by progress, adds a dot at full progress, then lets the
 * stock thumb paint, and can add a percentage label under the thumb. Colours and the label switch
 * come from XML attributes before init() builds the paints and rectangles that onDraw reuses on
 * every frame.
 */
package com.torsavia.videotomp3.convert.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.torsavia.videotomp3.R;
import com.torsavia.videotomp3.utils.DisplayUtils;
import com.torsavia.videotomp3.utils.EventLogger;

import java.math.BigDecimal;

public class CustomerGradientProgress extends AppCompatSeekBar {
  
  /**
   * Default gradient stops, replaced by XML attributes when present.
   */
  private int colorStart = 0xFFFFDA2E;
  private int colorMiddle = 0xFFFC2E80;
  private int colorEnd = 0xFF6000F3;
  private int barHeight;
  private int radius;
  private Paint progressPaint;
  private Paint backgroundPaint;
  private Paint thumbPaint;
  private Paint textPaint;
  private RectF progressRect;
  private RectF backgroundRect;
  private RectF thumbRect;
  /**
   * False unless set through the XML attribute.
   */
  private boolean showText;
  
  /**
   * Pixels per unit of progress: width divided by max, rounded to two decimals.
   */
  private double perValue;
  
  public CustomerGradientProgress(Context context) {
    super(context);
    init();
  }
  
  public CustomerGradientProgress(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initAttributes(attrs, defStyle);
    init();
  }
  
  public CustomerGradientProgress(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAttributes(attrs, 0);
    init();
  }
  
  private void initAttributes(AttributeSet attrs, int defStyle) {
    // Reads styleable entries by index: 3 is the start colour, 1 the middle, 0 the end and 2 the
    // label switch.
    TypedArray a = getContext().obtainStyledAttributes(
        attrs, R.styleable.CustomerGradientProgress, defStyle, 0);
    if (a.hasValue(3)) {
      colorStart = a.getColor(3, 0xFFFFDA2E);
    }
    
    if (a.hasValue(1)) {
      colorMiddle = a.getColor(1, 0xFFFC2E80);
    }
    
    if (a.hasValue(0)) {
      colorEnd = a.getColor(0, 0xFF6000F3);
    }
    
    if (a.hasValue(2)) {
      showText = a.getBoolean(2, true);
    }
    
    a.recycle();
  }
  
  private void init() {
    // The 8dp bar height is capped by the view height in onDraw, and the 5dp radius serves both as
    // the corner radius and as the dot size.
    barHeight = DisplayUtils.dpToPx(getContext(), 8.0F);
    radius = DisplayUtils.dpToPx(getContext(), 5.0F);
    progressPaint = new Paint();
    backgroundPaint = new Paint();
    thumbPaint = new Paint();
    textPaint = new Paint();
    textPaint.setColor(0xDE000000);
    textPaint.setTextSize(DisplayUtils.dpToPx(getContext(), 10.0F));
    textPaint.setAntiAlias(true);
    thumbPaint.setColor(0x80FFFFFF);
    progressRect = new RectF();
    backgroundRect = new RectF();
    thumbRect = new RectF();
  }
  
  private void drawThumbDot(Canvas canvas, int dotOffset) {
    canvas.save();
    // The dot is centred vertically at dotOffset; integer halves make a 5px radius give a 4px box.
    thumbRect.set(
        dotOffset - radius / 2,
        getHeight() / 2 - radius / 2,
        dotOffset + radius / 2,
        getHeight() / 2 + radius / 2);
    canvas.drawOval(thumbRect, thumbPaint);
    canvas.restore();
  }
  
  @SuppressLint("DrawAllocation")
  @Override
  protected synchronized void onDraw(Canvas canvas) {
    int barWidth = getWidth();
    // Shadows the field so a view shorter than 8dp gets a bar as tall as itself.
    int barHeight = Math.min(this.getHeight(), this.barHeight);
    int thumbOffset = this.getThumbOffset();
    LinearGradient mLinearGradient = new LinearGradient(
        0,
        0,
        getWidth(),
        barHeight,
        new int[]{colorStart, colorMiddle, colorEnd},
        null,
        Shader.TileMode.MIRROR);
    progressPaint.setShader(mLinearGradient);
    backgroundPaint.setShader(mLinearGradient);
    backgroundPaint.setAlpha(32);
    // max must be above zero, or the float quotient is infinite or NaN, which BigDecimal rejects
    // with NumberFormatException. Width 333 with max 100 gives 3.33.
    BigDecimal bigDecimal = new BigDecimal((float) barWidth / getMax());
    perValue = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    EventLogger.logEvent("CustomerProgress", "mPerValue: " + perValue + ", width = " + getWidth() + ", max = " + getMax());
    // Rounded up, so progress 50 at 3.33 fills ceil(166.5) = 167 px.
    int progressItemWidth = (int) Math.ceil((getProgress() * perValue));
    drawBackground(canvas, barHeight);
    drawProgress(canvas, barWidth, barHeight, thumbOffset, progressItemWidth);
    if (getProgress() >= 100) {
      // At progress 100 with perValue 3.33 the dot sits at ceil(333.0) = 333 px.
      int dotOffset = (int) Math.ceil((perValue * 100));
      drawThumbDot(canvas, dotOffset);
    }
    // Called after the custom layers so the stock thumb paints on top of them.
    super.onDraw(canvas);
    if (showText) {
      Rect bounds = getThumb().getBounds();
      String text = getProgress() + "%";
      int measureText = (int) textPaint.measureText(text);
      // The label is centred on the thumb's horizontal centre, with its baseline at the view's
      // bottom edge.
      canvas.drawText(text, bounds.centerX() - measureText / 2, getHeight(), textPaint);
    }
  }
  
  private void drawProgress(Canvas canvas, int width, int height, int offset, int progressItemWidth) {
    // Fills from the left edge to progressItemWidth, centred vertically.
    canvas.save();
    progressRect.set(
        0,
        getHeight() / 2 - height / 2,
        progressItemWidth,
        getHeight() / 2 + height / 2);
    canvas.drawRoundRect(progressRect, radius, radius, progressPaint);
    canvas.restore();
  }
  
  private void drawBackground(Canvas canvas, int height) {
    canvas.save();
    backgroundRect.set(
        0,
        getHeight() / 2 - height / 2,
        getWidth(),
        getHeight() / 2 + height / 2);
    canvas.drawRoundRect(backgroundRect,
        radius,
        radius,
        backgroundPaint);
    canvas.restore();
  }
}
