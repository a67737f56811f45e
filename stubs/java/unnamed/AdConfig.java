package unnamed;

import com.torsavia.adcool.AdCoolSdk;

/**
 * Stand-in for the ad SDK's config (size, timeout, enabled; also AdsManager's). getInstance is the
 * one handed to AdCoolSdk.init.
 */
public class AdConfig {
    private long timeout;
    private boolean enabled;

    public static AdConfig getInstance() {
        AdConfig config = AdCoolSdk.getConfig();
        return config != null ? config : new AdConfig();
    }

    public void setWidth(int width) {}
    public void setHeight(int height) {}
    public void setTimeout(long timeout) { this.timeout = timeout; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public long getSplashTimeout() {
        return timeout;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
