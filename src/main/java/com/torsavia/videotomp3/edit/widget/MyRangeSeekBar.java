/*
 * An abstract Android view that draws a two-thumb range selector over a horizontal strip that can
 * be wider than the screen when zoomed, and turns touches into thumb drags, taps that seek, and
 * scrolling. onDraw maps leftProgress and rightProgress onto viewWidth minus both side margins,
 * shifts by offset into view coordinates, and stores the on-screen thumb positions the touch code
 * reads back. onTouchEvent chooses a thumb on down and moves it through refreshLeft or
 * refreshRight; near an edge, scrollRunnable keeps scrolling every 16 ms. Two weakly bound
 * handlers ease offset toward scrollTarget, and viewWidth toward the zoomed width, in 16 ms steps.
 * Listener callbacks report start, progress and stop.
 */
package com.torsavia.videotomp3.edit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.view.ViewCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import mp3videoconverter.videotomp3.videotomp3converter.R;

import unnamed.DensityUtil;
import unnamed.Logger;

/**
 * Subclasses supply the seek bar height, the background, the refresh after a scroll or width
 * change, and the left margin; they may override the overlay, checkBottomRange and pickThumbMode.
 */
public abstract class MyRangeSeekBar extends View implements RangeSeekBar {
    private static final String TAG = "MyRangeSeekBar";
    /**
     * Pixel value of 3dp used as the top and bottom inset of every rectangle and as the width of
     * each thumb's vertical line.
     */
    protected int thumbPadding;
    /**
     * Progress 0 maps to content x sideMargin, and progress 1 maps to viewWidth - sideMargin.
     */
    protected int sideMargin;
    /**
     * Circle radius of each thumb; hit tests accept touches up to twice this distance
     * horizontally.
     */
    protected int thumbRadius;
    /**
     * Left thumb circles start this far below the top, and right thumb circles end this far above
     * the bottom.
     */
    private int thumbTop;
    private int thumbBitmapSize;
    protected float leftProgress = 0;
    protected float rightProgress = 1;
    // 0: none, 1: left thumb, 2: right thumb, 3: seeking inside the range
    protected int pressedThumb = 0;
    /**
     * Written by onDraw as content x minus offset, so it is in view coordinates as of the last
     * frame.
     */
    protected int leftThumbPos;
    protected int rightThumbPos;
    /**
     * Sent to onStartTrackingTouch on a tap; setCutType resets it to 3 for cut type 0 and to 1
     * otherwise.
     */
    protected int thumbMode = 1;
    protected boolean playing;
    /**
     * Shifted opposite to every offset change, so it keeps the same content position while the
     * view scrolls.
     */
    protected int playerThumbPosition;
    /**
     * 1 shades the selected span; any other value shades the two spans outside it.
     */
    public int cutType;
    /**
     * Offset the ScrollHandler animation is heading for; -1 means none is pending.
     */
    protected int scrollTarget = -1;
    private boolean scrollDone = true;
    /**
     * Absolute finger travel summed since ACTION_DOWN; compared with touchSlop to tell a tap from
     * a drag.
     */
    private float moveDistanceX = 0;
    private float moveDistanceY = 0;
    protected RangeSeekBar.RangeSeekBarListener listener;
    private float touchSlop;
    private long downTime;
    private float downX;
    private float downY;
    protected float lastTouchX;
    private float prevX;
    private boolean inBottomRange = false;

    protected int scrollStep = 0;
    /**
     * Signed pixels per 16 ms tick for edge scrolling; the sign also picks which bound the clamp
     * methods apply.
     */
    protected int scrollSpeed = 0;
    private Bitmap thumbBitmap;
    private Matrix matrix;

    /**
     * Horizontal scroll in pixels; view x plus offset gives content x.
     */
    protected int offset;
    private List<Rect> exclusionRects;

    /**
     * Content width, which grows past the measured width when zoomScale is above 1; it is 0 until
     * the first draw or resize step.
     */
    protected int viewWidth;
    protected float zoomScale;

    private ScrollHandler scrollHandler;
    private RefreshHandler refreshHandler;
    /**
     * Snapshot taken when a width animation starts; each later step compares against it and
     * prevOffset to decide whether to call refresh.
     */
    private int prevViewWidth;
    private int prevOffset;
    protected Runnable scrollRunnable;

    protected int thumbColor = 0xFF426BF6;
    protected int rangeColor = 0x66000000;

    protected boolean dragging = false;
    protected float touchX = 0;

    protected int extraOffset = 0;

    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * 0 means no edge scroll is running, and the next edge contact starts a new timing base.
     */
    private long lastScrollTime = 0;

    /**
     * Width the RefreshHandler animation is heading for; -1 means none.
     */
    private int targetViewWidth = -1;
    private int leftTargetOffset = -1;
    /**
     * Set while the finger pans a zoomed strip; it makes the ScrollHandler stop after its current
     * step so the two do not fight.
     */
    private boolean autoScrolling = false;
    private Context context;

