/*
 * A lazily created singleton manager for the main-page card placement, which gives CardAdProvider
 * instances to its base class. It passes its base class whatever adId holds at the moment of first
 * access.
 */
package com.torsavia.videotomp3.ad;

import android.content.Context;

import unnamed.AdUnitConfig;
import unnamed.BaseAdManager;

public class CardAdManager extends BaseAdManager<CardAdProvider>
{
	private static CardAdManager instance;
	/**
	 * This is read only when the instance is constructed, so assigning it later has no effect on
	 * an instance that already exists.
	 */
	public static AdUnitConfig adId = AdUnitConfig.DEFAULT;
	
	private CardAdManager()
	{
		super(adId);
	}
	
	public static CardAdManager getInstance()
	{
		// The instance is created on the first call, and every later call returns that same
		// object.
		if (instance == null)
			instance = new CardAdManager();
		return instance;
	}
	
	@Override
	protected CardAdProvider createProvider(Context context)
	{
		return new CardAdProvider(context);
	}
}
