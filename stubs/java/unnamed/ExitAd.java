package unnamed;

import android.view.View;
import android.view.ViewGroup;

/** Stand-in for a loaded exit native ad of the ad SDK; none is ever loaded (see ExitAdLoader). */
public interface ExitAd {
    boolean isLoaded();
    View getView();
    ViewGroup.LayoutParams getLayoutParams();
    void destroy();
}
