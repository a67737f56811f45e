/*
 * Request builder subclass whose overrides each delegate to the inherited method and return a
 * CoverRequestBuilder, so a chain of option calls keeps this type without casts at the call site.
 * Most overrides cast the superclass's return value, which throws ClassCastException if that value
 * is some other type. The listener, model and string setters instead discard the superclass's
 * result and return this. CoverRequestManager.a(Class) creates instances and passes itself as the
 * request manager.
 */
package com.torsavia.videotomp3.utils.customglide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.j;
import com.bumptech.glide.k;
import com.bumptech.glide.load.i;
import com.bumptech.glide.load.n;

import unnamed.bf;
import unnamed.ff;
import unnamed.hc;
import unnamed.x8;

public class CoverRequestBuilder<TranscodeType> extends j<TranscodeType> implements Cloneable {

    /**
     * Package-private, so only code in this package, such as CoverRequestManager, constructs it;
     * all four arguments go unchanged to the superclass.
     */
    CoverRequestBuilder(com.bumptech.glide.c glide, k requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Delegates and narrows the return type; every option override below repeats this pattern.
     */
    @Override
    public CoverRequestBuilder<TranscodeType> E() {
        return (CoverRequestBuilder<TranscodeType>) super.E();
    }

    @Override
    public CoverRequestBuilder<TranscodeType> F() {
        return (CoverRequestBuilder<TranscodeType>) super.F();
    }

    @Override
    public CoverRequestBuilder<TranscodeType> G() {
        return (CoverRequestBuilder<TranscodeType>) super.G();
    }

    @Override
    public CoverRequestBuilder<TranscodeType> c() {
        return (CoverRequestBuilder<TranscodeType>) super.c();
    }

    @Override
    public CoverRequestBuilder<TranscodeType> b(boolean frontDiskCacheStategy) {
        return (CoverRequestBuilder<TranscodeType>) super.b(frontDiskCacheStategy);
    }

    /**
     * The clone is cast back to this type, so a copied builder still offers the narrowed chain.
     */
    @Override
    public CoverRequestBuilder<TranscodeType> clone() {
        return (CoverRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public CoverRequestBuilder<TranscodeType> b() {
        return (CoverRequestBuilder<TranscodeType>) super.b();
    }

    @Override
    public CoverRequestBuilder<TranscodeType> b(Drawable thumb) {
        return (CoverRequestBuilder<TranscodeType>) super.b(thumb);
    }

    @Override
    public CoverRequestBuilder<TranscodeType> a(float sizeMultiplier) {
        return (CoverRequestBuilder<TranscodeType>) super.a(sizeMultiplier);
    }

    @Override
    public CoverRequestBuilder<TranscodeType> a(x8 diskCacheStrategy) {
        return (CoverRequestBuilder<TranscodeType>) super.a(diskCacheStrategy);
    }

    @Override
    public CoverRequestBuilder<TranscodeType> a(com.bumptech.glide.h priority) {
        return (CoverRequestBuilder<TranscodeType>) super.a(priority);
    }

    @Override
    public CoverRequestBuilder<TranscodeType> a(Drawable placeholder) {
        return (CoverRequestBuilder<TranscodeType>) super.a(placeholder);
    }

    @Override
    public CoverRequestBuilder<TranscodeType> a(int resourceId) {
        return (CoverRequestBuilder<TranscodeType>) super.a(resourceId);
    }

    @Override
    public CoverRequestBuilder<TranscodeType> a(boolean skipMemoryCache) {
        return (CoverRequestBuilder<TranscodeType>) super.a(skipMemoryCache);
    }

    @Override
    public CoverRequestBuilder<TranscodeType> a(int overrideWidth, int overrideHeight) {
        return (CoverRequestBuilder<TranscodeType>) super.a(overrideWidth, overrideHeight);
    }

    @Override
    public CoverRequestBuilder<TranscodeType> a(com.bumptech.glide.load.g downsampleStrategy) {
        return (CoverRequestBuilder<TranscodeType>) super.a(downsampleStrategy);
    }

    /**
     * Y ties the value's type to the option's type parameter, so a mismatched pair fails to
     * compile.
     */
    @Override
    public <Y> CoverRequestBuilder<TranscodeType> a(i<Y> option, Y value) {
        return (CoverRequestBuilder<TranscodeType>) super.a(option, value);
    }

    @Override
    public CoverRequestBuilder<TranscodeType> a(Class<?> decodeClass) {
        return (CoverRequestBuilder<TranscodeType>) super.a(decodeClass);
    }

    @Override
    public CoverRequestBuilder<TranscodeType> a(hc signature) {
        return (CoverRequestBuilder<TranscodeType>) super.a(signature);
    }

    @Override
    public CoverRequestBuilder<TranscodeType> a(n<Bitmap> transformation) {
        return (CoverRequestBuilder<TranscodeType>) super.a(transformation);
    }

    /**
     * The suppression covers the unchecked warning that a generic varargs parameter raises, since
     * the call creates an array of a generic type.
     */
    @SuppressWarnings("unchecked")
    @Override
    public CoverRequestBuilder<TranscodeType> a(n<Bitmap>... transformations) {
        return (CoverRequestBuilder<TranscodeType>) super.a(transformations);
    }

    @Override
    public CoverRequestBuilder<TranscodeType> a(bf<?> value) {
        return (CoverRequestBuilder<TranscodeType>) super.a(value);
    }

    /**
     * Returns this rather than the superclass's result, so the caller always gets this same
     * builder back.
     */
    @Override
    public CoverRequestBuilder<TranscodeType> a(ff<TranscodeType> targetListener) {
        super.a(targetListener);
        return this;
    }

    /**
     * This overload and the String overload below follow the listener setter's pattern: the value
     * goes to the superclass and this builder is returned.
     */
    @Override
    public CoverRequestBuilder<TranscodeType> a(Object model) {
        super.a(model);
        return this;
    }

    @Override
    public CoverRequestBuilder<TranscodeType> a(String url) {
        super.a(url);
        return this;
    }
}
