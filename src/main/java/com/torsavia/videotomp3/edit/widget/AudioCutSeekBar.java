/*
 * Draws an audio waveform under the range seek bar it extends, plus a play-head bar with a time
 * label, and keeps that play-head in step with playback. setAudioSource must come first:
 * drawOverlay loads the samples for that path from WaveformCache on each draw, scales them once
 * per source and maps the visible scroll window to sample indexes. setTimeLabel and refresh turn a
 * playback position into an x coordinate in the scrolled, possibly zoomed view, and refresh
 * reports it through OnZoomChangeListener. The hit-test overrides decide whether a touch lands on
 * the start handle, the end handle or the kept or cut region.
 */
package com.torsavia.videotomp3.edit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.core.view.ViewCompat;

import mp3videoconverter.videotomp3.videotomp3converter.R;

import unnamed.DensityUtil;
import unnamed.Logger;
import unnamed.WaveformCache;

public class AudioCutSeekBar extends MyRangeSeekBar {
    private Paint wavePaint;
    private TextPaint labelPaint;
    private TextPaint dimPaint;

    private long totalDurationMs;
    private String audioPath;

    private int waveStrokeWidth;

    private String timeLabel;

    private AudioCutSeekBar.OnZoomChangeListener zoomListener;

    private int leftMargin;
    private int bottomMargin;
    private int tickSpacingLarge;
    private int tickOffsetLarge;
    private int labelBottomMargin;
    private int tickSpacing;
    private int handleWidth;
    private int handleRadius;
    private float loadingTextWidth;

    /**
     * Playback position as a fraction of the total duration, from 0 to 1. It is set by
     * setTimeLabel and turned into pixels by refresh.
     */
    private float progressRatio = 0.5f;
    private RectF handleRect = new RectF();
    /**
     * Unsigned 8-bit amplitudes centred on 128, reloaded from WaveformCache on every drawOverlay
     * call.
     */
    private byte[] waveSamples;
    /**
     * Scale applied to bar heights. A value of 0 means it is not computed yet, and setAudioSource
     * resets it to 0.
     */
    private float waveScale;
    private String loadingText;

    public AudioCutSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioCutSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each pixel column covers ratio samples and takes the peak distance from 128 within step
     * samples either side. For example, width 100 over samples 0 to 999 gives ratio 10 and step 5,
     * so column 3 looks at samples 25 to 35. Bars are centred vertically and are never shorter
     * than 2 px.
     */
    private void drawWaveformBars(Canvas canvas, int width, int startIndex, int endIndex) {
        int height = getSeekBarHeight();
        float ratio = (float) (endIndex - startIndex + 1) / width;
        int step = (int) (ratio / 2.0f);
        if (step <= 0) {
            step = 1;
        }

        for (int i = 0; i < width; i++) {
            int center = (int) (startIndex + i * ratio);
            int maxAmp = 0;
            for (int j = Math.max(0, center - step); j <= Math.min(endIndex, center + step); j++) {
                int amp = Math.abs((waveSamples[j] & 0xFF) - 128);
                if (maxAmp < amp) {
                    maxAmp = amp;
                }
            }

            float barHeight = (int) Math.ceil((maxAmp * 2) * (height - thumbPadding * 2) * waveScale / 128);
            if (barHeight < 2) {
                barHeight = 2;
            }
            canvas.drawLine(i, (height / 2f) - barHeight / 2, i, (height / 2f) + barHeight / 2, wavePaint);
        }
    }

