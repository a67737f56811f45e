package unnamed;

import android.os.Build;
import android.view.WindowManager;

/**
 * How a window is laid out around a display cutout (the notch).
 */
public class CutoutUtils {

    /**
     * Sets the window's cutout mode, e.g. 1 (short edges: the content extends into the cutout on
     * the short edges). Windows before Android 9 have no such mode.
     */
    public static void setCutoutMode(WindowManager.LayoutParams attrs, int mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            attrs.layoutInDisplayCutoutMode = mode;
        }
    }
}
