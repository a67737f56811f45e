/*
 * Final options subclass whose overrides each delegate to the inherited method and narrow the
 * return type to CoverRequestOptions, so chained option calls keep this type. Each cast throws
 * ClassCastException if the superclass hands back another type; D alone discards the superclass's
 * result and returns this. CoverRequestManager wraps any other options object into one of these
 * before storing it.
 */
package com.torsavia.videotomp3.utils.customglide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.i;
import com.bumptech.glide.load.n;

import unnamed.bf;
import unnamed.gf;
import unnamed.hc;
import unnamed.x8;

public final class CoverRequestOptions extends gf implements Cloneable {

    /**
     * Returns this instead of casting the superclass's value, so the caller always gets this same
     * instance back.
     */
    @Override
    public CoverRequestOptions D() {
        super.D();
        return ((CoverRequestOptions)this);
    }

    @Override
    public CoverRequestOptions E() {
        return ((CoverRequestOptions) (super.E()));
    }

    @Override
    public CoverRequestOptions F() {
        return ((CoverRequestOptions) (super.F()));
    }

    @Override
    public CoverRequestOptions G() {
        return ((CoverRequestOptions) (super.G()));
    }

    @Override
    public CoverRequestOptions b(boolean frontDiskCacheStategy) {
        return ((CoverRequestOptions) (super.b(frontDiskCacheStategy)));
    }

    /**
     * Cloning keeps the subclass type, so a copy still exposes these narrowed methods.
     */
    @Override
    public CoverRequestOptions clone() {
        return ((CoverRequestOptions) (super.clone()));
    }

    @Override
    public CoverRequestOptions a(float sizeMultiplier) {
        return (CoverRequestOptions)super.a(sizeMultiplier);
    }

    @Override
    public CoverRequestOptions a(x8 diskCacheStrategy) {
        return (CoverRequestOptions)super.a(diskCacheStrategy);
    }

    @Override
    public CoverRequestOptions a(com.bumptech.glide.h priority) {
        return (CoverRequestOptions)super.a(priority);
    }

    @Override
    public CoverRequestOptions a(Drawable placeholderDrawable) {
        return (CoverRequestOptions)super.a(placeholderDrawable);
    }

    @Override
    public CoverRequestOptions a(int placeholderId) {
        return (CoverRequestOptions)super.a(placeholderId);
    }

    @Override
    public CoverRequestOptions a(boolean skipMemoryCache) {
        return (CoverRequestOptions)super.a(skipMemoryCache);
    }

    /**
     * Both sizes go to the superclass unchanged; no bounds are checked here.
     */
    @Override
    public CoverRequestOptions a(int overrideWidth, int overrideHeight) {
        return (CoverRequestOptions)super.a(overrideWidth, overrideHeight);
    }

    @Override
    public CoverRequestOptions a(com.bumptech.glide.load.g downsampleStrategy) {
        return (CoverRequestOptions)super.a(downsampleStrategy);
    }

    /**
     * The type variable binds the value to the option's declared type, so a mismatched pair is
     * rejected at compile time.
     */
    @Override
    public <Y> CoverRequestOptions a(i<Y> option, Y value) {
        return (CoverRequestOptions)super.a(option, value);
    }

    @Override
    public CoverRequestOptions a(Class<?> decodeClass) {
        return (CoverRequestOptions)super.a(decodeClass);
    }

    @Override
    public CoverRequestOptions a(hc signature) {
        return (CoverRequestOptions)super.a(signature);
    }

    @Override
    public CoverRequestOptions a(n<Bitmap> transformation) {
        return (CoverRequestOptions)super.a(transformation);
    }

    @Override
    public CoverRequestOptions a(bf<?> value) {
        return (CoverRequestOptions)super.a(value);
    }

    @Override
    public CoverRequestOptions a() {
        return (CoverRequestOptions)super.a();
    }

}
