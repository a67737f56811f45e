// Stand-in for com.theartofdev.edmodo:android-image-cropper (CropImage), which Maven Central does not
// serve: only the members the app calls. start() opens CropImageActivity, which crops the picked
// image with Bitmap calls and returns the file under request code 203.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String EXTRA_OPTIONS = "CROP_IMAGE_EXTRA_OPTIONS";
    static final String EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";
    static final String EXTRA_ERROR = "CROP_IMAGE_EXTRA_ERROR";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /**
     * The result of the crop activity; null when it returned no data.
     */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT), (Exception) data.getSerializableExtra(EXTRA_ERROR));
    }

    public static final class ActivityBuilder {
        private final Uri source;
        // quality, aspect x, aspect y, requested width, requested height
        private final int[] options = {90, 0, 0, 0, 0};

        ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setOutputCompressQuality(int quality) {
            options[0] = quality;
            return this;
        }

        public ActivityBuilder setAspectRatio(int x, int y) {
            options[1] = x;
            options[2] = y;
            return this;
        }

        public ActivityBuilder setRequestedSize(int width, int height) {
            options[3] = width;
            options[4] = height;
            return this;
        }

        public void start(Activity activity) {
            activity.startActivityForResult(new Intent(activity, CropImageActivity.class)
                    .putExtra(EXTRA_SOURCE, source).putExtra(EXTRA_OPTIONS, options), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult extends CropImageView.CropResult {
        ActivityResult(Uri uri, Exception error) {
            super(uri, error);
        }
    }
}
