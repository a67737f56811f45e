/*
 * Draws the selected span of an audio track as a horizontal bar under two time labels. setDuration
 * supplies start, end and total times, and onDraw maps them to x positions proportional to the
 * view width. onDraw then draws the labels above, fills the selected span with a colored rectangle
 * plus a wave image, and shades the unselected parts gray. setNoAudio and setViewDisable change
 * colors or the image, redrawing only when the value actually changes.
 */
package com.torsavia.videotomp3.videomerge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import mp3videoconverter.videotomp3.videotomp3converter.R;

import unnamed.Logger;
import unnamed.DensityUtil;
import unnamed.TimeFormatUtil;

public class AudioWaveView extends View {
    private Context context;
    private Paint labelPaint;
    private Paint wavePaint;
    private String startLabel, endLabel;
    /**
     * Only the ratios of start and end to totalTime are used for drawing, so any consistent time
     * unit works.
     */
    private int startTime, endTime, totalTime;
    private int topPadding, minHeight;
    /**
     * waveBitmap is decoded in init; noAudioBitmap is decoded lazily the first time setNoAudio
     * changes the flag.
     */
    private Bitmap waveBitmap, noAudioBitmap;
    private boolean viewDisabled;
    private boolean noAudio;

    public AudioWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AudioWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Converts fixed dp sizes to pixels: a 2 dp gap under the labels, a 24 dp minimum height and 9
     * dp label text.
     */
    private void init(Context context) {
        this.context = context;
        viewDisabled = false;
        topPadding = DensityUtil.dpToPx(context, 2);
        minHeight = DensityUtil.dpToPx(context, 24);
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(0x8A000000);
        labelPaint.setTextSize(DensityUtil.dpToPx(context, 9));
        labelPaint.setTextAlign(Paint.Align.LEFT);
        wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wavePaint.setStyle(Paint.Style.FILL);
        wavePaint.setColor(0xFFF42F4C);
        waveBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ck);
    }

    /**
     * Stores the times and preformats both labels. It does not call invalidate, so the new range
     * appears on the view's next redraw.
     */
    public void setDuration(int start, int end, int total) {
        this.startTime = start;
        this.endTime = end;
        this.totalTime = total;
        startLabel = TimeFormatUtil.formatTime(start, false);
        endLabel = TimeFormatUtil.formatTime(end, false);
        Logger.trace("AudioWaveView", "setDuration, start=" + start + ", end=" + end + ", total=" + total);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until both end and total are positive, which also keeps the divisions
        // below from dividing by zero.
        if (endTime > 0 && totalTime > 0) {
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            // Example: start 30, end 90 and total 120 on a 400 px wide view give waveStartX 100
            // and waveEndX 300.
            float waveStartX = ((float) startTime * 1.0f / totalTime) * viewWidth;
            float waveEndX = (float) endTime * 1.0f / totalTime * viewWidth;
            labelPaint.setColor(viewDisabled ? 0x61000000 : 0x8A000000);
            Paint.FontMetrics metrics = labelPaint.getFontMetrics();
            float labelHeight = (metrics.descent - metrics.ascent);
            // Using the ascent as the baseline puts the top of the text at y 0. The bar then
            // starts below the full label height plus topPadding.
            float baseLine = Math.abs(metrics.ascent);
            Logger.trace("AudioWaveView", "onDraw, waveStartX=" + waveStartX + ", waveEndX=" + waveEndX + ", viewWidth=" + viewWidth + ", baseLine=" + baseLine);
            canvas.drawText(startLabel, waveStartX, baseLine, labelPaint);
            float endWidth = labelPaint.measureText(endLabel);
            // The end label is right-aligned to waveEndX by subtracting its measured width.
            canvas.drawText(endLabel, waveEndX - endWidth, baseLine, labelPaint);

            // The disabled color takes precedence, so a disabled view uses it even when noAudio is
            // set.
            wavePaint.setColor(viewDisabled ? 0x80F42F4C : noAudio ? 0xFFC1C1C1 : 0xFFF42F4C);
            canvas.drawRect(waveStartX, labelHeight + topPadding, waveEndX, viewHeight, wavePaint);
            // The image is drawn at its own size from the bar's top-left corner and is not scaled
            // to the span. noAudioBitmap is chosen only when noAudio is true, and setNoAudio loads
            // it before setting the flag.
            canvas.drawBitmap(noAudio ? noAudioBitmap : waveBitmap, waveStartX, topPadding + labelHeight, wavePaint);

            // These three cases cover a selection touching only the left edge, only the right
            // edge, or neither edge. When the span fills the whole width, none applies and no gray
            // is drawn.
            if (waveStartX == 0 && waveEndX < viewWidth) {
                wavePaint.setColor(viewDisabled ? 0x0F000000 : 0xFFE0E0E0);
                canvas.drawRect(waveEndX, labelHeight + topPadding, viewWidth, viewHeight, wavePaint);
            }
            if (waveEndX == viewWidth && waveStartX > 0) {
                wavePaint.setColor(viewDisabled ? 0x0F000000 : 0xFFE0E0E0);
                canvas.drawRect(0, labelHeight + topPadding, waveStartX, viewHeight, wavePaint);
            }
            if (waveStartX > 0 && waveEndX < viewWidth) {
                wavePaint.setColor(viewDisabled ? 0x0F000000 : 0xFFE0E0E0);
                canvas.drawRect(0, labelHeight + topPadding, waveStartX, viewHeight, wavePaint);
                canvas.drawRect(waveEndX, labelHeight + topPadding, viewWidth, viewHeight, wavePaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is taken from the spec size as given. Height is at least minHeight, so a zero or
        // small height spec still yields 24 dp.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), Math.max(minHeight, MeasureSpec.getSize(heightMeasureSpec)));
    }

    public void setNoAudio(boolean noAudio) {
        // The early return skips the log and the redraw when the flag is unchanged.
        if (this.noAudio == noAudio) {
            return;
        }
        Logger.log("AudioWaveView", "isNoAudio=" + noAudio + ",ViewDisable=" + viewDisabled);
        this.noAudio = noAudio;
        // Decoded once and kept, so later toggles reuse the same bitmap.
        if (noAudioBitmap == null) {
            noAudioBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.eu);
        }
        invalidate();
    }

    public void setViewDisable(boolean viewDisable) {
        if (this.viewDisabled == viewDisable) {
            return;
        }
        Logger.log("AudioWaveView", "setViewDisable=" + viewDisable);
        this.viewDisabled = viewDisable;
        invalidate();
    }
}
