package com.torsavia.adcool.legacy.effects;

import android.content.Context;

/** Stand-in for the ad SDK's loading effect that plays frames over a full-screen native ad. */
public class EffectWrapper {
    public EffectWrapper(Context context, DrawableFrames frames) {
    }
}
