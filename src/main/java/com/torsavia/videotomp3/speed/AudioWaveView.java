/*
 * Draws a scrolling waveform of an audio file, where the full view width spans six seconds and the
 * current position sits under a center line. onDraw works out the pixel-to-time scale once. It
 * then paints the progress background and the waveform slice, or a loading text while
 * WaveformCache returns null for the path. Last come the center line, the formatted time below it
 * and an overlay to the right of the center. setAudio supplies the duration and path, setTimeText
 * moves the position and redraws, and horizontal drags shift currentPosition and report it to a
 * DragChangeListener.
 */
package com.torsavia.videotomp3.speed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import mp3videoconverter.videotomp3.videotomp3converter.R;

import unnamed.Logger;
import unnamed.DensityUtil;
import unnamed.WaveformCache;
import unnamed.TimeFormatUtil;

/**
 * 音频波形视图
 */

public class AudioWaveView extends View {

    private Context context;
    private DragChangeListener dragListener;

    /**
     * Pixel width the whole audio would take at six seconds per view width, e.g. viewWidth 600 and
     * duration 60000 ms give 6000.
     */
    private float totalWaveWidth;
    /**
     * Milliseconds per pixel, 6000 / viewWidth, used to turn drag distance into time.
     */
    private float perPixelTime;

    /**
     * Unsigned 8-bit samples centered on 128, reloaded from WaveformCache on every draw.
     */
    private byte[] waveForm;
    //音频路径
    private String audioPath;
    //音频时长
    private long duration;
    //当前位置
    private long currentPosition;
    //背景色
    private int backgroundColor;
    //播放进度背景颜色
    private int progressColor;
    //中线宽度
    private int lineWidth;
    //声音线颜色
    private int waveColor;
    private int timeTextColor;
    private int loadingTextColor;

    //底边距 波形底部留给时间文本的高度
    private int bottomMargin;
    //时间文本与波形的间距
    private int textMargin;
    //波形的视图宽度
    private int viewWidth;
    //缩放比
    private float waveScale;
    //加载中文本
    private String loadingText;
    //时间文本
    private String timeText;

    private Paint wavePaint;
    private Paint gradientPaint;
    private Paint textPaint;

    /**
     * Full font height of textPaint, used to place the time text below the waveform.
     */
    private float textHeight;

    /**
     * Touch point of the previous event, so each move is measured against the last event rather
     * than the gesture start.
     */
    private float lastX, lastY;

    public AudioWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AudioWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Rounds drag distance times perPixelTime, e.g. 30 px at 10 ms/px gives 300 ms; a negative
     * distance gives negative time.
     */
    private int pixelsToTime(float distance) {
        return Math.round(perPixelTime * distance);
    }

    /**
     * 在中间绘制渐变中线
     *
     * @param canvas
     */
    private void drawCenterLine(Canvas canvas) {
        // The gradient runs from the origin to (lineWidth, waveHeight), while the rectangle is
        // drawn centered horizontally in the view.
        LinearGradient gradient = new LinearGradient(0, 0,
                lineWidth, getWaveHeight(),
                new int[]{0x33890E2B, 0xFFC21B3C, 0x33880C1F}, null,
                Shader.TileMode.CLAMP);
        gradientPaint.setShader(gradient);
        canvas.drawRect(viewWidth / 2.0f - lineWidth / 2.0f, 0,
                viewWidth / 2.0f + lineWidth / 2.0f, getWaveHeight(), gradientPaint);
    }

    /**
     * 绘制波形
     *
     * @param canvas    画布
     * @param lineCount 总计需要绘制多少根
     * @param start     开始位置
     * @param end       结束位置
     * @param offsetX   左右偏移
     */
    private void drawWaveform(Canvas canvas, int lineCount, int start, int end, int offsetX) {

        float waveHeight = getWaveHeight();

        // Number of waveform bytes per drawn line, e.g. 1200 bytes over 600 lines gives 2.
        float unit = (end - start) * 1.0f / lineCount;

        // Half-window around each line's byte, at least 1, so every byte range between lines is
        // sampled even when unit is below 2.
        int step = (int) (unit / 2.0f);
        if (step <= 0) {
            step = 1;
        }

        for (int i = 0; i < lineCount; i++) {
            // Line i samples bytes p-step through p+step inclusive, clipped to 0 and end, and
            // keeps the largest distance from 128.
            int p = (int) (start + i * unit);
            int s = Math.max(0, p - step);
            int max = 0;
            while (s <= Math.min(end, p + step)) {
                if (max < Math.abs((waveForm[s] & 0xFF) - 128)) {
                    max = Math.abs((waveForm[s] & 0xFF) - 128);
                }
                s += 1;
            }

            // The peak distance is doubled and capped at 255 before scaling.
            float waveValue = Math.min(max * 2, 0xFF);

            float lineHeight = (int) Math.ceil(waveHeight * waveValue * waveScale / 128);

                // Floor of 2 px so silent stretches still show a visible line.
                lineHeight = Math.max(lineHeight, 2);
            wavePaint.setColor(waveColor);
            canvas.drawLine(offsetX + i, (waveHeight / 2) - lineHeight / 2, offsetX + i,
                    (waveHeight / 2) + lineHeight / 2, wavePaint);
        }
    }

