package unnamed;

import com.torsavia.adcool.legacy.effects.EffectAnimator;

import java.util.List;

/** Stand-in for the ad SDK's native ad manager; only its show options are used. */
public class NativeAdManager {
    /** The loading effects played over a full-screen native ad, and how long they last. */
    public interface AdConfig {
        List<EffectAnimator> getEffectList();
        int getDelay();
    }
}
