/*
 * Glide module, picked up through the @GlideModule annotation, that adds the cover loader to
 * Glide's registry. Loads whose model is a CoverModel and whose resource is a Bitmap are then
 * served through CoverLoaderFactory.
 */
package com.torsavia.videotomp3.utils.customglide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class CustomGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(Context appContext, Glide glide, Registry registry) {
        super.registerComponents(appContext, glide, registry);
        registry.append(CoverModel.class, Bitmap.class, new CoverLoaderFactory());
    }
}
