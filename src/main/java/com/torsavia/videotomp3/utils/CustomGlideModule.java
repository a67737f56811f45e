/*
 * Hands the registry two decoders, one for InputStream-to-Bitmap and one for
 * ParcelFileDescriptor-to-Bitmap, each built from the context and the result of glide.c().
 */
package com.torsavia.videotomp3.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

import java.io.InputStream;

import unnamed.GlideModuleBase;

public class CustomGlideModule extends GlideModuleBase {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // glide.c() is called separately for each decoder rather than once and shared.
        registry.b(InputStream.class, Bitmap.class, new InputStreamBitmapDecoder(context, glide.c()));
        registry.b(ParcelFileDescriptor.class, Bitmap.class, new FileDescriptorBitmapDecoder(context, glide.c()));
    }
}
