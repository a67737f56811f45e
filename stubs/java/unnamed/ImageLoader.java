package unnamed;

import android.content.Context;
import android.widget.ImageView;

/** Stand-in for the ad SDK's image loader callback (an ad's image into a view); with no ads, unused. */
public interface ImageLoader {
    void load(Context context, ImageView view, String url);
}
