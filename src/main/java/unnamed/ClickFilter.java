package unnamed;

import android.os.SystemClock;

/** Drops a second tap that follows an accepted one within 500 ms. */
public class ClickFilter {

    private static long lastClick = -1000;

    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < 500) return true;
        lastClick = now;
        return false;
    }
}
