/*
 * Crops a bitmap to the aspect ratio of the requested output size, keeping the centre, and draws
 * it into a pooled bitmap with four separately sized rounded corners. The constructor takes
 * Glide's bitmap pool and the corner radii. transform works out the largest centred crop matching
 * outWidth:outHeight and scales the radii from output units to source pixels. It then paints the
 * source through a shader shifted by the crop offset and wraps the result so the pool can reclaim
 * it.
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
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;

import java.security.MessageDigest;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

class RoundedBitmapTransformation implements Transformation<Bitmap> {

    private float topLeftRadius;
    private float bottomLeftRadius;
    private float topRightRadius;
    private float bottomRightRadius;
    private BitmapPool bitmapPool;

    public RoundedBitmapTransformation(Context context, float topLeftRadius, float bottomLeftRadius, float topRightRadius, float bottomRightRadius) {
        bitmapPool = Glide.get(context).getBitmapPool();
        this.topLeftRadius = topLeftRadius;
        this.bottomLeftRadius = bottomLeftRadius;
        this.topRightRadius = topRightRadius;
        this.bottomRightRadius = bottomRightRadius;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }

    @Override
    public Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap bitmap = resource.get();
        int width = 0;
        int height = 0;
        // The crop keeps one full source dimension and derives the other from the output ratio,
        // falling back to the other dimension if it overflows. Example: a 1000x800 source with a
        // 200x100 output gives sh 0.5, so the crop is 1000x500. A 1000x400 source would give
        // height 500 > 400, so the crop becomes 400 high and 800 wide.
        if (outWidth > outHeight) {
            float sh = (float) outHeight / (float) outWidth;

            width = bitmap.getWidth();
            height = (int) (bitmap.getWidth() * sh);
            if (height > bitmap.getHeight()) {
                height = bitmap.getHeight();
                width = (int) (bitmap.getHeight() * ((float) outWidth / (float) outHeight));
            }
        } else if (outWidth < outHeight) {
            float sh = (float) outWidth / (float) outHeight;

            height = bitmap.getHeight();
            width = (int) (bitmap.getHeight() * sh);
            if (width > bitmap.getWidth()) {
                width = bitmap.getWidth();
                height = (int) (bitmap.getWidth() * ((float) outHeight / (float) outWidth));
            }
        } else {
            // A square output takes the shorter source side, so the crop always fits.
            width = Math.min(bitmap.getWidth(), bitmap.getHeight());
            height = width;
        }

        // Radii are given in output pixels but drawn on the full-resolution crop, so they are
        // scaled by crop height over output height. A 500-high crop for a 100-high output gives
        // ratio 5, and a radius of 10 becomes 50.
        float ratio = (float) height / (float) outHeight;
        float topLeft = topLeftRadius * ratio;
        float bottomLeft = bottomLeftRadius * ratio;
        float topRight = topRightRadius * ratio;
        float bottomRight = bottomRightRadius * ratio;

        // A fresh bitmap is created only when bitmapPool.get returns null.
        Bitmap outBitmap = bitmapPool.get(width, height, Bitmap.Config.ARGB_8888);
        if (outBitmap == null) {
            outBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(outBitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        // The offsets centre the crop in the source. A 1000x800 source cropped to 1000x500 gives
        // top 150, and translating the shader by -150 paints the middle band. CLAMP only matters
        // outside the source bounds, which the crop never reaches.
        int left = (bitmap.getWidth() - width) / 2;
        int top = (bitmap.getHeight() - height) / 2;
        if (left != 0 || top != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-left, -top);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);

        RectF rectF = new RectF(0f, 0f, canvas.getWidth(), canvas.getHeight());
        // Path.addRoundRect takes eight values as x/y radius pairs, clockwise from top-left:
        // top-left, top-right, bottom-right, bottom-left. Equal x and y make each corner a
        // circular arc.
        float[] r = {topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
        Path path = new Path();
        path.addRoundRect(rectF, r, Path.Direction.CW);
        canvas.drawPath(path, paint);

        // BitmapResource ties outBitmap to bitmapPool, so Glide can return it to the pool when the
        // resource is released.
        return BitmapResource.obtain(outBitmap, bitmapPool);
    }

}
