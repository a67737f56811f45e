/*
 * Turns a CoverModel into Glide load data keyed on the model itself. The data is fetched by
 * VideoCoverFetcher when mediaType is "video" and by AudioCoverFetcher otherwise.
 */
package com.torsavia.videotomp3.utils.customglide;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

public class CoverModelLoader implements ModelLoader<CoverModel, Bitmap> {

    @Override
    public LoadData<Bitmap> buildLoadData(CoverModel s, int width, int height, Options options) {
        return new LoadData<>(new ObjectKey(s),
                "video".equals(s.mediaType) ? new VideoCoverFetcher(s,
                        width,
                        height) : new AudioCoverFetcher(s, width, height));
    }

    @Override
    public boolean handles(CoverModel s) {
        return true;
    }

}
