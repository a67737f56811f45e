/*
 * Lays one draggable handle image over a strip and turns touches on it into fractional positions
 * for a DragListener. Outside a drag, setPosition places the handle through its layout params, and
 * a negative position hides it. During a drag, positions are applied directly with layout(), and
 * the last one is kept in pendingPosition until onTouch sees the gesture end. Touches are reported
 * only while the handle is visible and a listener is set. The view also stops its parent from
 * intercepting touches and, on Android Q and later, excludes its whole area from system edge
 * gestures.
 */
package com.torsavia.videotomp3.edit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;
import java.util.List;

import mp3videoconverter.videotomp3.videotomp3converter.R;

import unnamed.Logger;
import unnamed.DensityUtil;

public class VideoTimeDragView extends FrameLayout implements View.OnTouchListener {

    private AppCompatImageView dragView;

    private FrameLayout.LayoutParams dragParams;

    private boolean visible;

    private int dragWidth;
    private int dragHeight;

    private DragListener dragListener;

    private int leftMargin;
    /**
     * Integer.MIN_VALUE means no position arrived during the current drag; any other value is
     * applied again once the drag ends.
     */
    private int pendingPosition = Integer.MIN_VALUE;

    private boolean dragging;
    /**
     * Holds one rect covering the whole view. It is rebuilt in onSizeChanged and handed to the
     * system on Q and later from onDraw and onLayout.
     */
    private List<Rect> exclusionRects;

    public VideoTimeDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        exclusionRects = new ArrayList<>();
        initViews();
    }

    public VideoTimeDragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        exclusionRects = new ArrayList<>();
        initViews();
    }

    private void initViews() {
        dragView = new AppCompatImageView(getContext());
        dragView.setImageResource(R.drawable.jk);
        dragView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        dragWidth = DensityUtil.dpToPx(getContext(), 40);
        dragHeight = DensityUtil.dpToPx(getContext(),30);

        dragView.setOnTouchListener(this);

        dragParams = new LayoutParams(dragWidth, dragHeight);
        addView(dragView, dragParams);
        // The handle starts hidden, so onTouch ignores touches until a non-negative position makes
        // it visible.
        setPosition(-1);
    }

    public void setLeftMargin(int marginValue) {
        this.leftMargin = marginValue;
    }

    public void setDragColor(int color) {
        dragView.setColorFilter(getContext().getResources().getColor(color));
    }

    public void setPlayerSeekDragListener(DragListener listener) {
        this.dragListener = listener;
    }

    public void setPosition(int dragPosition) {
        if ( dragging ) {
            // While dragging, move the handle directly and apply the position again when the drag ends
            Logger.log("CutTime", "setPosition position = " + dragPosition +",dragViewWidth=" + dragWidth);
            pendingPosition = dragPosition;
            // Only positions that keep the handle within the width minus leftMargin minus its own
            // width are drawn now; out-of-range ones still become pending.
            if ( dragPosition >= 0 && dragPosition <= getMeasuredWidth() - leftMargin - dragWidth) {
                // The handle is centered on the position: with a 120px wide handle, position 300
                // lays it out from 240 to 360.
                int l = dragPosition - (dragWidth >> 1);
                dragView.layout(l, 0, l + dragWidth, dragHeight);
            }
        } else {
            if ( dragPosition < 0 ) {
                visible = false;
                dragView.setVisibility(INVISIBLE);
            } else {
                if (!visible) {
                    dragView.setVisibility(VISIBLE);
                    visible = true;
                }
                // This is the same centering as during a drag, but it is stored in the layout
                // params so it survives the next layout pass.
                dragParams.leftMargin = dragPosition - (dragWidth >> 1);
                dragView.requestLayout();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Keeps a scrolling parent from taking over the gesture partway through a drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            this.setSystemGestureExclusionRects(exclusionRects);
        }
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
        exclusionRects.clear();
        exclusionRects.add(new Rect(0, 0, getWidth(), getHeight()));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if ( !visible || dragListener == null ) {
            return false;
        }
        switch ( event.getAction() ) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                dragListener.onDragStart();
                break;
            case MotionEvent.ACTION_MOVE:
                // Gives the fraction of the span between the two leftMargin insets, using raw
                // screen X: width 1000, leftMargin 50 and rawX 500 give 450 / 900 = 0.5.
                dragListener.onDragMove( (event.getRawX() - leftMargin) / (getMeasuredWidth() - (leftMargin << 1)), true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                dragListener.onDragEnd( (event.getRawX() - leftMargin) / (getMeasuredWidth() - (leftMargin << 1)) );
                dragging = false;
                // Applies the last position offered during the drag through the normal
                // layout-param path.
                if ( pendingPosition != Integer.MIN_VALUE ) {
                    setPosition(pendingPosition);
                    pendingPosition = Integer.MIN_VALUE;
                }
                break;
        }
        return true;
    }

    public interface DragListener {
        void onDragStart();
        void onDragMove(float position, boolean byUser);
        void onDragEnd(float position);
    }

}
