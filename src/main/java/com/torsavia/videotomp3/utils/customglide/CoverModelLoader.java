package com.torsavia.videotomp3.utils.customglide;

import android.graphics.Bitmap;

import com.bumptech.glide.load.j;

import unnamed.bb;
import unnamed.xf;

public class CoverModelLoader implements bb<CoverModel, Bitmap> {

    @Override
    public bb.a<Bitmap> a(CoverModel s, int width, int height, j options) {
        // Only the exact string "video" selects VideoCoverFetcher. Any other mediaType, null
        // included, gets AudioCoverFetcher.
        return new bb.a<>(new xf(s),
                "video".equals(s.mediaType) ? new VideoCoverFetcher(s,
                        width,
                        height) : new AudioCoverFetcher(s, width, height));
    }

    @Override
    public boolean a(CoverModel s) {
        return true;
    }

}
