package unnamed;

import android.content.Context;

/**
 * Whether a one-time hint (such as the tab strip's scroll hint) is still to be shown.
 */
public class ScrollUtils {

    private static final String KEY = "scrollHintShown";

    public static boolean shouldShowHint(Context context) {
        return !PrefUtils.getBoolean(KEY, false);
    }

    public static void setHintShown(Context context) {
        PrefUtils.putBoolean(KEY, true);
    }
}
