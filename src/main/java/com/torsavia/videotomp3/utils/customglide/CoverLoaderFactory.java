package com.torsavia.videotomp3.utils.customglide;

import android.graphics.Bitmap;

import unnamed.bb;
import unnamed.cb;
import unnamed.fb;

public class CoverLoaderFactory implements cb<CoverModel, Bitmap> {

    @Override
    public bb<CoverModel, Bitmap> a(fb multiFactory) {
        // A new loader is made on each call, and multiFactory is not used.
        return new CoverModelLoader();
    }

}
