/*
 * Draws a seek bar split into coloured segments laid end to end, each as wide as its value times
 * the pixels per unit of max. setData supplies the segments. onDraw paints the filled part up to
 * the current progress in solid segment colours, then a translucent layer of all segments across
 * the full width, then the stock thumb. drawSegment draws the outer ends as rectangles with their
 * left or right corners rounded.
 */
package com.torsavia.videotomp3.convert.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.torsavia.videotomp3.utils.DisplayUtils;
import com.torsavia.videotomp3.utils.EventLogger;

import java.math.BigDecimal;
import java.util.ArrayList;

public class SegmentedProgress extends AppCompatSeekBar {
  
  private Paint progressPaint;
  private Paint overlayPaint;
  private int maxBarHeight;
  private RectF progressRect;
  private RectF overlayRect;
  Path clipPath;
  /**
   * Eight radii given as x/y pairs per corner, clockwise from top-left, so leftRadii rounds only
   * the two left corners and rightRadii only the two right ones.
   */
  float[] leftRadii = new float[]{180, 180, 0, 0, 0, 0, 180, 180};
  float[] rightRadii = new float[]{0, 0, 180, 180, 180, 180, 0, 0};
  /**
   * After the first setData this may be the caller's own list.
   */
  private ArrayList<Segment> segments;
  private double perValue;
  
  public SegmentedProgress(Context context) {
    super(context);
    init();
  }
  
  public SegmentedProgress(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }
  
  public SegmentedProgress(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }
  
  private void init() {
    maxBarHeight = DisplayUtils.dpToPx(getContext(), 8.0F);
    DisplayUtils.dpToPx(getContext(), 5.0F);
    progressPaint = new Paint();
    overlayPaint = new Paint();
    progressRect = new RectF();
    overlayRect = new RectF();
    new RectF();
    new RectF();
    new RectF();
    new RectF();
    clipPath = new Path();
  }
  
  @SuppressLint("DrawAllocation")
  @Override
  protected synchronized void onDraw(Canvas canvas) {
    // Nothing custom is drawn without segments or with max 0, which also keeps the division below
    // finite.
    int parts = segments != null ? segments.size() : 0;
    if (parts > 0 && getMax() > 0) {
      int barWidth = getWidth();
      int barHeight = Math.min(this.getHeight(), maxBarHeight);
      int thumbOffset = this.getThumbOffset();
      BigDecimal bigDecimal = new BigDecimal((float) barWidth / getMax());
      perValue = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
      EventLogger.logEvent("SegmentedProgress", "mPerValue: " + perValue + ", width = " + getWidth() + ", max = " + getMax());
      // Rounded to nearest: width 300 with max 100 gives perValue 3.0, so progress 40 fills 120
      // px.
      int currentWidth = (int) Math.round((getProgress() * perValue));
      EventLogger.logEvent("SegmentedProgress", "getProgress: " + getProgress() + ". currentWidth = " + currentWidth);
      drawProgressSegments(canvas, barWidth, barHeight, thumbOffset, 0, currentWidth);
      drawOverlaySegments(canvas, barWidth, barHeight, thumbOffset, 0);
    }
    super.onDraw(canvas);
  }
  
