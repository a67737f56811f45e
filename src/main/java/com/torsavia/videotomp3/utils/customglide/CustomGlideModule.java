package com.torsavia.videotomp3.utils.customglide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.i;

import unnamed.pe;

public class CustomGlideModule extends pe {

    @Override
    public void a(Context appContext, com.bumptech.glide.c glide, i registry) {
        super.a(appContext, glide, registry);
        // CoverModel to Bitmap is paired with CoverLoaderFactory here, after the superclass call
        // has run.
        registry.b(CoverModel.class, Bitmap.class, new CoverLoaderFactory());
    }
}
