/*
 * Glide calls this factory to get the loader for CoverModel-to-Bitmap requests; build returns a
 * new field-less CoverModelLoader each time, and teardown has nothing to release.
 */
package com.torsavia.videotomp3.utils.customglide;

import android.graphics.Bitmap;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

public class CoverLoaderFactory implements ModelLoaderFactory<CoverModel, Bitmap> {

    @Override
    public ModelLoader<CoverModel, Bitmap> build(MultiModelLoaderFactory multiFactory) {
        return new CoverModelLoader();
    }

    @Override
    public void teardown() {
    }

}
