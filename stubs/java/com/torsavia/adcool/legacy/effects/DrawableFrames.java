package com.torsavia.adcool.legacy.effects;

import android.content.Context;

/** Stand-in for the ad SDK's frame list (drawable ids) of a loading effect. */
public class DrawableFrames {
    public DrawableFrames(Context context, int[] drawableIds) {
    }
}
