package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapUtil {

    /**
     * The frame turned by rotation degrees, then scaled to cover width x height and cropped to it
     * around its center; null for a null frame.
     */
    public static Bitmap scaleAndRotate(Bitmap src, int width, int height, int rotation) {
        if (src == null || width <= 0 || height <= 0) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        Bitmap rotated = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        float scale = Math.max(width / (float) rotated.getWidth(), height / (float) rotated.getHeight());
        int w = Math.max(width, Math.round(rotated.getWidth() * scale));
        int h = Math.max(height, Math.round(rotated.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(rotated, w, h, true);
        return Bitmap.createBitmap(scaled, (w - width) / 2, (h - height) / 2, width, height);
    }
}
