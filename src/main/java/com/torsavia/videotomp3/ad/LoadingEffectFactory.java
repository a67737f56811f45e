/*
 * Builds NativeAdManager.AdConfig objects whose effect list rotates through three frame-animation
 * sets. A static stage counter is shared by every config the factory returns. Each getEffectList
 * call moves the counter on and builds fresh full-screen animators that repeat forever and restart
 * from the first frame. getDelay returns a fixed value that is the same for all stages.
 */
package com.torsavia.videotomp3.ad;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;

import com.torsavia.adcool.legacy.effects.DrawableFrames;
import com.torsavia.adcool.legacy.effects.EffectAnimator;
import com.torsavia.adcool.legacy.effects.EffectWrapper;
import com.torsavia.videotomp3.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.FramesEffect;
import unnamed.FramesOverlayEffect;
import unnamed.NativeAdManager;
import unnamed.ViewUtils;

class LoadingEffectFactory
{
	/**
	 * Only the array's length is used, to wrap the counter.
	 */
	private static final int[] stages = new int[]{0, 1, 2};
	/**
	 * The counter is static, so configs and activities share it. It starts at 1, so the first call
	 * gives stage 2.
	 */
	private static int stage = 1;
	
	static NativeAdManager.AdConfig createEffectProvider(final Context context, final boolean skipFirst)
	{
		return new NativeAdManager.AdConfig()
		{
			// Cycles through the effect sets on each call; stage 0 is skipped when skipFirst is set.
			@Override
			public List<EffectAnimator> getEffectList()
			{
				int stageCount = stages.length;
				// Trace starting from 1: without skipFirst the stages run 2, 0, 1, 2, 0, 1. With
				// skipFirst, 0 is stepped over and they alternate 2, 1, 2, 1.
				stage = (stage + 1) % stageCount;
				if (skipFirst && stage == 0)
					stage = (stage + 1) % stageCount;
				switch (stage)
				{
					case 0:
					{
						// Stage 0 has two animators that share one Paint, one screen-sized Rect
						// and one frame set: a frames effect and an overlay effect added after it.
						List<EffectAnimator> animators = new ArrayList<>(2);
						Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
						Rect rect = new Rect(0, 0, ViewUtils.getScreenWidth(context),
								ViewUtils.getScreenHeight(context));
						
						DrawableFrames bookFrames = new DrawableFrames(context,
								new int[]{
										R.drawable.aoh1, R.drawable.aoh2,
										R.drawable.aoh3, R.drawable.aoh4,
										R.drawable.aoh5, R.drawable.aoh6,
										R.drawable.aoh7, R.drawable.aoh8,
										R.drawable.aoh9, R.drawable.aoh10,
										R.drawable.aoh11, R.drawable.aoh12,
										R.drawable.aoh13, R.drawable.aoh14,
										R.drawable.aoh15, R.drawable.aoh16,
										R.drawable.aoh17, R.drawable.aoh18,
										R.drawable.aoh19, R.drawable.aoh20,
										R.drawable.aoh21, R.drawable.aoh22
								});
						
						FramesEffect bookEffect = new FramesEffect(context, bookFrames);
						EffectAnimator bookAnimator = new EffectAnimator(bookEffect, rect, paint);
						bookAnimator.setRepeatCount(ValueAnimator.INFINITE);
						bookAnimator.setRepeatMode(ValueAnimator.RESTART);
						animators.add(bookAnimator);
						
						// The overlay is built on the same DrawableFrames object as the first
						// effect, not on a second copy.
						FramesOverlayEffect starEffect = new FramesOverlayEffect(context, bookFrames);
						EffectAnimator starAnimator = new EffectAnimator(starEffect, rect, paint);
						starAnimator.setRepeatCount(ValueAnimator.INFINITE);
						starAnimator.setRepeatMode(ValueAnimator.RESTART);
						animators.add(starAnimator);
						return animators;
					}
					case 1:
					{
						// Stage 1 has the same two-animator structure as stage 0, but with a
						// twelve-frame set.
						List<EffectAnimator> animators = new ArrayList<>(2);
						Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
						Rect rect = new Rect(0, 0, ViewUtils.getScreenWidth(context),
								ViewUtils.getScreenHeight(context));
						
						DrawableFrames bookFrames = new DrawableFrames(context,
								new int[]{
										R.drawable.loading1,
										R.drawable.loading2,
										R.drawable.loading3,
										R.drawable.loading4,
										R.drawable.loading5,
										R.drawable.loading6,
										R.drawable.loading7,
										R.drawable.loading8,
										R.drawable.n1,
										R.drawable.n4,
										R.drawable.n5,
										R.drawable.n6
								});
						
						FramesEffect bookEffect = new FramesEffect(context, bookFrames);
						EffectAnimator bookAnimator = new EffectAnimator(bookEffect, rect, paint);
						bookAnimator.setRepeatCount(ValueAnimator.INFINITE);
						bookAnimator.setRepeatMode(ValueAnimator.RESTART);
						animators.add(bookAnimator);
						
						FramesOverlayEffect starEffect = new FramesOverlayEffect(context, bookFrames);
						EffectAnimator starAnimator = new EffectAnimator(starEffect, rect, paint);
						starAnimator.setRepeatCount(ValueAnimator.INFINITE);
						starAnimator.setRepeatMode(ValueAnimator.RESTART);
						animators.add(starAnimator);
						return animators;
					}
					case 2:
					{
						// Stage 2 has a single animator that plays three frames through an
						// EffectWrapper.
						List<EffectAnimator> animators = new ArrayList<>(1);
						Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
						Rect rect = new Rect(0, 0, ViewUtils.getScreenWidth(context),
								ViewUtils.getScreenHeight(context));
						
						DrawableFrames frames = new DrawableFrames(context,
								new int[]{
										R.drawable.frame_01,
										R.drawable.frame_02,
										R.drawable.frame_03
								});
						
						EffectWrapper effect = new EffectWrapper(context, frames);
						EffectAnimator frameAnimator = new EffectAnimator(effect, rect, paint);
						frameAnimator.setRepeatCount(ValueAnimator.INFINITE);
						frameAnimator.setRepeatMode(ValueAnimator.RESTART);
						animators.add(frameAnimator);
						return animators;
					}
				}
				return null;
			}
			
			@Override
			public int getDelay()
			{
				return 60000;
			}
		};
	}
}