    private void drawWaveform(Canvas canvas) {
        canvas.save();
        Logger.debug("AudioCutSeekBar",
                "drawWaveform\uff1a \u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
        // Only the width of the clip rectangle is used, to pick the sample window and to set the
        // number of columns drawn.
        Rect clipRect = getClipRect(offset);
        Point range = computeSampleRange(clipRect.width());
        drawWaveformBars(canvas, clipRect.width(), range.x, range.y);
        canvas.restore();
    }

    /**
     * Maps the scroll offset, minus the side margin, to a start sample, then spans width pixels
     * worth of samples. With 1000 samples, viewWidth 2200, margin 100, offset 600 and width 1000,
     * this gives samples 250 to 750. Both ends are clamped to the last index.
     */
    private Point computeSampleRange(int width) {
        int clippedWidth = viewWidth;
        int margin = sideMargin;
        int startSample = (int) (((float) waveSamples.length * Math.max(offset - margin, 0)) / (clippedWidth - margin * 2));
        if (startSample >= waveSamples.length) {
            startSample = waveSamples.length - 1;
        }
        int endSample = (int) (startSample + (float) waveSamples.length * width / (clippedWidth - margin * 2));
        if (endSample >= waveSamples.length) {
            endSample = waveSamples.length - 1;
        }
        return new Point(startSample, endSample);
    }

    private float measureTextWidth(TextPaint paint, String text) {
        return text != null ? paint.measureText(text) : 0f;
    }

    @Override
    protected void drawOverlay(Canvas canvas) {
        canvas.drawColor(0xFF393939);
        this.waveSamples = WaveformCache.getInstance().loadWaveform(audioPath);
        if (this.waveSamples != null) {
            // The scale is computed from the largest unsigned sample value, so a peak of 144 gives
            // 0.8. An all-zero buffer falls back to 1 to avoid dividing by zero.
            if (this.waveScale <= 0f) {
                int max = 0;
                for (byte sample : waveSamples) {
                    int value = sample & 0xFF;
                    if (value > max) {
                        max = value;
                    }
                }
                if (max > 0) {
                    this.waveScale = 115.2f / max;
                } else {
                    this.waveScale = 1f;
                }
            }
            drawWaveform(canvas);
        } else {
            // The loading string and its measured width are computed once and reused on every
            // later draw.
            if (loadingText == null) {
                String text = getResources().getString(R.string.gt);
                loadingText = text;
                loadingTextWidth = measureTextWidth(labelPaint, text);
            }

            canvas.drawText(loadingText,
                    ((getMeasuredWidth() - loadingTextWidth) / 2.0f) - leftMargin,
                    ((float) getMeasuredHeight() / 2.0f) - tickOffsetLarge,
                    labelPaint);
        }
    }

    @Override
    protected void refresh() {
        // Converts the fraction to a content x position inside the side margins, then subtracts
        // the scroll offset to get view coordinates. For example, 0.5 across viewWidth 1200,
        // margin 100 and offset 200 gives 400.
        playerThumbPosition = sideMargin + (int) (progressRatio * (viewWidth - sideMargin * 2)) - offset;
        AudioCutSeekBar.OnZoomChangeListener listener = zoomListener;
        if (listener != null) {
            listener.onPositionChanged(playerThumbPosition);
        }
    }

    @Override
    protected int pickThumbMode(float x) {
        // Touches from 0 to the start handle's right edge pick thumb 1, and touches at or past the
        // end handle pick thumb 2. Only the middle band falls through to the parent's rule.
        if (x <= leftThumbPos + handleWidth && x >= 0f) {
            return 1;
        }
        if (x >= rightThumbPos) {
            return 2;
        }
        return super.pickThumbMode(x);
    }

    /**
     * The position is divided as float, so a zero duration gives Infinity or NaN rather than an
     * exception. When the view is zoomed and playing away from both ends, the play-head keeps its
     * previous x and the offset scrolls instead, so the content moves under it. The offset is
     * clamped to the range from 0 to viewWidth minus the view width.
     */
    @Override
    public int setTimeLabel(long positionMs, String label) {
        timeLabel = label;
        progressRatio = (float) positionMs * 1.0f / totalDurationMs;
        ViewCompat.postInvalidateOnAnimation(this);
        int half = getWidth() / 2;
        int maxRange = viewWidth - getWidth();
        int currentPos = (int) ((viewWidth - sideMargin * 2) * progressRatio + sideMargin);
        if (zoomScale == 1.0f || !playing || currentPos < half || currentPos > maxRange) {
            playerThumbPosition = currentPos - offset;
        }
        if (zoomScale > 1.0f && playing) {
            offset = currentPos - half;
            if (offset < 0) {
                offset = 0;
            }
            if (offset > maxRange) {
                offset = maxRange;
            }
        }
        return playerThumbPosition;
    }

    /**
     * Replays three complete touch sequences, on thumb 1 with ratio, thumb 2 with 1 minus ratio
     * and thumb 3 with ratio, then clears pressedThumb so no thumb remains pressed.
     */
    public void cycleDisplayModes(float ratio) {
        pressedThumb = 1;
        notifyThumbTouched(1);
        notifyProgressChanged(ratio);
        notifyTouchEnd();
        pressedThumb = 2;
        notifyThumbTouched(2);
        notifyProgressChanged(1.0f - ratio);
        notifyTouchEnd();
        pressedThumb = 3;
        notifyThumbTouched(3);
        notifyProgressChanged(ratio);
        notifyTouchEnd();
        pressedThumb = 0;
    }

    /**
     * Passes the current play-head x to scrollPlayThumb, using the position refresh or
     * setTimeLabel last computed.
     */
    public void commitPosition() {
        scrollPlayThumb(playerThumbPosition, false);
    }

    /**
     * The thumb a tap on the wave reports first (1 start, 2 end, 3 none); setCutType resets it.
     */
    public void setDragType(int type) {
        thumbMode = type;
    }

    /**
     * Clearing waveScale forces drawOverlay to rescale from the new file's samples.
     */
    public void setAudioSource(long durationMs, String path) {
        totalDurationMs = durationMs;
        audioPath = path;
        waveScale = 0f;
    }

    @Override
    public int getLeftMargin() {
        return leftMargin;
    }

    /**
     * The bottom 22 dp is kept free for the time label that drawBackground draws under the bar.
     */
    @Override
    protected int getSeekBarHeight() {
        return getMeasuredHeight() - bottomMargin;
    }

    /**
     * Skipped while the play-head is scrolled outside the view. The label is centred on the
     * play-head and pushed back inside the edges: a 40 px label at x 10 would start at -10, so it
     * is drawn from 0.
     */
    @Override
    protected void drawBackground(Canvas canvas) {
        if (playerThumbPosition <= getMeasuredWidth() && playerThumbPosition >= 0) {
            canvas.save();
            int height = getSeekBarHeight();
            int pad = thumbPadding;
            float left = playerThumbPosition - handleWidth / 2.0f;
            handleRect.set(left, pad, handleWidth + left, height - pad);
            canvas.drawRect(handleRect, labelPaint);
            float centerX = left + handleWidth / 2.0f;
            canvas.drawCircle(centerX, handleRadius, handleRadius, labelPaint);
            canvas.drawCircle(centerX, getSeekBarHeight() - handleRadius, handleRadius, labelPaint);

            if (!TextUtils.isEmpty(timeLabel)) {
                float textWidth = measureTextWidth(labelPaint, timeLabel);
                float drawX = playerThumbPosition - textWidth / 2.0f;
                float rightEdge = drawX + textWidth;
                if (drawX <= 0) {
                    drawX = 0f;
                } else if (rightEdge >= getMeasuredWidth()) {
                    drawX = getMeasuredWidth() - textWidth;
                }
                canvas.drawText(timeLabel, drawX, getMeasuredHeight() - labelBottomMargin, labelPaint);
            }
            canvas.restore();
        }
    }

    public void setOnZoomChangListener(AudioCutSeekBar.OnZoomChangeListener listener) {
        zoomListener = listener;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        waveStrokeWidth = DensityUtil.dp(context, 2.0f);
        wavePaint = new Paint();
        wavePaint.setColor(Color.WHITE);

        labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextSize(DensityUtil.spToPx(context, 12));
        labelPaint.setAntiAlias(true);

        dimPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        dimPaint.setColor(0x60FFFFFF);
        dimPaint.setTextSize(DensityUtil.spToPx(context, 12));

        handleRadius = DensityUtil.dp(context, 3.0f);
        handleWidth = DensityUtil.dp(context, 1.0f);
        // Each size doubles the one before it, starting from 1 dp. At a 3 px dp this gives 6, 12,
        // 24 and finally a 48 px leftMargin.
        tickSpacing = handleWidth << 1;
        tickSpacingLarge = tickSpacing << 1;
        labelBottomMargin = DensityUtil.dp(context, 6.0f);
        tickOffsetLarge = tickSpacingLarge << 1;
        leftMargin = tickOffsetLarge << 1;

        bottomMargin = DensityUtil.dp(context, 22.0f);
    }

    /**
     * With cutType 0 only the band strictly between the two handles counts, which is the kept
     * middle. Any other cut type counts the two outer bands instead, with the same bounds
     * pickThumbMode uses.
     */
    @Override
    protected boolean checkBottomRange(float x) {
        final int i = 0;
        Logger.info("MyRangeSeekBar", "isInMiddleRange x: " + x + ", leftX : " + leftThumbPos + ", rightX : " + rightThumbPos);
        if (cutType == 0) {
            return (i | ((x > (float) (leftThumbPos + handleWidth)) && (x < (float) rightThumbPos) ? 1 : 0)) != 0;
        }
        return (i | ((((x <= (float) (leftThumbPos + handleWidth)) && (x >= 0.0f)) || (x >= (float) rightThumbPos)) ? 1 : 0)) != 0;
    }

    /**
     * Receives the play-head x in view pixels each time refresh recomputes it.
     */
    public interface OnZoomChangeListener {
        void onPositionChanged(int position);
    }
}
