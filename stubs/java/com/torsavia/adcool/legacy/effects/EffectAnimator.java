package com.torsavia.adcool.legacy.effects;

import android.animation.ValueAnimator;
import android.graphics.Paint;
import android.graphics.Rect;

/** Stand-in for the ad SDK's animator of one loading effect in the given bounds. */
public class EffectAnimator extends ValueAnimator {
    public EffectAnimator(EffectWrapper effect, Rect bounds, Paint paint) {
    }
}
