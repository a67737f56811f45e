/*
 * A horizontal ruler-style picker that the user scrolls to choose a value; the value is shown as a
 * whole-number percentage at the bottom centre. Values are kept as floats with one decimal place
 * and also as integer "numbers" scaled by ten, and the view converts between them and a pixel
 * distance (currentDistance) measured from the minimum gradation. Touch drags and flings change
 * currentDistance, then updateValue or scrollToGradation turn it back into a value, tell the
 * listener and redraw. setCurrentValue starts a Scroller animation, and computeScroll carries it
 * on frame by frame until it snaps to a gradation. onDraw paints the label, then the gradations,
 * then the centre indicator, all offset by currentDistance.
 */
package com.torsavia.videotomp3.convert.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.torsavia.videotomp3.R;
import com.torsavia.videotomp3.utils.DisplayUtils;

public class VolumeView extends View {
   /**
    * animating is true from a setCurrentValue call until computeScroll sees the scroller finished,
    * so listeners can tell programmatic moves from user drags.
    */
   public interface OnValueChangedListener {
      void onValueChanged(float volumeValueText, boolean animating);
   }
   //<editor-fold desc="Constructor">
   public VolumeView(Context context) {
      this(context, null);
   }

   public VolumeView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public VolumeView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      // 初始化各种尺寸
      readAttributes(context, attrs);
      // These thresholds are used in onTouchEvent: the slop decides when a move becomes a drag,
      // and the velocity limits bound and gate flings.
      ViewConfiguration vc = ViewConfiguration.get(context);
      touchSlop = vc.getScaledTouchSlop();
      minFlingVelocity = vc.getScaledMinimumFlingVelocity();
      maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
      // Gradations start 20dp from the top and the indicator 10dp, so the indicator rises above
      // the gradations.
      gradationTop = DisplayUtils.dp2px(context, 20);
      indicatorTop = DisplayUtils.dp2px(context, 10);

