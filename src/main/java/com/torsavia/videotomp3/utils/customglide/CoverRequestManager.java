/*
 * Request manager subclass that makes the builders it hands out CoverRequestBuilders and wraps
 * options it stores into CoverRequestOptions. a(Class) is the one place a builder is constructed
 * here; the other builder overrides only cast what the superclass returns.
 */
package com.torsavia.videotomp3.utils.customglide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.k;

import unnamed.ge;
import unnamed.gf;
import unnamed.le;

public class CoverRequestManager extends k {

    public CoverRequestManager(com.bumptech.glide.c glide, ge lifecycle, le treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public CoverRequestBuilder<Bitmap> b() {
        return (CoverRequestBuilder<Bitmap>) super.b();
    }

    @Override
    public CoverRequestBuilder<Drawable> c() {
        return (CoverRequestBuilder<Drawable>) super.c();
    }

    @Override
    public CoverRequestBuilder<Drawable> d(Drawable drawable) {
        return (CoverRequestBuilder<Drawable>) super.d(drawable);
    }

    @Override
    public <ResourceType> CoverRequestBuilder<ResourceType> a(Class<ResourceType> resourceClass) {
        return new CoverRequestBuilder<>(c, this, resourceClass, d);
    }

    @Override
    public CoverRequestBuilder<Drawable> a(String string) {
        return (CoverRequestBuilder<Drawable>) super.a(string);
    }

    @Override
    public CoverRequestBuilder<Drawable> a(Object model) {
        return (CoverRequestBuilder<Drawable>) super.a(model);
    }

    /**
     * Options that are already CoverRequestOptions pass through unchanged. Anything else is given
     * to a new CoverRequestOptions instance's a method, and that call's result is what the
     * superclass receives.
     */
    @Override
    protected void a(gf toSet) {
        if (toSet instanceof CoverRequestOptions) {
            super.a(toSet);
        } else {
            super.a(new CoverRequestOptions().a(toSet));
        }
    }
}
