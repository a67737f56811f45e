/*
 * A FrameLayout that measures its children normally and then cuts its own height so that it is
 * never more than three quarters of its measured width. The width is left as the parent pass
 * measured it.
 */
package com.torsavia.videotomp3.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdCoverLayout extends FrameLayout
{
	public AdCoverLayout(Context context)
	{
		super(context);
	}
	
	public AdCoverLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public AdCoverLayout(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}
	
	// Limits the height to three quarters of the width.
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The parent pass runs first, so the measured width and height exist before they are
		// compared.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int width = getMeasuredWidth();
		// A width of 0 or less leaves the parent's result untouched.
		if (width <= 0)
			return;
		
		int height = getMeasuredHeight();
		// Example: a width of 400 gives maxHeight 300, so a measured height of 500 becomes 300
		// while 250 stays. The cast drops any fraction.
		int maxHeight = (int) (width * 0.75f);
		if (height > maxHeight)
			setMeasuredDimension(width, maxHeight);
	}
}