      // updateScale needs the attributes read above; measuredWidth is still 0 here, so
      // paddingLength is left for onMeasure to fill.
      updateScale();
      initPaints(context);
   }

   //</editor-fold>

   //<editor-fold desc="Init & Measure">
   private void readAttributes(Context context, AttributeSet attrs) {
      this.context = context;
      // Attributes are read by raw index into the R.styleable.VolumeView array rather than by
      // named constants.
      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VolumeView);
      solidColor = a.getColor(0, Color.WHITE);
      gradientStartColor = a.getColor(1, Color.parseColor("#00F42F4C"));
      gradientMidColor = a.getColor(2, Color.parseColor("#4DF42F4C"));
      gradientEndColor = a.getColor(3, Color.parseColor("#00F42F4C"));
      lineWidth = a.getDimension(4, DisplayUtils.dp2px(context, 2));

      indicatorColor = a.getColor(8, Color.parseColor("#fff42f4c"));
      indicatorWidth = a.getDimension(9, DisplayUtils.dp2px(context, 3));

      textColor = a.getColor(13, Color.parseColor("#FFF42F4C"));
      textSize = a.getDimension(14, DisplayUtils.dp2px(context, 10));

      minValue = a.getFloat(11, 0f);
      maxValue = a.getFloat(10, 100f);
      // By default the range is 0 to 100, starting at 50 with a step of 0.1.
      currentValue = a.getFloat(5, 50);
      valueStep = a.getFloat(7, 0.1f);
      gradationsPerStep = a.getInt(12, 10);
      gradationSpacing = a.getDimension(6, DisplayUtils.dp2px(context, 10));
      a.recycle();
   }

   private void initPaints(Context context) {
      linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      linePaint.setStrokeWidth(lineWidth);

      textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
      textPaint.setTextSize(textSize);
      textPaint.setColor(textColor);

      scroller = new Scroller(context);
   }

   private void updateScale() {
      // Scaling by ten keeps one decimal place as an int, e.g. step 0.1 becomes 1 and value 50
      // becomes 500; the casts truncate, so 0.15 becomes 1.
      minNumber = (int) (minValue * 10);
      maxNumber = (int) (maxValue * 10);
      currentNumber = (int) (currentValue * 10);
      stepSize = (int) (valueStep * 10);

      // The step count is an integer division before the float multiply, e.g. currentNumber 500,
      // minNumber 0, stepSize 1 and spacing 10 give 5000 px.
      currentDistance = (currentNumber - minNumber) / stepSize * gradationSpacing;
      // 最后一个刻度线就在列表中心时，最后一个刻度线中心对应的位移
      maxDistance = (maxNumber - minNumber) / stepSize * gradationSpacing;
      if (0 != measuredWidth) {
         // paddingLength is the span of numbers one view width covers, e.g. 400 px / 10 px spacing
         // × stepSize 1 = 40.
         paddingLength = (int) (measuredWidth / gradationSpacing * stepSize);
      }
   }

   private int measureSize(boolean isWidth, int measureSpec) {
      int mode = MeasureSpec.getMode(measureSpec);
      int size = MeasureSpec.getSize(measureSpec);
      int realSize;
      // Only a height under AT_MOST is capped at 80dp; widths and any EXACTLY or UNSPECIFIED spec
      // use the spec size as given.
      if (mode == MeasureSpec.AT_MOST && !isWidth) {
         realSize = Math.min(size, DisplayUtils.dp2px(context, 80));
      } else {
         realSize = size;
      }
      logDebug("isWidth=%b, mode=%d, size=%d, realSize=%d", isWidth, mode, size, realSize);
      return realSize;
   }

   //</editor-fold>

   //<editor-fold desc="Draw">
   private float drawValueLabel(Canvas canvas) {
      // The fractional part is dropped, so 37.9 shows as "37%".
      String valueTextStr = (int) currentValue + "%";

      // 计算文字高度
      Paint.FontMetrics metrics = textPaint.getFontMetrics();
      float labelHeight = metrics.descent - metrics.ascent;

      float textWidth = textPaint.measureText(valueTextStr);
      // The baseline sits descent above the bottom, so the text's lowest pixels touch the view's
      // bottom edge.
      canvas.drawText(valueTextStr, centerX - textWidth / 2,
              measuredHeight - metrics.descent, textPaint);

      // 计算文字上方图片的绘制位置
      Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.volume_seek_thump);
      float ix = bitmap.getWidth() / 2f;
      int iy = bitmap.getHeight();
      // The thumb bitmap sits directly on top of the text, centred on the indicator.
      canvas.drawBitmap(bitmap, centerX - ix, measuredHeight - labelHeight - iy, textPaint);

      // The returned height of the text plus the bitmap is kept free at the bottom by both
      // line-drawing methods.
      return labelHeight + iy;
   }

   /**
    * 绘制所有刻度线
    *
    * @param canvas      画布
    * @param labelHeight 底部区域高度
    */
   private void drawGradations(Canvas canvas, float labelHeight) {
      // Color.WHITE is -1, so the default solidColor from readAttributes selects the gradient
      // branch; any other solid color disables it.
      if (solidColor != -1) {
         linePaint.setColor(solidColor);
      } else {
         int[] gradiantColors = new int[]{gradientStartColor, gradientMidColor, gradientEndColor};
         LinearGradient lg = new LinearGradient(0, gradationTop,
                 measuredWidth, gradationTop, gradiantColors, new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP);
         linePaint.setShader(lg);
      }
      linePaint.setStrokeWidth(lineWidth);

      // 遍历起点 = 视图左边缘对应的刻度线位置 - 两个步长
      int doubleStep = stepSize << 1;
      // Starts two steps left of the gradation at the left edge, e.g. distance 500, centerX 200,
      // spacing 10, step 1, min 0 gives 30 − 2 = 28, then clamped to minNumber.
      int starterNumber = ((int) currentDistance - centerX) / (int) gradationSpacing * stepSize
              + minNumber - doubleStep;
      starterNumber = starterNumber < minNumber ? minNumber : starterNumber;
      // 绘制边界 = 起点 + 一屏宽度对应的数值跨度 + 两端各两个步长
      int drawingBoundary = starterNumber + doubleStep + paddingLength + doubleStep;
      drawingBoundary = drawingBoundary < maxNumber ? drawingBoundary : maxNumber;
      // 根据起点刻度线相对于最小值的位移得出起点刻度线对应的X坐标
      float gradationX =
              centerX - (currentDistance - (starterNumber - minNumber)
                      / stepSize * gradationSpacing);
      //逐个绘制刻度线
      while (starterNumber <= drawingBoundary) {
         // gradationX began at the start gradation's screen position, e.g. 200 − (500 − 28 × 10) =
         // −20, so lines begin just off-screen; each one runs from gradationTop down to the bottom
         // minus gradationTop and the label height.
         canvas.drawLine(gradationX, gradationTop, gradationX, gradationLength - labelHeight, linePaint);
         starterNumber += stepSize;
         gradationX += gradationSpacing;
      }
   }

   /**
    * 绘制底部标签指示线
    *
    * @param canvas      画布
    * @param labelHeight 底部区域高度
    */
   private void drawIndicatorLine(Canvas canvas, float labelHeight) {
      linePaint.setColor(indicatorColor);
      // The gradient shader from drawGradations must be cleared, or it would override the
      // indicator color.
      linePaint.setShader(null);
      linePaint.setStrokeWidth(indicatorWidth);
      linePaint.setStrokeCap(Paint.Cap.ROUND);
      canvas.drawLine(centerX, indicatorTop, centerX, indicatorLineLength - labelHeight, linePaint);
      // The cap goes back to BUTT so the next onDraw's gradations keep flat ends.
      linePaint.setStrokeCap(Paint.Cap.BUTT);
   }
   //</editor-fold>

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      measuredWidth = measureSize(true, widthMeasureSpec);
      measuredHeight = measureSize(false, heightMeasureSpec);

      // Both lengths are end y values, not lengths; drawing code also subtracts the label height.
      gradationLength = measuredHeight - gradationTop;
      indicatorLineLength = measuredHeight - indicatorTop;
      logDebug("shortGradationLen=%f, indicatorLineLen=%f", gradationLength, indicatorLineLength);
      // Half the width, where the indicator is drawn and where currentDistance maps on screen.
      centerX = (int) (measuredWidth >> 1);
      // Computed once, at the first measure, because the constructor's updateScale ran while
      // measuredWidth was 0.
      if (0 == paddingLength) {
         paddingLength = (int) (measuredWidth / gradationSpacing * stepSize);
      }
      setMeasuredDimension(measuredWidth, measuredHeight);
   }

   @Override
   protected void onDraw(Canvas canvas) {
      // The label is drawn first because its height sets where both kinds of line end, and the
      // indicator is drawn last so it sits over the gradations.
      float labelHeight = drawValueLabel(canvas);
      drawGradations(canvas, labelHeight);
      drawIndicatorLine(canvas, labelHeight);
   }

   //<editor-fold desc="Scroll & Fling">
   private void updateValue() {
      // 将位移限制在[0, maxDistance]内
      currentDistance = Math.min(Math.max(currentDistance, 0), maxDistance);
      // The int cast floors to the gradation at or left of the distance, e.g. distance 27 with
      // spacing 10 gives 2 steps; scrollToGradation rounds instead.
      currentNumber = minNumber + ((int) (currentDistance / gradationSpacing) * stepSize);
      currentValue = (float) currentNumber / 10;
      logDebug("calculateValue: mCurrentDistance=%f, mCurrentNumber=%d, currentValue=%f",
              currentDistance, currentNumber, currentValue);
      if (null != listener) {
         listener.onValueChanged(currentValue,animating);
      }
      invalidate();
   }

   // 该函数是系统在有需要时调用的
   @Override
   public void computeScroll() {
      // computeScrollOffset is false once the scroller is finished, and that is the only place
      // animating is cleared.
      if (scroller.computeScrollOffset()) {
         // On the final frame of a fling or a setCurrentValue scroll the position is snapped to
         // the nearest gradation instead of floored.
         if (scroller.getCurrX() == scroller.getFinalX()) {
            // 一个fling过程完全结束时到当前位置相邻的刻度线
            scrollToGradation();
         } else {
            // 一个fling操作没有结束时相邻两帧画面渲染
            currentDistance = scroller.getCurrX();
            // updateValue invalidates, which triggers another computeScroll, keeping the animation
            // running.
            updateValue();
         }
      } else {
         animating = false;
      }
   }

   /**
    * 滚动到最近的刻度线所在位置
    */
   private void scrollToGradation() {
      // Rounds to the nearest gradation, e.g. distance 27 with spacing 10 gives 3 steps and
      // distance 30.
      currentNumber = minNumber + ((int)
              (Math.round(currentDistance / gradationSpacing)) * stepSize);
      // Clamping is needed because the distance itself is not clamped before rounding here.
      currentNumber = Math.min(Math.max(currentNumber, minNumber), maxNumber);
      // currentDistance is recomputed from the snapped number so the drawing lands exactly on a
      // gradation.
      currentDistance = (currentNumber - minNumber) / stepSize * gradationSpacing;
      currentValue = currentNumber / (float) 10;
      logDebug("scrollToGradation: mCurrentDistance=%f, mCurrentNumber=%d, currentValue=%f",
              currentDistance, currentNumber, currentValue);
      if (null != listener) {
         listener.onValueChanged(currentValue,animating);
      }
      invalidate();
   }

   //</editor-fold>

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      int action = event.getAction();
      int x = (int) event.getX();
      int y = (int) event.getY();

      logDebug("onTouchEvent: action=%d", action);

      if (null == velocityTracker) {
         velocityTracker = VelocityTracker.obtain();
      }
      // 向VelocityTracker添加MotionEvent
      velocityTracker.addMovement(event);

      switch (action) {
         case MotionEvent.ACTION_DOWN:
            // A new touch stops any running fling or animation so the finger takes over at the
            // current position.
            scroller.forceFinished(true);
            downX = x;
            dragging = false;
            break;
         case MotionEvent.ACTION_MOVE:
            // dx is the movement since the previous event, because lastX and lastY are updated
            // after every event at the bottom.
            int dx = x - lastX;
            if (!dragging) {
               // 防误触
               int dy = y - lastY;
               // A drag starts only when the move is mostly horizontal and the total travel since
               // the down event reaches the touch slop.
               if (Math.abs(dx) >= Math.abs(dy) && Math.abs(x - downX) >= touchSlop) {
                  dragging = true;
                  // The sign is inverted so the scale follows the finger: moving right lowers the
                  // distance and the value.
                  currentDistance += -dx;
                  updateValue();
               }
            } else {
               currentDistance += -dx;
               updateValue();
            }
            break;
         case MotionEvent.ACTION_UP:
            // Velocity is in pixels per second, capped at the system maximum.
            velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
            int velocityX = (int) velocityTracker.getXVelocity();
            if (Math.abs(velocityX) >= minFlingVelocity) {
               // The fling runs on currentDistance, bounded to [0, maxDistance], with the velocity
               // negated to match the drag direction.
               scroller.fling((int) currentDistance, 0, -velocityX, 0,
                       0, (int) maxDistance, 0, 0);
               invalidate();
            } else {
               // 速度不足，静止在最近的刻度线位置上
               scrollToGradation();
            }
            break;
         default:
            break;
      }
      lastX = x;
      lastY = y;
      // Always true, so this view receives the whole gesture after the down event.
      return true;
   }

   //<editor-fold desc="SET/GET METHOS">

   public float getCurrentValue() {
      return currentValue;
   }

   public float getMaxValue() {
      return maxValue;
   }

   public float getMinValue() {
      return minValue;
   }

   public void setOnValueChangedListener(OnValueChangedListener listener) {
      this.listener = listener;
   }

   public void setCurrentValue(float currentValue) {
      // Values outside [minValue, maxValue] throw instead of being clamped.
      if (currentValue < this.minValue || currentValue > this.maxValue) {
           throw new IllegalArgumentException(String.format("The currentValue of %f is out of range: [%f, %f]",
            currentValue, this.minValue, this.maxValue));
      } else {
         // Any running fling or animation is stopped so the new scroll starts from the current
         // distance.
         if (!scroller.isFinished()) {
            scroller.forceFinished(true);
         }
         this.currentValue = currentValue;
         animating = true;
         // 根据数值换成绘制时坐标系上的位置
         currentNumber = (int) (this.currentValue * 10);
         // 下面根据距离开始滚动
         float xStaty = currentDistance;
         // dx is the pixel distance from the current position to the target value's gradation,
         // negative when moving left.
         int dx = (int)
                 ((currentNumber - minNumber) / stepSize * gradationSpacing - xStaty);
         // A move across the full range takes 1000 ms, e.g. maxDistance 1000 and dx −250 give
         // −250, made 250 ms by Math.abs.
         int duration = 1000 * dx / (int) maxDistance;
         scroller.startScroll((int) xStaty, 0, dx, 0, Math.abs(duration));
         // The invalidate leads to computeScroll, which drives the scroller until it finishes.
         postInvalidate();
      }
   }
   //</editor-fold>

   // 只格式化，不输出
   private void logDebug(String format, Object... args) {
      String.format(format, args);
   }

   //<editor-fold desc="Field">
   private Paint linePaint;
   private TextPaint textPaint;
   //</editor-fold>
   private int measuredWidth, measuredHeight;

   //<editor-fold desc="刻度线与指示器">
   // 刻度线顶部位置
   private final float gradationTop;
   // 刻度线长度
   private float gradationLength;
   /**
    * End y of the indicator line before the label height is subtracted.
    */
   private float indicatorLineLength;

   // 当前View中心点x坐标
   private int centerX;

   // 指示器顶部位置
   private int indicatorTop;

   // 最大位移，即最后一个刻度线对应的位移
   private float maxDistance;

   // 最小步长，即从最小刻度线走到下一个刻度线差值
   private int stepSize;

   // 用于绘图的最大数值
   private int maxNumber;
   //</editor-fold>

   //<editor-fold desc="数值支持一位小数，绘制时放大10倍">

   // 每个步长之间的刻度线数量
   private int gradationsPerStep;


   // 当前刻度线相对于最小刻度线的位移
   private float currentDistance;


   /**
    * valueStep, minValue, currentValue and maxValue are in display units; the int fields below
    * hold the same values scaled by ten.
    */
   private float valueStep;
   private float minValue;
   private float currentValue;
   private float maxValue;
   // 每个绘制步长之间的距离
   private float gradationSpacing;

   //</editor-fold>

   // 用于绘图的最小/当前数值
   private int minNumber;
   /**
    * currentNumber is currentValue × 10 and moves only in multiples of stepSize from minNumber.
    */
   private int currentNumber;
   // 一屏宽度对应的数值跨度
   private int paddingLength;

   //<editor-fold desc="颜色">
   private int gradientStartColor;
   private int gradientMidColor;
   private int gradientEndColor;
   /**
    * -1 (white) means the gradient colors are used instead.
    */
   private int solidColor;
   // 指示器颜色（红色）
   private int indicatorColor;
   // 文字颜色
   private int textColor;
   private float textSize;
   private float lineWidth;
   private float indicatorWidth;
   //</editor-fold>
   private Scroller scroller;

   private boolean animating;
   /**
    * dragging is reset on each down event and set once a move passes the slop test, after which
    * every move scrolls.
    */
   private boolean dragging;

   // 触摸与滑动阈值
   private final int touchSlop;
   private final int minFlingVelocity;
   private final int maxFlingVelocity;
   private VelocityTracker velocityTracker;
   /**
    * downX anchors the slop test; lastX and lastY hold the previous event's position.
    */
   private int downX, lastX, lastY;

   private Context context;

   private OnValueChangedListener listener;
}
