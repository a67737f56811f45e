/*
 * A full-screen activity that takes the ad currently held by FunnyAdManager and shows it in the
 * native container together with a rotating loading effect. The "blackStyle" intent extra switches
 * it to a dark style. The ad is destroyed along with the activity, and the back key closes the
 * screen only when destroying the ad returns true.
 */
package com.torsavia.videotomp3.ad;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torsavia.videotomp3.R;
import com.torsavia.videotomp3.application.BaseActivity;

import unnamed.FunnyAd;
import unnamed.FunnyAdManager;

public class FunnyAdActivity extends BaseActivity
{
	private FunnyAd adLoader;
	
	/**
	 * When black is false nothing changes. When it is true, the background gets a translucent
	 * black with alpha 0xd8 and the close icon is swapped for the dark one. The null and type
	 * checks let either view be missing.
	 */
	private void applyBlackStyle(boolean black)
	{
		View bg = findViewById(R.id.content_wrapper);
		final int blackColor = 0xd8000000;
		if (black)
		{
			if (bg != null)
				bg.setBackgroundColor(blackColor);
			View closeBtn = findViewById(R.id.icon);
			if (closeBtn instanceof ImageView)
				((ImageView) closeBtn).setImageResource(R.drawable.ic_ad_close_black);
		}
	}
	
	private void setFullscreen()
	{
		// Below API 16 the window fullscreen flag is used, and from API 16 the decor view's system
		// UI flag is used. onResume applies it again each time the screen comes back.
		if (Build.VERSION.SDK_INT < 16)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else
		{
			View decorView = getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
			decorView.setSystemUiVisibility(uiOptions);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setFullscreen();
		
		setContentView(R.layout.funny_ad_fullscreen_cover);
		
		Intent intent = getIntent();
		boolean black = false;
		if (intent != null)
		{
			black = getIntent().getBooleanExtra("blackStyle", false);
		}
		
		// If there is no ad, the screen has nothing to show and finishes at once. The return stops
		// the rest of onCreate from touching a null loader.
		adLoader = FunnyAdManager.getInstance().getAd();
		if (adLoader == null)
		{
			finish();
			return;
		}
		
		View container = findViewById(R.id.native_container);
		// The black flag also goes to the factory as skipFirst, so the dark style never gets the
		// stage 0 effect set.
		adLoader.show(this, (FrameLayout) container, LoadingEffectFactory.createEffectProvider(getApplicationContext(), black));
		
		// This runs after show has filled the container, so the close icon view it looks up can be
		// found.
		applyBlackStyle(black);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (adLoader != null)
			adLoader.destroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back finishes the screen here only when destroy returns true; otherwise the default
			// key handling runs.
			if (adLoader != null && adLoader.destroy())
			{
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		setFullscreen();
	}
}
