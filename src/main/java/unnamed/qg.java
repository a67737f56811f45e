package unnamed;

import android.graphics.Bitmap;

/**
 * Scales a cover bitmap down so that its shorter side is at most size. Null, or a bitmap that is
 * small enough already, comes back unchanged.
 */
public class qg {

    public static Bitmap a(Bitmap bitmap, int size) {
        if (bitmap == null || size <= 0 || Math.min(bitmap.getWidth(), bitmap.getHeight()) <= size) {
            return bitmap;
        }
        float scale = (float) size / Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
