/*
 * A lazily created singleton manager for the result-card placement, which produces ListAdProvider
 * instances. It takes its config from whatever adId holds at the moment of first access.
 */
package com.torsavia.videotomp3.ad;

import android.content.Context;

import unnamed.AdUnitConfig;
import unnamed.BaseAdManager;

public class ListAdManager extends BaseAdManager<ListAdProvider>
{
	private static ListAdManager instance;
	public static AdUnitConfig adId = AdUnitConfig.DEFAULT;
	
	private ListAdManager()
	{
		super(adId);
	}
	
	public static ListAdManager getInstance()
	{
		// The instance is created on the first call, and later changes to adId do not reach it.
		if (instance == null)
			instance = new ListAdManager();
		return instance;
	}
	
	@Override
	protected ListAdProvider createProvider(Context context)
	{
		return new ListAdProvider(context);
	}
	
	
}
