/*
 * A Glide bitmap transformation that crops the source around its center to the target aspect ratio
 * and draws it into a rounded rectangle with a separate radius per corner. The constructor fixes
 * the four radii and takes Glide's bitmap pool from the context. transform chooses the crop size
 * and scales the radii to it. It then fills a pooled or new ARGB_8888 bitmap through a clamped
 * BitmapShader and returns it wrapped for the pool.
 */
package com.torsavia.videotomp3.utils.widget.shadowlayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.security.MessageDigest;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;

class CornerTransformation implements Transformation<Bitmap> {

    /**
     * Glide's shared pool: it supplies the output bitmap and is handed to BitmapResource along
     * with the result.
     */
    private BitmapPool bitmapPool;

    /**
     * Radii are in target-view pixels as given by the caller; transform rescales them to the
     * cropped bitmap's pixels.
     */
    private float topLeftRadius;
    private float topRightRadius;
    private float bottomLeftRadius;
    private float bottomRightRadius;

    private boolean hasTopLeftRadius;
    private boolean hasTopRightRadius;
    private boolean hasBottomLeftRadius;
    private boolean hasBottomRightRadius;

    /**
     * Arguments arrive as topLeft, bottomLeft, topRight, bottomRight, which is not the field
     * order, so callers must pass them in exactly this order.
     */
    public CornerTransformation(Context context, float topLeft, float bottomLeft, float topRight, float bottomRight) {
        this.bitmapPool = com.bumptech.glide.Glide.get(context).getBitmapPool();
        this.topLeftRadius = topLeft;
        if (topLeft != 0f) {
            hasTopLeftRadius = true;
        }
        this.bottomLeftRadius = bottomLeft;
        if (bottomLeft != 0f) {
            hasBottomLeftRadius = true;
        }
        this.topRightRadius = topRight;
        if (topRight != 0f) {
            hasTopRightRadius = true;
        }
        this.bottomRightRadius = bottomRight;
        if (bottomRight != 0f) {
            hasBottomRightRadius = true;
        }
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
    }

    @Override
    public Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        int finalWidth, finalHeight;
        // Keeps the full source width and derives the height from the target ratio: source
        // 1000x800 with target 400x200 gives 1000x500. If that height exceeds the source, as with
        // source 1000x300, the height is capped at 300 and the width becomes 600.
        if (outWidth > outHeight) {//横向裁剪
            finalWidth = source.getWidth();
            finalHeight = (int) (finalWidth * (outHeight * 1f / outWidth));
            if (finalHeight > source.getHeight()) {
                finalHeight = source.getHeight();
                finalWidth = (int) (finalHeight * (outWidth * 1f / outHeight));
            }
        } else if (outWidth < outHeight) {//纵向裁剪
            // Mirrors the branch above. Source 600x2000 with target 200x400 first gives 1000x2000,
            // which is wider than 600, so it falls back to 600x1200.
            finalHeight = source.getHeight();
            finalWidth = (int) (finalHeight * (outWidth * 1f / outHeight));
            if (finalWidth > source.getWidth()) {
                finalWidth = source.getWidth();
                finalHeight = (int) (finalWidth * (outHeight * 1f / outWidth));
            }
        } else {//正方形
            // Equal target sides take the largest centered square, so 1000x800 becomes 800x800.
            finalWidth = finalHeight = Math.min(source.getWidth(), source.getHeight());
        }

        // Scale the configured radii to the cropped bitmap without changing them
        float rw = finalHeight * 1f / outHeight;
        // With the 1000x500 crop for a 400x200 target, rw is 2.5, so a 10 px radius becomes 25 px
        // on the bitmap. That still appears as 10 px once the bitmap is shown at the target size.
        float topLeft = topLeftRadius * rw;
        float bottomLeft = bottomLeftRadius * rw;
        float topRight = topRightRadius * rw;
        float bottomRight = bottomRightRadius * rw;

        Bitmap bitmap = bitmapPool.get(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);

        // Falls back to a fresh bitmap of the crop size if the pool returns null.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        // Half the surplus on each axis centers the crop. Cropping 1000x800 to 1000x500 gives dx 0
        // and dy 150, so source rows 150 to 649 are drawn.
        int dx = (source.getWidth() - finalWidth) / 2;
        int dy = (source.getHeight() - finalHeight) / 2;
        if (dx != 0 || dy != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-dx, -dy);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);

        RectF rectF = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        // Android's addRoundRect reads x/y pairs in the order top-left, top-right, bottom-right,
        // bottom-left; equal x and y values make each corner circular.
        float radii[] = {topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
        Path path = new Path();
        path.addRoundRect(rectF, radii, Path.Direction.CW);
        canvas.drawPath(path, paint);
        // Passing the pool lets Glide hand the bitmap back to it when the resource is recycled.
        return BitmapResource.obtain(bitmap, bitmapPool);
    }
}
