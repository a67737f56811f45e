/*
 * Wraps each loaded ad view, inflated from the shared designed layout, in an inflated container
 * and sizes the inner card to the screen width minus side margins. Building a provider also
 * fetches the CardAdManager singleton, which creates the manager if it does not exist yet.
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

public class CardAdProvider extends BaseAdProvider
{
	private FrameLayout.LayoutParams params;
	
	public CardAdProvider(Context context)
	{
		// Hands the base provider the manager singleton, the adlib_ad_designed layout and the
		// remaining arguments as the base constructor defines them.
		super(context, CardAdManager.getInstance(), true, R.layout.adlib_ad_designed, 1);
	}
	
	@Override
	protected View wrapAdView(View adView)
	{
		ViewGroup parent = (ViewGroup) LayoutInflater.from(adView.getContext()).inflate(com.torsavia.videotomp3.R.layout.ad_container_layout, null, false);
		// The side margin is a fixed 16 dp, and the vertical margin comes from a dimension
		// resource.
		int margin = DisplayUtils.dpToPx(adView.getContext(), 16);
		int vMargin = (int) adView.getResources().getDimension(com.torsavia.videotomp3.R.dimen.ad_provider_margin_vertical);
		
		View adContainer = adView.findViewById(R.id.adlib_card_container);
		if (adContainer != null)
			adContainer.getLayoutParams().width = DisplayUtils.getScreenWidth(adView.getContext()) - 2 * margin;
		
		params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.rightMargin = margin;
		params.leftMargin = margin;
		params.bottomMargin = vMargin;
		params.topMargin = vMargin;
		// The container is returned in place of the raw ad view, so the caller attaches the
		// wrapper.
		parent.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return parent;
	}
}