    /**
     * 绘制背景
     *
     * @param canvas 画布
     * @param left   左
     * @param right  右
     */
    private void drawBackgroundRect(Canvas canvas, float left, float right) {
        // Nothing is drawn for an empty or inverted span.
        if (right - left <= 0) {
            return;
        }
        wavePaint.setColor(backgroundColor);
        canvas.drawRect(left, 0, right, getWaveHeight(), wavePaint);
    }

    /**
     * 绘制底部时间
     *
     * @param canvas 画布
     */
    private void drawTimeText(Canvas canvas) {
        if (TextUtils.isEmpty(timeText)) {
            return;
        }
        textPaint.setColor(timeTextColor);
        float measureWidth = textPaint.measureText(timeText);
        // The baseline sits textMargin plus half the text height below the waveform, inside the
        // bottomMargin band.
        float textY = getWaveHeight() + textMargin + textHeight / 2.0f;
        canvas.drawText(timeText, viewWidth / 2.0f - measureWidth / 2.0f, textY, textPaint);
    }

    /**
     * 绘制波形
     *
     * @param canvas 画布
     */
    private void drawWave(Canvas canvas) {
        waveForm = WaveformCache.getInstance().loadWaveform(audioPath);
        if (waveForm != null) {
            // waveScale is derived from the loudest raw byte of the whole waveform, so line
            // heights are relative to the file's own peak.
            waveScale = computeScale();

            Logger.log("AudioWaveView", "currentPosition=" + currentPosition + ",duration=" + duration + ",viewWidth=" + viewWidth + ",totalWaveWidth=" + totalWaveWidth + ",waveForm length=" + waveForm.length);

            int lineNumber = viewWidth;
            int start = 0;
            int end = 0;
            int offsetX = 0;

            // The window is currentPosition ±3000 ms mapped onto byte indices in proportion to
            // duration; this branch wins when both edge conditions hold, as with audio under six
            // seconds.
            if (currentPosition <= 3000) {
                //0-3s
                float waveWidth = 1.0f * totalWaveWidth * (currentPosition + 3000) / duration;
                // When the audio ends within three seconds of the position, all bytes are drawn
                // across totalWaveWidth pixels.
                if (currentPosition + 3000 >= duration) {
                    end = waveForm.length - 1;
                    lineNumber = (int) totalWaveWidth;
                } else {
                    end = (int) (1.0f * waveForm.length * (currentPosition + 3000) / duration);
                    lineNumber = Math.round(waveWidth);
                }
                // Right-aligns the slice so time 0 lands at the center; e.g. viewWidth 600,
                // duration 60000, position 1000 gives waveWidth 400 and offsetX 200.
                offsetX = Math.round(viewWidth - waveWidth);

            } else if (currentPosition >= duration - 3000) {
                //duration -3 -----duration
                start = (int) (1.0f * waveForm.length * (currentPosition - 3000) / duration);
                end = waveForm.length - 1;
                // Pixels from three seconds back to the end; e.g. duration 60000 and position
                // 59000 give 400 lines, ending 100 px right of center.
                lineNumber = Math.round(totalWaveWidth * 1.0f * (duration - currentPosition + 3000) / duration);
                offsetX = 0;
            } else {
                // Middle case: lineNumber stays viewWidth and offsetX 0, so the six-second slice
                // fills the view.
                start = (int) (1.0f * waveForm.length * (currentPosition - 3000) / duration);
                end = currentPosition + 3000 >= duration ? waveForm.length - 1 : (int) (1.0f * waveForm.length * (currentPosition + 3000) / duration);
            }

            Logger.log("AudioWaveView", "lineNumber=" + lineNumber + ",startIndex=" + start + ",endIndex=" + end + ",offsetX=" + offsetX);

            drawWaveform(canvas, lineNumber, start, end, offsetX);
        } else {
            //绘制加载中
            if (loadingText == null) {
                // Reloads the text if it has been cleared to null.
                loadingText = getResources().getString(R.string.gt);
            }
            textPaint.setColor(loadingTextColor);
            float textWidth = textPaint.measureText(loadingText);
            canvas.drawText(loadingText, (getMeasuredWidth() - textWidth) / 2, getMeasuredHeight() / 2.0f, textPaint);
        }
    }

    /**
     * 绘制进度背景
     *
     * @param canvas 画布
     */
    private void drawProgressBackground(Canvas canvas) {
        wavePaint.setColor(progressColor);
        canvas.drawRect(0, 0, viewWidth, getWaveHeight(), wavePaint);
    }

