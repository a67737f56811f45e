// Stand-in for com.theartofdev.edmodo:android-image-cropper (CropImageActivity), which Maven Central
// does not serve. Without a crop frame to drag, it keeps the largest centred area of the requested
// aspect ratio, scales it to the requested size and writes a JPEG into the cache folder.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The whole crop runs and finish() is called inside onCreate, so no screen is shown; the
        // library's activity instead shows an adjustable crop view and returns only after the user
        // confirms.
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        try {
            int[] options = getIntent().getIntArrayExtra(CropImage.EXTRA_OPTIONS);
            Bitmap source;
            try (InputStream in = getContentResolver().openInputStream((Uri) getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE))) {
                source = BitmapFactory.decodeStream(in);
            }
            if (source == null) {
                throw new IllegalArgumentException("not an image");
            }
            int w = source.getWidth();
            int h = source.getHeight();
            if (options[1] > 0 && options[2] > 0) {
                w = Math.min(w, h * options[1] / options[2]);
                h = Math.min(h, w * options[2] / options[1]);
            }
            Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
            if (options[3] > 0 && options[4] > 0) {
                cropped = Bitmap.createScaledBitmap(cropped, options[3], options[4], true);
            }
            File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, options[0], out);
            }
            setResult(RESULT_OK, result.putExtra(CropImage.EXTRA_RESULT, Uri.fromFile(file)));
        } catch (Exception e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result.putExtra(CropImage.EXTRA_ERROR, e));
        }
        finish();
    }
}
