/*
 * Builds one AdUnitConfig per ad placement from a label and three id strings, and applyAdIds
 * copies them into the static fields of the ad managers. CardAdManager and ListAdManager pass
 * their adId field to the base constructor when getInstance first runs. applyAdIds must therefore
 * run before those calls, or the managers keep AdUnitConfig.DEFAULT.
 */
package com.torsavia.videotomp3.ad;

import unnamed.AdLoaderFactory;
import unnamed.AdUnitConfig;
import unnamed.BannerAdManager;
import unnamed.FunnyAdManager;
import unnamed.InterstitialAdManager;

public class AdUnitIds
{
	/**
	 * The first argument is the label, and the other three are id strings in the order the
	 * AdUnitConfig constructor takes them.
	 */
	private static final AdUnitConfig fullAdId = new AdUnitConfig("ADID_Full",
			"ca-app-pub-0000000000000000/0000000000",
			"ca-app-pub-0000000000000000/0000000000",
			"ca-app-pub-0000000000000000/0000000000");
	private static final AdUnitConfig splashFullAdId = new AdUnitConfig("ADID_SplashFull",
			"",
			"ca-app-pub-0000000000000000/0000000000",
			"ca-app-pub-0000000000000000/0000000000");
	
	private static final AdUnitConfig resultCardAdId = new AdUnitConfig("ADID_ResultCard",
			"ca-app-pub-0000000000000000/0000000000",
			"ca-app-pub-0000000000000000/0000000000",
			"ca-app-pub-0000000000000000/0000000000");
	
	private static final AdUnitConfig mainPageCardAdId = new AdUnitConfig("ADID_MainPageCard",
			"ca-app-pub-0000000000000000/0000000000",
			"ca-app-pub-0000000000000000/0000000000",
			"ca-app-pub-0000000000000000/0000000000");
	
	private static final AdUnitConfig bannerAdId = new AdUnitConfig("ADID_Banner",
			"ca-app-pub-0000000000000000/0000000000",
			"ca-app-pub-0000000000000000/0000000000",
			"ca-app-pub-0000000000000000/0000000000");
	private static final AdUnitConfig rewardedAdId = new AdUnitConfig("ADID_RV",
			"",
			"ca-app-pub-0000000000000000/0000000000",
			"ca-app-pub-0000000000000000/0000000000");
	private static final AdUnitConfig funnyAdId = new AdUnitConfig("ADID_Funny",
			"",
			"ca-app-pub-0000000000000000/0000000000",
			"ca-app-pub-0000000000000000/0000000000");
	
	// Hands the ad unit ids to the ad managers.
	public static void applyAdIds()
	{
		BannerAdManager.adId = bannerAdId;
		// The interstitial manager gets two configs: fullAdId as its default and splashFullAdId in
		// its rewarded slot. rewardedAdId goes to AdLoaderFactory instead.
		InterstitialAdManager.sDefaultConfig = fullAdId;
		InterstitialAdManager.sRewardedConfig = splashFullAdId;
		AdLoaderFactory.adId = rewardedAdId;
		ListAdManager.adId = resultCardAdId;
		CardAdManager.adId = mainPageCardAdId;
		FunnyAdManager.adId = funnyAdId;
	}
}
