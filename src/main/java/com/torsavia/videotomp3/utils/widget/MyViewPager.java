/*
 * Makes the ViewPager ignore touches while slideEnable is false: it neither steals gestures from
 * its children nor handles drags itself. The pages stay put, but child views still receive their
 * touches. Swiping is enabled by default.
 */
package com.torsavia.videotomp3.utils.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be turned off, e.g. while a page is in selection mode.
 */
public class MyViewPager extends ViewPager {

    private boolean slideEnable = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlideEnable(boolean slideEnable) {
        this.slideEnable = slideEnable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here leaves the whole gesture to the child views.
        return slideEnable && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return slideEnable && super.onTouchEvent(ev);
    }
}
