/*
 * Wraps each loaded ad view in an inflated container the same way the card provider does, sizing
 * the inner card to the screen width minus 16 dp on each side. It keeps margin layout params that
 * callers can read through getParams.
 */
package com.torsavia.videotomp3.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torsavia.videotomp3.R;
import com.torsavia.videotomp3.utils.DisplayUtils;

import unnamed.BaseAdProvider;

public class ListAdProvider extends BaseAdProvider
{
	public FrameLayout.LayoutParams getParams()
	{
		// Returns null until wrapAdView has run, and each wrap replaces the value.
		return params;
	}
	
	private FrameLayout.LayoutParams params;
	
	/**
	 * Package-private, so providers are created inside this package, such as by
	 * ListAdManager.createProvider.
	 */
	ListAdProvider(Context context)
	{
		super(context, ListAdManager.getInstance(), true, R.layout.adlib_ad_designed, 1);
	}
	
	@Override
	protected View wrapAdView(View adView)
	{
		ViewGroup parent = (ViewGroup) LayoutInflater.from(adView.getContext()).inflate(R.layout.ad_container_layout, null, false);
		int margin = DisplayUtils.dpToPx(adView.getContext(), 16);
		// There is an 8 dp vertical margin, used only at the bottom, with no top margin.
		int vMargin = DisplayUtils.dpToPx(adView.getContext(), 8);
		
		View adContainer = adView.findViewById(R.id.adlib_card_container);
		if (adContainer != null)
			adContainer.getLayoutParams().width = DisplayUtils.getScreenWidth(adView.getContext()) - 2 * margin;
		
		params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.rightMargin = margin;
		params.leftMargin = margin;
		params.bottomMargin = vMargin;
		// The ad view itself goes into the container with plain match-width, wrap-height params.
		parent.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return parent;
	}
}
