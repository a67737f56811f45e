package unnamed;

import android.content.Context;

import com.torsavia.adcool.legacy.effects.DrawableFrames;
import com.torsavia.adcool.legacy.effects.EffectWrapper;

/** Stand-in for the ad SDK's frame-by-frame loading effect over a full-screen native ad. */
public class FramesEffect extends EffectWrapper {
    public FramesEffect(Context context, DrawableFrames frames) {
        super(context, frames);
    }
}
