/*
 * Shows one image from a content Uri full screen, scaled up or down to cover the screen. start
 * puts the Uri into an intent extra; onCreate reads it, decodes it with decodeBitmapSafely, which
 * retries with coarser sampling on OutOfMemoryError, scales it and sets it into the ImageView. A
 * missing Uri, a missing file or an empty bitmap leaves the view blank.
 */
package com.torsavia.videotomp3;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import mp3videoconverter.videotomp3.videotomp3converter.R;

import unnamed.DensityUtil;

public class FullScreenImageActivity extends AppCompatActivity {

    /**
     * Close errors are ignored because the stream is only being cleaned up after a decode attempt.
     */
    private void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
        }
    }

    // Retries with a doubled sample size on OutOfMemoryError, up to 512
    private Bitmap decodeBitmapSafely(ContentResolver contentResolver, Uri uri, BitmapFactory.Options options)
            throws FileNotFoundException {
        // With no options given, decoding starts at full resolution; options passed by a caller
        // are changed in place.
        if (options == null) {
            options = new BitmapFactory.Options();
            options.inSampleSize = 1;
        }
        // The stream is reopened on every attempt because a failed decode has already read from
        // it. Sample sizes 1, 2, 4, … 512 are tried, ten attempts in all; after 512 fails it
        // doubles to 1024, the loop ends and the exception is thrown.
        do {
            InputStream inputStream = null;
            try {
                inputStream = contentResolver.openInputStream(uri);
                // A null decode result is returned as it is, without a retry; only
                // OutOfMemoryError triggers the next attempt.
                return BitmapFactory.decodeStream(inputStream, new Rect(), options);
            } catch (OutOfMemoryError e) {
                options.inSampleSize *= 2;
            } finally {
                closeQuietly(inputStream);
            }
        } while (options.inSampleSize <= 512);
        throw new RuntimeException("Failed to decode image: " + uri);
    }

    public static void start(Context context, Uri uri) {
        Intent intent = new Intent(context, FullScreenImageActivity.class);
        intent.putExtra("f30pln8y65b", uri);
        context.startActivity(intent);
    }

    /**
     * Sets or clears the fullscreen and no-limits flags together, so the window also draws under
     * the system bars when full screen.
     */
    public void setFullScreen(boolean fullscreen) {
        if (fullscreen) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().getDecorView();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aa);

        DensityUtil.setupWindow(getWindow());

        setFullScreen(true);

        Uri uri = getIntent().getParcelableExtra("f30pln8y65b");
        // Without a Uri the screen stays open but shows nothing.
        if (uri == null) {
            return;
        }

        Bitmap bitmap;
        try {
            bitmap = decodeBitmapSafely(getContentResolver(), uri, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // An undecodable or empty bitmap stops here, which also keeps the ratio divisions below
        // from dividing by zero.
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return;
        }

        int screenWidth = DensityUtil.getScreenWidth(this);
        int screenHeight = DensityUtil.getScreenSize(this).y;

        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();

        // Scale so the image covers the whole screen
        float ratioWidth = (screenWidth * 1.0f / bmpWidth);
        float ratioHeight = (screenHeight  * 1.0f / bmpHeight);
        int dstWidth, dstHeight;
        // The larger ratio is used, so one side fits exactly and the other overflows: a 540x1280
        // bitmap on a 1080x1920 screen gives ratios 2.0 and 1.5, so it becomes 1080x2560.
        if (ratioWidth >= ratioHeight) {
            dstWidth = (int) (ratioWidth * bmpWidth);
            dstHeight = (int) (ratioWidth * bmpHeight);
        } else {
            dstWidth = (int) (ratioHeight * bmpWidth);
            dstHeight = (int) (ratioHeight * bmpHeight);
        }
        bitmap = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
        ImageView photoView = findViewById(R.id.ka);
        photoView.setImageBitmap(bitmap);
    }
}