    public MyRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0);
        init(context);
    }

    public MyRangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // viewWidth is filled lazily because the first draw can happen before any width animation
        // has set it.
        if (viewWidth <= 0) {
            viewWidth = getMeasuredWidth();
        }
        // For example, viewWidth 1000 and sideMargin 50 give width 900, and leftProgress 0.25 puts
        // startX at 275 in content coordinates.
        int width = viewWidth - 2 * sideMargin;
        int startX = (int) (leftProgress * width) + sideMargin;
        int endX = (int) (rightProgress * width) + sideMargin;

        canvas.save();
        // The overlay is clipped to the content band between the margins, translated only while
        // the left margin is still on screen.
        Rect clipRect = getClipRect(offset);
        canvas.clipRect(clipRect);

        if (sideMargin - offset > 0) {
            canvas.translate(sideMargin - offset, 0);
        }
        drawOverlay(canvas);
        canvas.restore();

        canvas.save();
        // The range shading is drawn before the subclass background and the thumbs, so thumbs stay
        // on top.
        if (cutType == 1) {
            drawSelectedRange(canvas, startX, endX);
        } else {
            drawRangeBackground(canvas, sideMargin, startX);
            drawRangeBackground(canvas, endX, viewWidth - sideMargin);
        }

        drawBackground(canvas);

        drawThumb(canvas, startX, true);
        // These positions are stored after drawing and are read by scrollToPressedThumb and
        // getPressedThumbPosition.
        leftThumbPos = startX - offset;

        drawThumb(canvas, endX, false);
        rightThumbPos = endX - offset;

        drawEdgeBitmap(canvas, leftThumbPos, rightThumbPos);
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // On API 29 and up this excludes the view from system edge gestures, so drags near the
        // screen edges reach the thumbs.
        if (Build.VERSION.SDK_INT >= 29) {
            setSystemGestureExclusionRects(exclusionRects);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (exclusionRects == null) {
            exclusionRects = new ArrayList<>();
        }
        // A rectangle covering the full new size is appended on each size change; onLayout hands
        // the list to the system.
        exclusionRects.add(new Rect(0, 0, getWidth(), getHeight()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return true;
        }
        // left and right are thumb centers in content coordinates, so every touch x below has
        // offset added before comparison.
        int width = viewWidth - 2 * sideMargin;
        float left = (int) (leftProgress * width) + sideMargin;
        float right = (int) (rightProgress * width) + sideMargin;
        touchX = event.getX();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moveDistanceX = 0;
                moveDistanceY = 0;
                downTime = System.currentTimeMillis();
                downX = event.getX();
                downY = event.getY();
                prevX = downX;
                lastTouchX = downX;
                onThumbTouchDown(downX, downY, left, right);
                inBottomRange = checkBottomRange(lastTouchX);
                // When zoomed, a down outside both thumb rows also sets inBottomRange, so a quick
                // tap there later seeks.
                if (zoomScale > 1.0f) {
                    if (!isInBottomRange(event)) inBottomRange = true;
                }
                if (inBottomRange) {
                    // Only a down on a thumb row, within reach of a thumb, selects one; otherwise
                    // break runs the shared move code below with this event and keeps the gesture.
                    if (isInBottomRange(event) && isInHandleRange(event.getX() + offset, left, right)) {
                        Logger.log(TAG, "ACTION_DOWN isInBottomRange: true");
                        return handleActionDown(event.getX() + offset, width, left, right, event.getY());
                    }
                    break;
                } else {
                    Logger.log(TAG, "ACTION_DOWN isInBottomRange:" + isInBottomRange(event) + ", isInHandle:" + isInHandleRange(event.getX() + offset, left, right));
                    if (isInBottomRange(event) && isInHandleRange(event.getX() + offset, left, right)) {
                        return handleActionDown(event.getX() + offset, width, left, right, event.getY());
                    }
                    // Returning false declines the gesture, so this view receives no further
                    // events from it.
                    return false;
                }
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                long dt = System.currentTimeMillis() - downTime;
                downTime = dt;
                // a short tap without movement seeks inside the range
                if (dt < 200 && moveDistanceX < touchSlop && moveDistanceY < touchSlop && inBottomRange) {
                    Logger.log(TAG, "ACTION_DOWN isInBottomRange: false");
                    notifyThumbTouched(thumbMode);
                    thumbMode = pickThumbMode(event.getX());
                    pressedThumb = 3;
                    // pressedThumb 3 makes the progress callback report a seek, and handleActionUp
                    // then resets it to 0.
                    seekToPosition(width, lastTouchX + offset);
                    ViewCompat.postInvalidateOnAnimation(this);
                    return handleActionUp();
                }
                lastTouchX = event.getX();
                inBottomRange = checkBottomRange(lastTouchX);
                // This must run before handleActionUp clears pressedThumb, because
                // scrollToPressedThumb centers whichever thumb is still marked pressed.
                if (zoomScale > 1.0f && dragging) {
                    dragging = false;
                    scrollToPressedThumb();
                }
                // Only pending width steps posted with what 0 are removed; a just-queued what 1
                // start message survives.
                if (pressedThumb != 3 && refreshHandler != null)
                    refreshHandler.removeMessages(0);
                autoScrolling = false;
                return handleActionUp();
            default:
                return true;
        }

        // downX is reused here as the previous x, so each event adds only the distance since the
        // last one.
        moveDistanceX += Math.abs(event.getX() - downX);
        downX = event.getX();
        moveDistanceY += Math.abs(event.getY() - downY);
        downY = event.getY();

        // Positive when the finger moves left, which pans the content toward larger offsets.
        float deltaX = prevX - event.getX();
        if (pressedThumb != 3) {
            // Without zoom, any move beyond 2dp restarts the zoom-width and offset animation.
            if (viewWidth <= getMeasuredWidth()) {
                if (Math.abs(lastTouchX - event.getX()) > DensityUtil.dpToPx(getContext(), 2)) {
                    lastTouchX = event.getX();
                    requestScroll();
                }
            }
            checkEdgeScroll(event.getX(), event, left, right);
        }

        // A finger away from both thumbs pans the strip; panning is blocked during playback.
        if (!playing && !isInHandleRange(event.getX() + offset, left, right)) {
            scrollByDelta(deltaX, event);
        }

        prevX = event.getX();
        if (pressedThumb != 3 && isInHandleRange(event.getX() + offset, left, right)) {
            return handleMove(event.getX() + offset, width, left, right);
        }
        return true;
    }

    private boolean handleActionDown(float touchX, float width, float left, float right, float touchY) {
        Logger.log(TAG, "processActionDown, X=" + touchX + ",Y=" + touchY + ", width=" + width + ", startX=" + left + ",endX=" + right);
        float dl = Math.abs(touchX - left);
        float dr = Math.abs(touchX - right);
        float diff = right - left;
        // && binds tighter than ||, so the top half of the bar picks the left thumb when it is
        // nearer or the thumbs nearly overlap, and both at 1 forces left. Example: left 100 and
        // right 400 with a touch at x 120 in the bottom half matches no branch, so pressedThumb
        // keeps the 0 from the last up and moves only pan.
        if ((Math.abs(diff) < thumbRadius || dl < dr) && touchY < getSeekBarHeight() / 2f || leftProgress >= 1 && rightProgress >= 1) {
            pressedThumb = 1;
            notifyThumbTouched(1);
        } else if ((Math.abs(diff) < thumbRadius || dl > dr) && touchY > getSeekBarHeight() / 2f || leftProgress <= 0 && rightProgress <= 0) {
            pressedThumb = 2;
            notifyThumbTouched(2);
        } else if (dl == dr) {
            if (touchX < left) {
                pressedThumb = 1;
                notifyThumbTouched(1);
            } else if (touchX >= left) {
                pressedThumb = 2;
                notifyThumbTouched(2);
            }
        }

        return true;
    }

    private boolean handleActionUp() {
        notifyTouchEnd();
        pressedThumb = 0;
        return true;
    }

    /**
     * touchX is in content coordinates; runScrollStep also calls this with offset + touchX so the
     * thumb stays under a still finger while the strip scrolls.
     */
    private boolean handleMove(float touchX, float width, float left, float right) {
        if (pressedThumb == 1) {
            dragging = true;
            refreshLeft(width, left, right, touchX);
            ViewCompat.postInvalidateOnAnimation(this);
            return true;
        }

        if (pressedThumb == 2) {
            dragging = true;
            refreshRight(width, left, touchX);
            ViewCompat.postInvalidateOnAnimation(this);
            return true;
        }

        if (pressedThumb == 3) {
            seekToPosition(width, touchX);
            ViewCompat.postInvalidateOnAnimation(this);
        }
        return true;
    }

    /**
     * Only notifies the listener; no progress field changes. Example: sideMargin 50, width 900 and
     * x 500 give 0.5, and with cut type 0 and leftProgress 0.6 that becomes 0.6.
     */
    private void seekToPosition(float width, float x) {
        if (width == 0) return;
        float value = ((x - sideMargin) / width);
        Logger.log("CutTime", "width=" + width + ", x" + x + ", progress=" + value);
        if (cutType == 0) {
            if (value < leftProgress) {
                value = leftProgress;
            }
            if (value > rightProgress) {
                value = rightProgress;
            }
        } else {
            // With the outside spans kept, a seek inside the removed selection snaps to its start.
            if (value > leftProgress && value < rightProgress) {
                value = leftProgress;
            }
        }
        notifyProgressChanged(value);
    }


    @Override
    public void destroy() {
        // drawEdgeBitmap checks for null or a recycled bitmap, so drawing after destroy skips the
        // arrows.
        DensityUtil.recycleBitmap(thumbBitmap);
        thumbBitmap = null;
    }

    private void postScrollRunnable() {
        // getHandler returns null while the view is detached, and then nothing is posted; removing
        // first keeps at most one pending copy.
        Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacks(scrollRunnable);
            handler.postDelayed(scrollRunnable, 16L);
        }
    }

    private void scrollByDelta(float deltaX, MotionEvent event) {
        // scrollSpeed is set positive for both directions, so clampLeftScroll applies the upper
        // bound and the next line applies the lower bound of 0.
        if (zoomScale > 1 && Math.abs(deltaX) > scrollStep) {
            if (!isInBottomRange(event)) {
                scrollSpeed = scrollStep;
                offset = (int) (offset + deltaX);
                offset = clampLeftScroll(offset);
                offset = Math.max(0, offset);
                autoScrolling = true;
                ViewCompat.postInvalidateOnAnimation(this);
                refresh();
            }
        }
    }

    protected boolean checkBottomRange(float x) {
        return false;
    }

    // scrolls the content while a thumb is dragged near the view edges
    private void checkEdgeScroll(float x, MotionEvent event, float left, float right) {
        // Left edge scrolls content right by one step now, then keeps going from the posted
        // runnable until the finger leaves the edge band or lifts.
        if (isInBottomRange(event) && x < sideMargin && isInHandleRange(offset + x, left, right)) {
            if (lastScrollTime == 0) {
                lastScrollTime = System.currentTimeMillis();
            }
            scrollSpeed = -scrollStep;
            runScrollStep();
            postScrollRunnable();
        } else if (isInBottomRange(event) && x > getMeasuredWidth() - sideMargin && isInHandleRange(x + offset, left, right)) {
            if (lastScrollTime == 0) {
                lastScrollTime = System.currentTimeMillis();
            }
            scrollSpeed = scrollStep;
            postScrollRunnable();
            runScrollStep();
        } else {
            // Leaving both edge bands stops the loop and clears the timing base.
            Handler handler = getHandler();
            if (handler != null) {
                handler.removeCallbacks(scrollRunnable);
            }
            lastScrollTime = 0;
        }
    }

    /**
     * Eases offset toward scrollTarget: a tenth of the gap while it is beyond 10 px, then 1 px per
     * call. For example, from 0 toward 100 the steps are 10, 9, 8 and so on; a gap of -25 steps by
     * -2 because integer division truncates. The parameter is always overwritten, and true is
     * returned only once no target remains, which is one call after arrival.
     */
    private boolean advanceScrollOffset(int i) {
        boolean done = true;
        if (offset == scrollTarget) {
            scrollTarget = -1;
        }

        if (scrollTarget >= 0) {
            done = false;
            int gap = scrollTarget - offset;
            if (gap > 10) {
                i = gap / 10;
            } else if (gap > 0) {
                i = 1;
            } else if (gap < -10) {
                i = gap / 10;
            } else if (gap >= 0) {
                i = 0;
            } else {
                i = -1;
            }
            playerThumbPosition -= i;
            offset += i;
            ViewCompat.postInvalidateOnAnimation(this);
        }
        return done;
    }

    private void runScrollStep() {
        if (pressedThumb == 1 || pressedThumb == 2) {
            long now = System.currentTimeMillis();
            long dt = now - lastScrollTime;
            // Movement is counted in whole 16 ms ticks; for example, a scrollStep of 4 px with dt
            // 40 ms moves 8 px and advances lastScrollTime by 32, carrying the 8 ms remainder.
            if (dt < 16) return;
            int width = viewWidth - 2 * sideMargin;
            float left = (int) (leftProgress * width) + sideMargin;
            float right = (int) (rightProgress * width) + sideMargin;
            int delta = (int) (scrollSpeed * (dt / 16L));
            int prevOffset = offset;
            if (pressedThumb == 1) {
                offset = clampScrollOffset(offset + delta, true);
                handleMove(offset + touchX, width, left, right);
            } else if (pressedThumb == 2) {
                offset = clampScrollOffset(offset + delta, false);
                handleMove(offset + touchX, width, left, right);
            }
            if (prevOffset != offset) {
                refresh();
            }
            // Only whole ticks are consumed, so leftover time counts toward the next step.
            lastScrollTime += dt / 16 * 16;
        }
    }

    /**
     * The upper bound works out to viewWidth minus the measured width; for example, a content
     * width of 2000 in a 1000 px view allows offsets 0 to 1000.
     */
    private int clampLeftScroll(int i) {
        int width = viewWidth - 2 * sideMargin;
        int maxSideMargin = (int) (1.f * width) + sideMargin;
        if (scrollSpeed < 0) {
            i = Math.max(0, i);
        } else {
            i = Math.min(maxSideMargin - getMeasuredWidth() + sideMargin, i);
        }
        return i;
    }

    /**
     * b selects the left thumb. When zoomed, dragging the left thumb right stops once the right
     * thumb reaches the view's right edge, and dragging the right thumb left stops at offset
     * startX.
     */
    private int clampScrollOffset(int i, boolean b) {
        int width = viewWidth - 2 * sideMargin;
        int startX = (int) (leftProgress * width) + sideMargin;
        int endX = (int) (rightProgress * width) + sideMargin;
        if (b) {
            if (scrollSpeed < 0) {
                i = Math.max(0, i);
            } else {
                if (zoomScale <= 1) {
                    i = Math.min(viewWidth - getMeasuredWidth(), i);
                } else {
                    i = Math.min(endX - getMeasuredWidth(), i);
                }
            }
        } else {
            if (scrollSpeed < 0) {
                if (zoomScale <= 1)
                    i = Math.max(viewWidth - getMeasuredWidth(), i);
                else
                    i = Math.max(startX, i);
            } else {
                i = Math.min(viewWidth - getMeasuredWidth(), i);
            }
        }
        return i;
    }

    private void readAttributes(AttributeSet attrs, int defStyleAttr) {
        // Styleable index 1 is the thumb color and index 0 the range color; each keeps its field
        // default unless the attribute is set. The array must be recycled afterward.
        final TypedArray array =
                getContext().obtainStyledAttributes(attrs, com.torsavia.videotomp3.R.styleable.MyRangeSeekBar, defStyleAttr, 0);
        if (array.hasValue(1)) {
            thumbColor = array.getColor(1, thumbColor);
        }
        if (array.hasValue(0)) {
            rangeColor = array.getColor(0, thumbColor);
        }
        array.recycle();
    }

    /**
     * Get progress of left thumb [0, 1]
     *
     * @return progress of left thumb (float)
     */
    public float getLeftProgress() {
        return this.leftProgress;
    }

    /**
     * Set progress of left thumb [0, 1]
     *
     * @param leftProgress progress of left thumb
     */
    @Override
    public void setLeftProgress(float leftProgress) {
        // No clamping is done here; callers keep the value in [0, 1] and at most rightProgress.
        this.leftProgress = leftProgress;
        invalidate();
    }

    /**
     * Returns the view x from the last draw for thumb 1 or 2, and 0 when no thumb is held.
     */
    public int getPressedThumbPosition() {
        if (pressedThumb == 1) {
            return leftThumbPos;
        } else if (pressedThumb == 2) {
            return rightThumbPos;
        }
        return 0;
    }

    /**
     * Set progress of right thumb [0, 1]
     *
     * @param rightProgress progress of right thumb
     */
    @Override
    public void setRightProgress(float rightProgress) {
        this.rightProgress = rightProgress;
        invalidate();
    }

    @Override
    public abstract int getLeftMargin();

    protected abstract int getSeekBarHeight();

    public boolean isScrollDone() {
        return scrollDone;
    }

    @Override
    public void setPlayerState(boolean playing) {
        // Starting playback jumps the scroll at once so the player thumb sits at the view's
        // horizontal center.
        this.playing = playing;
        if (playing) {
            scrollPlayThumb(playerThumbPosition, false);
        }
    }

    /**
     * Every callback is skipped while no listener is set and carries the current pressedThumb
     * code.
     */
    protected void notifyProgressChanged(float progress) {
        if (listener != null) {
            listener.onProgressChanged(this, pressedThumb, progress);
        }
    }

    protected void notifyThumbTouched(int pressedThumb) {
        if (listener != null) {
            listener.onStartTrackingTouch(this, pressedThumb);
        }
    }

    protected void notifyTouchEnd() {
        if (listener != null) {
            listener.onStopTrackingTouch(this, pressedThumb);
        }
    }

    protected abstract void refresh();

    protected abstract void drawBackground(Canvas canvas);

    /**
     * Clamps x to [sideMargin, endX], so the left thumb never passes the right one. Example:
     * sideMargin 50, width 900, endX 500 and x 700 give (500 - 50) / 900 = 0.5.
     */
    protected void refreshLeft(float width, float startX, float endX, float x) {
        Logger.log("CutTime", "leftRefresh, startX=" + startX + ", endX=" + endX + ", X=" + x + ", width=" + width);
        float value;
        if (x < sideMargin) {
            x = sideMargin;
            value = (x - sideMargin) / width;
        } else if (x > endX) {
            value = (endX - sideMargin) / width;
        } else if (x > sideMargin + width) {
            x = sideMargin + width;
            value = (x - sideMargin) / width;
        } else {
            value = (x - sideMargin) / width;
        }
        leftProgress = value;
        notifyProgressChanged(value);
    }

    /**
     * Below the left thumb, the value snaps to the left thumb's progress; past the content end, it
     * becomes 1.
     */
    protected void refreshRight(float width, float startX, float x) {
        Logger.log("CutTime", "rightRefresh, startX" + startX + ", X=" + x);
        float value;
        if (x < startX) {
            value = 1.0f * (startX - sideMargin) / width;
        } else if (x > sideMargin + width) {
            x = width + sideMargin;
            value = 1.0f * (x - sideMargin) / width;
        } else {
            value = 1.0f * (x - sideMargin) / width;
        }
        rightProgress = value;
        notifyProgressChanged(value);
    }

    /**
     * Checks only y: true inside the top row holding left thumb circles or the bottom row holding
     * right thumb circles, padding included.
     */
    private boolean isInBottomRange(MotionEvent event) {
        if (event == null) return false;
        float y = event.getY();
        boolean inTop = false;
        boolean inBottom = false;
        if (y >= thumbTop && y <= thumbTop + thumbRadius * 2 && y >= 0) {
            inTop = true;
        }
        if (y >= getSeekBarHeight() - thumbPadding - thumbRadius * 2 - thumbTop && y <= getSeekBarHeight() - thumbTop && y <= getSeekBarHeight()) {
            inBottom = true;
        }
        return inTop || inBottom;
    }

    protected int pickThumbMode(float touchX) {
        return 3;
    }

    /**
     * Ignores y and returns true within two radii horizontally of either thumb; for example, a 40
     * px radius accepts 80 px on either side.
     */
    private boolean isInHandleRange(float x, float left, float right) {
        float dl = Math.abs(x - left);
        float dr = Math.abs(x - right);
        return dl <= thumbRadius * 2 || dr <= thumbRadius * 2;
    }

    /**
     * The hit box for each thumb is 2 radii wide and spans its circle row plus thumbPadding; the
     * left box is at the top and the right box at the bottom.
     */
    private boolean isTouchingThumb(float x, float y, float left, float right) {
        if (x >= left - thumbRadius && x <= left + thumbRadius) {
            if (y >= thumbTop && y <= thumbTop + thumbRadius * 2 + thumbPadding) {
                Logger.log(TAG, "touch in left thumb");
                return true;
            }
        }
        if (x >= right - thumbRadius && x <= right + thumbRadius && y <= getSeekBarHeight() - thumbTop
                && y >= getSeekBarHeight() - thumbRadius * 2 - thumbTop - thumbPadding) {
            Logger.log(TAG, "touch in right thumb");
            return true;
        }
        Logger.log(TAG, "touch thumb outside");
        return false;
    }

    protected void drawOverlay(Canvas canvas) {
    }

    private void onThumbTouchDown(float x, float y, float left, float right) {
        // Matters only during playback while zoomed; grabbing a thumb then tells the listener to
        // stop following the player.
        if (!playing || zoomScale == 1) return;
        if (isTouchingThumb(x + offset, y, left, right)) {
            if (listener != null) {
                listener.onPlayerScrollChanged(false);
            }
        }
    }

    /**
     * Centers the pressed thumb. Example: a 1000 px view, viewWidth 3000, offset 500 and
     * rightThumbPos 800 give delta 300 and target 800, within the 0 to 2000 bound. With no thumb
     * pressed, the target equals offset and the first handler pass clears it.
     */
    public void scrollToPressedThumb() {
        int scrollMax;
        int halfWidth = getWidth() / 2;
        scrollMax = viewWidth - halfWidth * 2;
        int delta = 0;
        if (pressedThumb == 2) {
            delta = rightThumbPos - halfWidth;
        } else if (pressedThumb == 1) {
            delta = leftThumbPos - halfWidth;
        }
        int targetPos = offset + delta;
        if (delta < 0) {
            targetPos = Math.max(0, targetPos);
        } else {
            targetPos = Math.min(scrollMax, targetPos);
        }
        scrollTarget = targetPos;
        if (scrollHandler == null) {
            scrollHandler = new ScrollHandler(this);
        }
        scrollHandler.removeMessages(0);
        scrollHandler.sendEmptyMessageDelayed(0, 16);
    }

    public void requestScroll() {
        // During playback the width jumps to the zoomed size in one step; otherwise a what 1
        // message starts the eased width and offset animation after 50 ms.
        if (playing) {
            updateWidthStep(1, false);
            scrollPlayThumb(playerThumbPosition, false);
        } else {
            if (refreshHandler == null) {
                refreshHandler = new RefreshHandler(this);
            }
            refreshHandler.removeMessages(0);
            refreshHandler.sendEmptyMessageDelayed(1, 50);
        }
    }

    protected void scrollPlayThumb(float x, boolean b) {
        int halfWidth = getWidth() / 2;
        int totalWidth = viewWidth - halfWidth * 2;
        Logger.log(TAG, "startScrollPlayThumb, totalWidth=" + totalWidth + ",halfWidth=" + halfWidth);
        int delta = (int) (x - halfWidth);
        // The target puts content x at the view center and is clamped to [0, viewWidth - 2 *
        // halfWidth].
        int targetOffset = delta < 0 ? Math.max(0, offset + delta) : Math.min(totalWidth, offset + delta);
        scrollTarget = targetOffset;
        if (b) {
            if (scrollHandler == null) {
                scrollHandler = new ScrollHandler(this);
            }
            scrollHandler.removeMessages(0);
            scrollHandler.sendEmptyMessageDelayed(0, 16);
        } else {
            // The jump path leaves scrollTarget equal to the new offset, so the next
            // advanceScrollOffset call just clears it.
            float deltaX = targetOffset - offset;
            Logger.log(TAG, "playerThumbPosition=" + playerThumbPosition + ",mOffset=" + offset + ",deltaX=" + deltaX);
            playerThumbPosition -= deltaX;
            offset += deltaX;
            Logger.log(TAG, "after playerThumbPosition=" + playerThumbPosition + ",mOffset=" + offset);
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public void setOnSeekBarChangeListener(RangeSeekBar.RangeSeekBarListener listener) {
        this.listener = listener;
    }

    /**
     * Neither clamps nor redraws; the new value shows on the next draw.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    protected void init(Context context) {
        this.context = context;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        thumbPadding = DensityUtil.dpToPx(context, 3);
        thumbRadius = DensityUtil.dpToPx(context, 16);
        thumbTop = DensityUtil.dpToPx(context, 38);
        sideMargin = DensityUtil.dpToPx(context, 18);
        zoomScale = 1.f;
        offset = 0;
        scrollStep = DensityUtil.dpToPx(context, 2);
        thumbBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.range_seek_bar_arrow);
        matrix = new Matrix();
        thumbBitmapSize = DensityUtil.dpToPx(context, 8);
        refreshHandler = new RefreshHandler(this);
        // Reposts itself every 16 ms while a thumb is held, so the loop ends on its own once
        // handleActionUp clears pressedThumb.
        scrollRunnable = new Runnable() {
            @Override
            public void run() {
                runScrollStep();
                if (pressedThumb == 1 || pressedThumb == 2) {
                    postScrollRunnable();
                }
            }
        };
    }

    /**
     * what 1 sets the target to the zoom overflow times the selection midpoint; for example,
     * measured 1000 and zoom 3 with progress 0.2 and 0.6 give 2000 * 0.4 = 800. Each call then
     * moves half the remaining gap, and when half rounds to 0 it moves by the ±1 remainder.
     */
    private void updateTargetOffset(int msgType) {
        if (msgType == 1) {
            leftTargetOffset = (int) (((int) (getMeasuredWidth() * zoomScale) - getMeasuredWidth()) * (this.leftProgress + this.rightProgress) / 2f);
        }
        if (leftTargetOffset == offset) leftTargetOffset = -1;
        if (leftTargetOffset >= 0) {
            int off = leftTargetOffset - offset;
            off /= 2;
            if (off == 0) off = (leftTargetOffset - offset) % 2;
            offset = offset + off;
        }
    }

    /**
     * Returns true once no width target remains. With b set, each step halves the remaining gap;
     * for example, 1000 toward 3000 goes 2000, 2500, 2750 and so on, ending with 1 px steps.
     * Without b it jumps fully.
     */
    private boolean updateWidthStep(int msgType, boolean b) {
        if (msgType == 1) {
            prevViewWidth = viewWidth;
            prevOffset = offset;
            targetViewWidth = (int) (getMeasuredWidth() * zoomScale);
        }
        if (viewWidth == targetViewWidth) targetViewWidth = -1;
        if (targetViewWidth >= 0) {
            int widthStep = targetViewWidth - viewWidth;

            if (b) {
                widthStep /= 2;
                if (widthStep == 0) widthStep = (targetViewWidth - viewWidth) % 2;
            }
            viewWidth = viewWidth + widthStep;
            ViewCompat.postInvalidateOnAnimation(this);
            // Without zoom, offset follows the held thumb's progress across the width overflow.
            if (zoomScale <= 1) {
                if (pressedThumb == 1) {
                    offset = (int) ((viewWidth - getMeasuredWidth()) * leftProgress);
                } else if (pressedThumb == 2) {
                    offset = (int) ((viewWidth - getMeasuredWidth()) * rightProgress);
                }
            }
            if (prevOffset != offset || prevViewWidth != viewWidth) {
                refresh();
            }
            return false;
        }
        return true;
    }

    /**
     * Only stores the scale; it takes effect at the next requestScroll width step.
     */
    public void setZoomInScale(float zoomInScale) {
        this.zoomScale = zoomInScale;
    }

    public void setCutType(int cutType) {
        this.cutType = cutType;
        this.thumbMode = cutType == 0 ? 3 : 1;
        invalidate();
    }

    /**
     * The result is in view coordinates: the content band between the side margins after
     * scrolling, cut to the visible width.
     */
    protected Rect getClipRect(int off) {
        Rect rect = new Rect();
        rect.left = Math.max(sideMargin - off, 0);
        rect.right = Math.min(viewWidth - off - sideMargin, getMeasuredWidth());
        rect.top = thumbPadding;
        rect.bottom = getSeekBarHeight() - thumbPadding;
        return rect;
    }

    private void drawEdgeBitmap(Canvas canvas, int left, int right) {
        if (thumbBitmap == null || thumbBitmap.isRecycled()) {
            return;
        }

        canvas.save();

        // The arrow is drawn left of the left thumb's circle in the top row and skipped once it is
        // fully off the left side.
        if (left + thumbBitmapSize > 0) {
            canvas.drawBitmap(thumbBitmap, left - thumbBitmapSize - thumbPadding / 2.f, thumbTop + (thumbRadius - thumbBitmapSize), null);
        }

        if (right - thumbBitmapSize < getMeasuredWidth()) {
            matrix.reset();
            // The right arrow is the same bitmap turned 180 degrees about (thumbBitmapSize,
            // thumbBitmapSize) and placed right of the right thumb in the bottom row.
            matrix.postRotate(180.0f, thumbBitmapSize, thumbBitmapSize);
            matrix.postTranslate(right - thumbBitmapSize + thumbPadding / 2.f, getSeekBarHeight() - thumbTop - thumbRadius - thumbBitmapSize);
            canvas.drawBitmap(thumbBitmap, matrix, null);
        }

        canvas.restore();
    }

    private void drawSelectedRange(Canvas canvas, int startX, int endX) {
        // Content x becomes view x and is cut to the visible width, so an off-screen span draws
        // nothing.
        int rectStartX = startX - offset;
        rectStartX = Math.max(rectStartX, 0);
        int rectEndX = endX - offset;
        rectEndX = Math.min(rectEndX, getMeasuredWidth());
        if (rectEndX - rectStartX <= 0) return;
        paint.setColor(rangeColor);
        canvas.drawRect(rectStartX, thumbPadding, rectEndX, getSeekBarHeight() - thumbPadding, paint);
    }

    private void drawRangeBackground(Canvas canvas, int startX, int endX) {
        // Called twice per frame for the margin-to-left-thumb and right-thumb-to-end spans when
        // the outside is shaded.
        int rectStartX = startX - offset;
        rectStartX = Math.max(rectStartX, 0);
        int rectEndX = endX - offset;
        rectEndX = Math.min(rectEndX, getMeasuredWidth());
        if (rectEndX - rectStartX <= 0) return;
        paint.setColor(rangeColor);
        canvas.drawRect(rectStartX, thumbPadding, rectEndX, getSeekBarHeight() - thumbPadding, paint);
    }

    private void drawThumb(Canvas canvas, int x, boolean b) {
        x = x - offset;
        // Skipped when the whole circle lies off-screen; the left thumb's circle goes in the top
        // row and the right thumb's in the bottom row.
        if (x + thumbRadius >= 0 && x - thumbRadius <= getMeasuredWidth()) {
            paint.setColor(thumbColor);
            canvas.drawRect(x - thumbPadding / 2.f, thumbPadding, x + thumbPadding / 2.f, getSeekBarHeight() - thumbPadding, paint);
            canvas.drawCircle(x, b ? thumbTop + thumbRadius : getSeekBarHeight() - thumbTop - thumbRadius, thumbRadius, paint);
        }
    }

    /**
     * Holds the view weakly so queued messages do not keep it alive; every 16 ms it steps
     * advanceScrollOffset until it reports done, or stops after one step while manual panning is
     * active.
     */
    private static class ScrollHandler extends Handler {
        private WeakReference<MyRangeSeekBar> barRef;

        public ScrollHandler(MyRangeSeekBar seekBar) {
            barRef = new WeakReference<>(seekBar);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MyRangeSeekBar seekBar = barRef.get();
            if (seekBar == null) return;
            removeMessages(0);
            seekBar.scrollDone = seekBar.advanceScrollOffset(0);
            if (seekBar.autoScrolling) seekBar.scrollDone = true;
            if (!seekBar.scrollDone) {
                sendEmptyMessageDelayed(0, 16);
            }
        }
    }

    /**
     * what 1 starts a new width and offset animation, and what 0 continues one. It repeats every
     * 16 ms only while the width has not reached its target, and the offset steps ride along with
     * those calls.
     */
    private static class RefreshHandler extends Handler {
        private WeakReference<MyRangeSeekBar> barRef;

        public RefreshHandler(MyRangeSeekBar seekBar) {
            barRef = new WeakReference<>(seekBar);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MyRangeSeekBar seekBar = barRef.get();
            if (seekBar == null) return;
            removeMessages(0);
            seekBar.updateTargetOffset(msg.what);
            boolean finish = seekBar.updateWidthStep(msg.what, true);
            if (!finish) {
                sendEmptyMessageDelayed(0, 16);
            }
        }
    }
}
