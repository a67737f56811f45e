/*
 * An image view that resizes its own layout params each time a bitmap is set, once the static
 * maxWidth is positive. The image fills maxWidth less 16 dp, and its height follows the bitmap's
 * aspect ratio, capped at 0.7 of the width.
 */
package com.torsavia.videotomp3.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.torsavia.videotomp3.application.AppContext;

import unnamed.ViewUtils;

public class FunnyAdCoverImageView extends AppCompatImageView
{
	public FunnyAdCoverImageView(Context context)
	{
		super(context);
	}
	
	public FunnyAdCoverImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public FunnyAdCoverImageView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}
	
	/**
	 * It is shared by every instance, and a value of 0 or less turns resizing off entirely.
	 */
	public static int maxWidth;
	
	@Override
	public void setImageBitmap(Bitmap bm)
	{
		if (maxWidth <= 0)
		{
			super.setImageBitmap(bm);
			return;
		}
		int bmWidth = 0;
		int bmHeight = 0;
		if (bm != null)
		{
			bmWidth = bm.getWidth();
			bmHeight = bm.getHeight();
		}
		
		ViewGroup.LayoutParams params = getLayoutParams();
		// The width is replaced only when it is 0 or less, which includes MATCH_PARENT (-1) and
		// WRAP_CONTENT (-2); a fixed width is kept. The view needs layout params before a bitmap
		// is set.
		if (params.width <= 0)
			params.width = maxWidth - ViewUtils.dpToPx(AppContext.getApplication(), 16);
		if (bmWidth > 0)
		{
			// Example: with a width of 1000, an 800x400 bitmap gives a ratio of 0.5 and a height
			// of 500. A 400x800 bitmap gives a ratio of 2, which is capped at 0.7 for a height of
			// 700. A null bitmap gives a height of 0.
			params.height = (int) (Math.min(0.7f, bmHeight * 1f / bmWidth) * params.width);
		}
		else
			params.height = 0;
		super.setImageBitmap(bm);
	}
}
