package unnamed;

import android.app.Activity;
import android.view.ViewGroup;

/** Stand-in for the ad SDK's banner loader: the network has no fill, the container stays empty. */
public class BannerAdLoader {
    public void load(Activity activity, ViewGroup container, Object options) {}
    public void destroy(ViewGroup container) {}
}
