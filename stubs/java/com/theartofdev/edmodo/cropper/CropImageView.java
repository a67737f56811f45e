// Stand-in for com.theartofdev.edmodo:android-image-cropper (CropImageView), which Maven Central does
// not serve: only the crop result the app reads.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

public class CropImageView {

    public static class CropResult {
        private final Uri uri;
        private final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