    /**
     * 波形高度
     *
     * @return 波形高度
     */
    private float getWaveHeight() {
        // Height of the waveform area after reserving bottomMargin for the time text.
        return getMeasuredHeight() - bottomMargin;
    }

    /**
     * Returns 115.2 divided by the largest unsigned byte, or 1.0 when every byte is zero, e.g. a
     * peak of 192 gives 0.6.
     */
    private float computeScale() {
        int value;
        int max = 0;
        for (byte b : waveForm) {
            value = (b & 0xFF);
            if (value > max) {
                max = value;
            }
        }
        return max > 0 ? 115.2f / max : 1.0f;
    }

    private float getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.bottom - fm.top;
    }

    private void init(Context context) {
        this.context = context;
        backgroundColor = 0x66000000;
        lineWidth = DensityUtil.dp2px(context, 2);
        waveColor = context.getResources().getColor(R.color.ep);
        progressColor = context.getResources().getColor(R.color.ba);

        // Space under the waveform for the time text.
        bottomMargin = DensityUtil.dp2px(context, 20);
        loadingText = getResources().getString(R.string.gt);

        wavePaint = new Paint();
        wavePaint.setColor(waveColor);

        gradientPaint = new Paint();

        timeTextColor = context.getResources().getColor(R.color.bv);
        loadingTextColor = context.getResources().getColor(R.color.ep);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textMargin = DensityUtil.dp2px(context, 8);
        textPaint.setTextSize(DensityUtil.spToPx(context, 14));

        // Measured once here, so a later change to the text size would not update textHeight.
        textHeight = getTextHeight(textPaint);
    }

    /**
     * Only stores the values; totalWaveWidth is derived from duration in the first onDraw, so this
     * needs to be called before the view first draws.
     */
    public void setAudio(long duration, String audioPath) {
        this.duration = duration;
        this.audioPath = audioPath;
        Logger.log("AudioWaveView", "duration=" + duration);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Derived once, on the first draw where viewWidth is still zero or below, since the
        // measured width is known only then.
        if (viewWidth <= 0) {
            viewWidth = getMeasuredWidth();
            //视图宽度对应6s，计算每个像素对应的时间
            totalWaveWidth = (viewWidth * 1.0f * duration /  6000f);
            perPixelTime = 6000f / viewWidth;
            Logger.log("AudioWaveView", "viewWidth=" + viewWidth + ",totalWaveWidth=" + totalWaveWidth + ",perPixelTime=" + perPixelTime);
        }

        //绘制背景
        drawProgressBackground(canvas);
        //绘制波形
        drawWave(canvas);
        //绘制中线
        drawCenterLine(canvas);

        drawTimeText(canvas);

        // Covers the part right of the center line with backgroundColor, after the waveform and
        // text, so it lies on top of them.
        drawBackgroundRect(canvas, viewWidth / 2.0f + lineWidth / 2.0f, viewWidth);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            // Returning true for every event keeps the view receiving the rest of the gesture.
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //分发事件
                if (dragListener != null) {
                    dragListener.onDragStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left gives a positive value, which moves the position forward
                // in time.
                float moveX = lastX - event.getX();
                float moveY = lastY - event.getY();
                Logger.log("AudioWaveView", "moveX=" + moveX + ",moveY=" + moveY);
                // Only mostly horizontal moves seek; vertical ones are ignored.
                if (Math.abs(moveX) > Math.abs(moveY)) {

                    int moveDuration = pixelsToTime(moveX);

                    Logger.log("AudioWaveView", "moveX=" + moveX + ",moveDuration=" + moveDuration);

                    // Clamped to 0 through duration so the window arithmetic in drawWave stays
                    // within the audio.
                    currentPosition += moveDuration;
                    if (currentPosition < 0) {
                        currentPosition = 0;
                    }

                    if (currentPosition > duration) {
                        currentPosition = duration;
                    }
                    if (dragListener != null) {
                        dragListener.onDragProgress((int) currentPosition);
                    }
                    //重新绘制
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                //分发事件
                if (dragListener != null) {
                    dragListener.onDragEnd();
                }
                break;
        }

        // Also set on ACTION_DOWN, so the first move is measured from the touch-down point.
        lastX = event.getX();
        lastY = event.getY();

        return true;
    }

    /**
     * 设置滑动变化监听者
     *
     * @param listener
     */
    public void setDragChangeListener(DragChangeListener listener) {
        this.dragListener = listener;
    }

    /**
     * 设置底部时间
     */
    public void setTimeText(long time) {
        // Moves the waveform window as well as the label, then redraws.
        this.currentPosition = time;
        timeText = TimeFormatUtil.formatTime(time, false);
        invalidate();
    }

    public interface DragChangeListener {

        void onDragStart();

        void onDragProgress(int progress);

        void onDragEnd();

    }
}
