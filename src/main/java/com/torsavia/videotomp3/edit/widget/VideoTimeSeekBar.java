/*
 * Draws a trimming timeline: a strip of video thumbnails, a highlighted range between two handles,
 * and a playback marker with a time label below. The two selection edges are kept as fractions of
 * a usable width, which is the view width minus rightOffset, shifted right by leftOffset.
 * Thumbnail geometry is computed on the first draw after setVideo. An AsyncTask then opens an
 * IjkThumbnailGrab on the UI thread, grabs frames in the background and stores each one through
 * setFrame as it arrives. Touches move the nearer handle, clamp it against the other one and
 * report to the RangeSeekBarListener with id 1 for left and 2 for right.
 */
package com.torsavia.videotomp3.edit.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.List;

import mp3videoconverter.videotomp3.videotomp3converter.R;

import tv.danmaku.ijk.media.player.ijkgrab.IjkThumbnailGrab;

import unnamed.BitmapUtil;
import unnamed.DensityUtil;

public class VideoTimeSeekBar extends View implements RangeSeekBar {
    private int bottomPadding;

    /**
     * Thumbnail cell size and count; frameCount stays 0 until drawFrames computes it from the
     * measured width.
     */
    private int frameWidth = 0;
    private int frameHeight = 0;
    private int frameCount = 0;
    /**
     * Time covered by one thumbnail cell, in the same unit as duration.
     */
    private long timePerFrame = 0;
    private Bitmap[] frames;
    private long startTime;
    private long duration = 0;

    private int rotation = 0;
    private String videoPath = null;

    /**
     * Handle positions as fractions of the usable width. setLeftProgress and setRightProgress
     * store values unchecked, while touch input clamps them.
     */
    private float leftProgress = 0.0f;
    private float rightProgress = 1.0f;

    /**
     * Marker x in view pixels, set by setTimeLabel and already including leftOffset.
     */
    private float markerX;
    private int markerWidth;

    private int textBottomMargin;
    private String currentText;

    private int handleWidth;
    private int handleOffsetY;
    private int handleCenter;
    private int cornerRadius;

    private boolean draggingLeft = false;
    private boolean draggingRight = false;

    /**
     * Width over height of the displayed picture, with the sides swapped for 90 and 270 degree
     * rotations.
     */
    private float aspectScale = 1.0f;

    private Matrix matrix;
    private Bitmap handleBitmap;
    private Paint bitmapPaint;
    private TextPaint textPaint;
    private IjkThumbnailGrab thumbnailGrab;

    /**
     * Created once by loadThumbnails and left non-null after it finishes, so drawFrames starts
     * loading at most once until destroy clears it.
     */
    private AsyncTask<Void, Pair<Integer, Bitmap>, Boolean> thumbnailTask;
    private RangeSeekBar.RangeSeekBarListener seekListener;
    private int leftOffset;
    private int rightOffset;
    private RectF markerRect = new RectF();
    private List<Rect> exclusionRects;
    private int currentTextColor = 0xbfffffff;