  /**
   * Walks the segments left to right, carrying each right edge into rightPos; the last segment
   * always ends at width so rounding leaves no gap. A segment ending before currentWidth is drawn
   * whole and the walk goes on; one ending exactly there is drawn and ends the walk; one reaching
   * past it is cut at currentWidth and ends the walk. Example: values 30 and 70, width 300,
   * perValue 3.0 and progress 40 draw 0 to 90 rounded, then 90 to 120 square.
   */
  private void drawProgressSegments(Canvas canvas, int width, int height, int offset, int rightPos, int currentWidth) {
    canvas.save();
    for (int i = 0; i < segments.size(); i++) {
      Segment segment = segments.get(i);
      progressPaint.setColor(getResources().getColor(segment.colorRes));
      int progressItemWidth = (int) Math.round((segment.value * perValue));
      int calWidth = Math.round((float) width / getMax());
      EventLogger.logEvent("SegmentedProgress", "calWidth =" + calWidth);
      int progressItemRight = rightPos + progressItemWidth;
      EventLogger.logEvent("SegmentedProgress", "height :" + getHeight() + ", progressItemWidth: " + progressItemWidth + ", progressBarWidth = " + width + ", progressItemRight = " + progressItemRight);
      if (i == segments.size() - 1 && progressItemRight != width) {
        progressItemRight = width;
      }
      EventLogger.logEvent("SegmentedProgress", "thumboffset: " + offset + ", progressBarHeight = " + height + ", currentWidth = " + currentWidth);
      if (progressItemRight < currentWidth) {
        progressRect.set(rightPos, getHeight() / 2 - height / 2, progressItemRight, getHeight() / 2 + height / 2);
        if (i == 0) {
          drawSegment(canvas, progressRect, progressPaint, true);
        } else {
          canvas.drawRect(progressRect, progressPaint);
        }
        rightPos = progressItemRight;
      } else if (progressItemRight == currentWidth) {
        progressRect.set(rightPos, getHeight() / 2 - height / 2, progressItemRight, getHeight() / 2 + height / 2);
        if (i == 0) {
          drawSegment(canvas, progressRect, progressPaint, true);
        } else if (i == segments.size() - 1) {
          drawSegment(canvas, progressRect, progressPaint, false);
        } else {
          canvas.drawRect(progressRect, progressPaint);
        }
        break;
      } else {
        progressRect.set(rightPos, getHeight() / 2 - height / 2, currentWidth, getHeight() / 2 + height / 2);
        if (i == 0) {
          drawSegment(canvas, progressRect, progressPaint, true);
        } else {
          canvas.drawRect(progressRect, progressPaint);
        }
        break;
      }
    }
    canvas.restore();
  }
  
  /**
   * Lays out the segments the same way as the filled part, but always across the full width; with
   * a single segment only its left end is rounded.
   */
  private void drawOverlaySegments(Canvas canvas, int width, int height, int offset, int rightPos) {
    canvas.save();
    for (int i = 0; i < segments.size(); i++) {
      Segment segment = segments.get(i);
      overlayPaint.setColor(getResources().getColor(segment.colorRes));
      // Alpha is set after setColor because setColor replaces the alpha with the colour's own; 51
      // of 255 is 20 percent.
      overlayPaint.setAlpha(51);
      int calWidth = (int) Math.round((segment.value * perValue));
      int progressItemRight = rightPos + calWidth;
      if (i == segments.size() - 1 && progressItemRight != width) {
        progressItemRight = width;
      }
      EventLogger.logEvent("SegmentedProgress", "thumboffset: " + offset + ", progressBarHeight = " + height);
      overlayRect.set(rightPos, this.getHeight() / 2 - height / 2, progressItemRight, this.getHeight() / 2 + height / 2);
      
      if (i == 0) {
        drawSegment(canvas, overlayRect, overlayPaint, true);
      } else if (i == segments.size() - 1) {
        drawSegment(canvas, overlayRect, overlayPaint, false);
      } else {
        canvas.drawRect(overlayRect, overlayPaint);
      }
      
      rightPos = progressItemRight;
    }
    canvas.restore();
  }
  
  /**
   * The first call, or passing the current list again, keeps the given list itself; later calls
   * copy the new items into the existing list, which stays shared with the first caller.
   */
  public void setData(ArrayList<Segment> data) {
    if (segments != null && segments != data) {
      segments.clear();
      segments.addAll(data);
    } else {
      this.segments = data;
    }
    invalidate();
  }
  
  // Draws a segment with rounded left or right ends
  public void drawSegment(Canvas canvas, RectF rectF, Paint paint, boolean left) {
    canvas.save();
    // The one Path is reset on every call so shapes from earlier segments do not carry over.
    clipPath.reset();
    clipPath.addRoundRect(rectF, left ? leftRadii : rightRadii, Path.Direction.CW);
    canvas.drawPath(clipPath, paint);
    canvas.restore();
  }
  
  public static class Segment {
    /**
     * Colour resource id and segment width, in the same units as the bar's max.
     */
    public int colorRes;
    public long value;
  }
}