    public VideoTimeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The paints must exist before initPaints configures them.
        this.bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        initPaints(context);
    }

    public VideoTimeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        initPaints(context);
    }

    private void drawHandles(Canvas canvas, int leftX, int rightX) {
        if (handleBitmap == null || handleBitmap.isRecycled()) {
            return;
        }

        canvas.save();
        // The left handle image starts leftOffset pixels before leftX.
        canvas.drawBitmap(handleBitmap, leftX - leftOffset, handleOffsetY, null);

        matrix.reset();
        // The right handle reuses the same image, turned 180 degrees around (handleCenter,
        // handleCenter) and then translated to rightX.
        matrix.postRotate(180, handleCenter, handleCenter);
        matrix.postTranslate(rightX, handleOffsetY);
        canvas.drawBitmap(handleBitmap, matrix, null);
        canvas.restore();
    }

    private void drawCurrentTime(Canvas canvas) {
        if (TextUtils.isEmpty(currentText)) {
            return;
        }

        canvas.save();
        // The marker line runs from the top through the strip height plus cornerRadius, so it
        // crosses the bottom border.
        float launchW = getSeekBarHeight() + cornerRadius;
        float startX = markerX - markerWidth / 2f;
        markerRect.set(startX, 0, startX + markerWidth, launchW);
        canvas.drawRect(markerRect, textPaint);

        float textWidth = measureTextWidth(textPaint, currentText);
        float textStart = markerX - textWidth / 2;
        // The label is centered on the marker but kept inside the view: width 1000, a 120-wide
        // label and markerX 980 give 920, which is pulled back to 880.
        if (textStart <= 0) {
            textStart = 0;
        } else if (textStart + textWidth >= getMeasuredWidth()) {
            textStart = getMeasuredWidth() - textWidth;
        }

        // Only the label uses currentTextColor. The color is reset afterwards, so the marker line
        // on the next draw keeps the default translucent white.
        textPaint.setColor(currentTextColor);
        canvas.drawText(currentText, textStart, getMeasuredHeight() - textBottomMargin, textPaint);
        canvas.restore();
        textPaint.setColor(0xbfffffff);
    }

    private void drawSelection(Canvas canvas, int limit, int leftX, int rightX) {
        canvas.save();
        // Frames are clipped to the strip height and to the range from leftOffset to 20dp past
        // limit, which cuts off the extra cell added in drawFrames.
        canvas.clipRect(leftOffset, 0 ,limit + DensityUtil.dpToPx(getContext(), 20f), getSeekBarHeight());
        drawFrames(canvas);
        canvas.restore();
        canvas.save();

        // Rounded bars, each leftOffset wide, sit on the outer sides of leftX and rightX and form
        // the handle bodies.
        canvas.drawRoundRect(leftX - leftOffset, 0.0f, leftX, getSeekBarHeight(), cornerRadius, cornerRadius, bitmapPaint);
        canvas.drawRoundRect(rightX, 0.0f, leftOffset + rightX, getSeekBarHeight(), cornerRadius, cornerRadius, bitmapPaint);

        // Thin top and bottom borders, cornerRadius tall, join the two bars across the selection.
        canvas.drawRect(leftX - handleWidth, 0, rightX + handleWidth, cornerRadius, bitmapPaint);
        canvas.drawRect(leftX - handleWidth, getSeekBarHeight() - cornerRadius, rightX + handleWidth, getSeekBarHeight(), bitmapPaint);

        canvas.restore();
    }

    private void drawFrames(Canvas canvas) {
        if (videoPath == null) {
            return;
        }

        int width;
        // Geometry is fixed on the first draw after setVideo: 48dp cells as tall as the strip, as
        // many whole cells as fit between the two leftOffset margins, plus one. For example, width
        // 1096, leftOffset 48 and 144px cells give 1000 / 144 = 6 visible cells, timePerFrame =
        // duration / 6 and frameCount 7.
        if (frameCount == 0) {
            width = DensityUtil.dpToPx(getContext(), 48);
            frameWidth = width;
            frameHeight = getSeekBarHeight();
            int visibleCount = (getMeasuredWidth() - leftOffset * 2) / frameWidth;
            timePerFrame = duration / visibleCount;
            frameCount = visibleCount + 1;
        }

        int frameNumber = getFrameNumber();
        // frames gets frameCount slots once the first thumbnail arrives. Loading therefore starts
        // only when nothing has been stored and no task exists, and while a task runs, drawing
        // goes on and skips empty slots.
        if (frameNumber < frameCount && thumbnailTask == null) {
            loadThumbnails();
        } else {
            for (int i = 0; i < frameCount; i++) {
                Bitmap frame = getFrame(i);
                if (frame == null || frame.isRecycled()) {
                    continue;
                }
                // Cells are placed edge to edge, starting at leftOffset.
                int left = leftOffset + frameWidth * i;
                canvas.drawBitmap(frame, left, 0, null);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void loadThumbnails() {
        thumbnailTask = new AsyncTask<Void, Pair<Integer, Bitmap>, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                if (thumbnailGrab == null) {
                    Log.e("VideoTimelineView", "extractThumbnailTask failed: mThumbnailGrab == null");
                    return false;
                }

                if (isCancelled()) {
                    Log.e("VideoTimelineView", "extractThumbnailTask cancelled");
                    return false;
                }

                for (int i = 0; i < frameCount; i++) {
                    // The requested decode size follows the picture's aspect ratio at strip height
                    // and is scaled up so its shorter side is at least 60. For example,
                    // aspectScale 16/9 and frameHeight 45 give 80 x 45, which is scaled by 60/45
                    // to 107 x 60 after rounding.
                    float fw = aspectScale * frameHeight;
                    float fh = frameHeight;

                    float ratio = Math.min(fw, fh);
                    if (ratio < 60f) {
                        float ri = 60f / ratio;
                        fw *= ri;
                        fh *= ri;
                    }

                    // Each grab time comes from timeAt(i); a null bitmap is not published, which
                    // leaves that cell empty.
                    Bitmap bitmap = BitmapUtil.scaleAndRotate(thumbnailGrab.getFrameAtTime(timeAt(i), Math.round(fw), Math.round(fh), 0),
                            frameWidth, frameHeight, rotation);

                    if (bitmap != null) {
                        // Frames are sent to the UI thread one at a time, so each appears as soon
                        // as it is ready.
                        publishProgress(new Pair<>(i, bitmap));
                    }
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // The grabber is released after the last frame and set to null, so a later task
                // would open a new one.
                try {
                    if (thumbnailGrab != null) {
                        thumbnailGrab.release();
                        thumbnailGrab = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("VideoTimelineView", "onPostExecute release mThumbnailGrab occur exception", e);
                }
            }

            @Override
            protected void onProgressUpdate(Pair<Integer, Bitmap>... values) {
                // After destroy cancels the task, late updates are not stored into frames.
                if (isCancelled() || values == null) {
                    return;
                }
                for (Pair<Integer, Bitmap> pair : values) {
                    setFrame(pair.first, pair.second);
                }
                ViewCompat.postInvalidateOnAnimation(VideoTimeSeekBar.this);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                try {
                    if (thumbnailGrab != null) {
                        thumbnailGrab.release();
                        thumbnailGrab = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("VideoTimelineView", "onCancelled release mThumbnailGrab occur exception", e);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The grabber is opened on the UI thread before the background work. A negative
                // setDataSource result drops it, and doInBackground then returns false without
                // grabbing.
                if (!TextUtils.isEmpty(videoPath) && thumbnailGrab == null) {
                    try {
                        thumbnailGrab = new IjkThumbnailGrab();
                        int ret = thumbnailGrab.setDataSource(videoPath);
                        if (ret < 0) {
                            thumbnailGrab.release();
                            thumbnailGrab = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        IjkThumbnailGrab grab = thumbnailGrab;
                        thumbnailGrab = null;
                        if (grab != null) {
                            try {
                                grab.release();
                            } catch (Exception releaseError) {
                                releaseError.printStackTrace();
                            }
                        }
                    }
                }
            }
        };
        thumbnailTask.execute();
    }

    private void moveLeftHandle(float maximumProgress, float currentX, float handleCenterX) {
        // The touch x is shifted right by handleCenter and then clamped between leftOffset and the
        // right handle. For example, width 1000, leftOffset 48, handleCenter 24, touch 300 and
        // right handle 800 give rx 324 and leftProgress 276 / 1000 = 0.276, while touch 900 stops
        // at 800.
        float rx = handleCenterX + handleCenter;
        float limit = rx;

        if (rx < leftOffset) {
            limit = leftOffset;
        } else if (rx > currentX) {
            limit = currentX;
        } else if (rx > leftOffset + maximumProgress) {
            limit = leftOffset + maximumProgress;
        }
        leftProgress = (limit - leftOffset) / maximumProgress;
        notifyLeftChanged(leftProgress);
    }

    private void moveRightHandle(float maximumProgress, float fromX, float toX) {
        // The touch x is shifted left by handleCenter and clamped between the left handle and the
        // end of the usable width. For example, touch 724 gives rx 700 and rightProgress (700 -
        // 48) / 1000 = 0.652.
        float rx = toX - handleCenter;
        float limit = rx;

        if (rx < fromX) {
            limit = fromX;
        } else if (rx > maximumProgress + leftOffset) {
            limit = maximumProgress + leftOffset;
        }
        rightProgress = (limit - leftOffset) / maximumProgress;
        notifyRightChanged(rightProgress);
    }

    private void initPaints(Context context) {
        this.bitmapPaint.setColor(0xfff42f4c);
        this.textPaint.setColor(0xbfffffff);
        textPaint.setTextSize(DensityUtil.spToPx(context, 13));
        this.markerWidth = DensityUtil.dpToPx(context, 1f);
        // Sizes are chained from the 1dp marker width m: corner radius 2m, handle width 4m,
        // handleCenter 8m, leftOffset 16m and rightOffset 32m. handleOffsetY is four times the 6dp
        // text margin. With m = 3px these come to 6, 12, 24, 48 and 96 px.
        this.cornerRadius = markerWidth << 1;
        this.handleWidth = cornerRadius << 1;
        this.textBottomMargin = DensityUtil.dpToPx(context, 6f);
        this.handleCenter = handleWidth << 1;
        this.leftOffset = handleCenter << 1;
        this.handleOffsetY = textBottomMargin << 2;
        this.rightOffset = leftOffset << 1;
        this.bottomPadding = DensityUtil.dpToPx(context, 22);
        this.handleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.j3);
        this.matrix = new Matrix();
    }

    private void notifyLeftChanged(float progress) {
        if (seekListener != null) {
            seekListener.onProgressChanged(this, 1, progress);
        }
    }

    private void notifyRightChanged(float progress) {
        if (seekListener != null) {
            seekListener.onProgressChanged(this, 2, progress);
        }
    }

    private void notifyLeftDragStart(boolean isLeft) {
        if (seekListener != null) {
            seekListener.onStartTrackingTouch(this, isLeft ? 1 : 2);
        }
    }

    private void notifyDragEnd(boolean isLeft) {
        if (seekListener != null) {
            seekListener.onStopTrackingTouch(this, isLeft ? 1 : 2);
        }
    }

    private long timeAt(int i) {
        // Returns start time plus i cells, scaled by 1000 before it reaches getFrameAtTime; cell 0
        // is taken at startTime.
        return startTime + timePerFrame * i * 1000;
    }

    private int getFrameNumber() {
        return frames == null ? 0 : frames.length;
    }

    private int getSeekBarHeight() {
        return getMeasuredHeight() - bottomPadding;
    }

    private Bitmap getFrame(int pos) {
        if (frames == null || pos < 0 || pos >= frames.length) {
            return null;
        }
        return frames[pos];
    }

    private float measureTextWidth(TextPaint textPaint, String text) {
        if (text == null) {
            return 0;
        } else {
            return textPaint.measureText(text);
        }
    }


    private boolean onTouchDown(MotionEvent event, float maxDomainX, float fl, float fr) {
        float currentX = event.getX();
        float v = Math.abs(currentX - fl);
        float v1 = Math.abs(currentX - fr);
        // Moves the handle nearer to the touch. When both fractions are 1 the left handle is
        // chosen, and when both are 0 the right one, so stacked handles can be pulled apart. For
        // example, fl 298, fr 800 and touch 500 give distances 202 and 300, so the left handle
        // moves.
        if (v < v1 || leftProgress >= 1.0f && rightProgress >= 1.0f) {
            draggingLeft = true;
            // notify drag start
            notifyLeftDragStart(true);
            moveLeftHandle(maxDomainX, fr, currentX);
            ViewCompat.postInvalidateOnAnimation(this);
            return true;
        } else if (v > v1 || leftProgress <= 0 && rightProgress <= 0) {
            draggingRight = true;
            // notify drag start
            notifyLeftDragStart(false);
            moveRightHandle(maxDomainX, fl, currentX);
            ViewCompat.postInvalidateOnAnimation(this);
            return true;
        } else if (v == v1) {
            if (currentX < fl) {
                draggingLeft = true;
                // notify drag start
                notifyLeftDragStart(true);
                moveLeftHandle(maxDomainX, fr, currentX);
                ViewCompat.postInvalidateOnAnimation(this);
            } else if (currentX >= fl) {
                draggingRight = true;
                // notify drag start
                notifyLeftDragStart(false);
                moveRightHandle(maxDomainX, fl, currentX);
                ViewCompat.postInvalidateOnAnimation(this);
            }
            return true;
        }
        return true;
    }

    private boolean onTouchMove(MotionEvent event, float left, float fl, float fr) {
        float x = event.getX();
        float y = event.getY();
        if (draggingLeft) {
            moveLeftHandle(left, fr, x);
            ViewCompat.postInvalidateOnAnimation(this);
        } else if (draggingRight) {
            moveRightHandle(left, fl, x);
            ViewCompat.postInvalidateOnAnimation(this);
        }
        return true;
    }

    private boolean onTouchUp(MotionEvent event) {
        if (draggingLeft) {
            draggingLeft = false;
            // notify drag end
            notifyDragEnd(true);
            ViewCompat.postInvalidateOnAnimation(this);
            return true;
        } else if (draggingRight) {
            draggingRight = false;
            // notify drag end
            notifyDragEnd(false);
            ViewCompat.postInvalidateOnAnimation(this);
            return true;
        }
        return true;
    }

    // public =========================================================

    @Override
    public void setOnSeekBarChangeListener(RangeSeekBarListener listener) {
        this.seekListener = listener;
    }

    @Override
    public int getLeftMargin() {
        return leftOffset;
    }

    @Override
    public void setLeftProgress(float leftProgress) {
        this.leftProgress = leftProgress;
        invalidate();
    }

    @Override
    public void setRightProgress(float rightProgress) {
        this.rightProgress = rightProgress;
        invalidate();
    }

    @Override
    public int setTimeLabel(long playingTime, String currentTime) {
        if (playingTime < 0 || currentTime == null) {
            return -1;
        }

        currentText = currentTime;
        // Maps time onto the same usable width as the handles. Width 1096, rightOffset 96 and
        // playingTime 30000 of 120000 give 250, so markerX is 298, and that value is also
        // returned.
        int currentX = Math.round((float) (getMeasuredWidth() - rightOffset) * playingTime / duration);
        markerX = currentX + leftOffset;
        invalidate();
        return (int) markerX;
    }

    @Override
    public void setPlayerState(boolean playing) {

    }

    @Override
    public void destroy() {
        // Cancelling the task runs onCancelled, which releases the grabber.
        if (thumbnailTask != null) {
            thumbnailTask.cancel(true);
            thumbnailTask = null;
        }

        // With videoPath null, drawFrames returns at once, and with handleBitmap null, drawHandles
        // skips the handles, so drawing after destroy still works.
        videoPath = null;
        if (frames != null) {
            for (Bitmap frame : frames) {
                DensityUtil.recycleBitmap(frame);
            }
            frames = null;
        }
        DensityUtil.recycleBitmap(handleBitmap);
        handleBitmap = null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Keeps a scrolling parent from taking over a handle drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }

    public float getLeftProgress() {
        return leftProgress;
    }

    public float getRightProgress() {
        return rightProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            this.setSystemGestureExclusionRects(exclusionRects);
        }
        // limit is the usable width: width 1096 and rightOffset 96 give 1000, so leftProgress 0.25
        // puts leftX at 250 + 48 = 298.
        int limit = getMeasuredWidth() - rightOffset;
        int leftX = (int) (limit * getLeftProgress()) + leftOffset;
        int rightX = (int) (limit * getRightProgress()) + leftOffset;

        drawSelection(canvas, limit, leftX, rightX);
        drawHandles(canvas, leftX, rightX);
        drawCurrentTime(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            this.setSystemGestureExclusionRects(exclusionRects);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (exclusionRects == null) {
            exclusionRects = new ArrayList<>();
        }
        // The rect covers the whole view; onDraw and onLayout pass the list to the system on Q and
        // later.
        exclusionRects.add(new Rect(0, 0, getWidth(), getHeight()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return true;
        }

        float width = getMeasuredWidth() - rightOffset;
        // Handle positions are recomputed for each event the same way as in onDraw, so touch
        // hit-testing matches what is drawn.
        float leftDx = (int) (width * getLeftProgress()) + leftOffset;
        float rightDx = (int) (width * getRightProgress()) + leftOffset;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return onTouchDown(event, width, leftDx, rightDx);

            case MotionEvent.ACTION_MOVE:
                return onTouchMove(event, width, leftDx, rightDx);

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                return onTouchUp(event);
            default:
                break;
        }
        return true;
    }

    public void setCurrentPositionTextColor(int textColor) {
        this.currentTextColor = textColor;
    }

    public void setFrame(int pos, Bitmap bitmap) {
        // The array is sized by frameCount at the time the first frame is stored, so pos must stay
        // below that size.
        if (frames == null) {
            frames = new Bitmap[frameCount];
        }
        frames[pos] = bitmap;
    }

    public void setVideo(String videoPath, long durationMs, int frameWidth, int frameHeight, int rotation) {
        this.videoPath = videoPath;
        this.duration = durationMs;
        this.rotation = rotation;
        // A 1920 x 1080 source gives 1.78 at rotation 0 and 0.5625 at rotation 90.
        if (rotation % 180 == 0) {
            this.aspectScale = frameWidth * 1.0f / frameHeight;
        } else {
            this.aspectScale = frameHeight * 1.0f / frameWidth;
        }
    }
}
