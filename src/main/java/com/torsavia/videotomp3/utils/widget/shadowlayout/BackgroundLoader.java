/*
 * Sets a view's background from a Drawable through Glide at the view's measured size. Method a can
 * round the corners and method b center-crops with an optional blur. Each path registers a
 * layout-change listener that removes itself and starts one load. It also starts a load right away
 * when the view already has a nonzero measured size. A result is applied only if the view's tag
 * under R.id.action_container still equals the tag string passed in. Callers therefore set that
 * tag before calling, and changing it makes results from older calls be ignored.
 */
package com.torsavia.videotomp3.utils.widget.shadowlayout;

import android.graphics.drawable.Drawable;
import android.view.View;

import unnamed.BlurTransformation;
import unnamed.CenterCropTransformation;
import unnamed.LoadTarget;
import unnamed.Transition;

/**
 * Holds only static helpers with no instance state, so each call sets up its own listeners and
 * loads independently of earlier calls.
 */
class BackgroundLoader {

    /**
     * Loads the drawable unchanged when all four radii are exactly 0; otherwise it builds one
     * CornerTransformation that both loads below share. A single nonzero radius, such as only
     * topLeftRadius 8, is enough to take the corner path. Radii are passed as top-left,
     * bottom-left, top-right, bottom-right, the order the CornerTransformation constructor
     * expects.
     */
    public static void a(View targetView, Drawable drawable, float topLeftRadius, float bottomLeftRadius, float topRightRadius, float bottomRightRadius, String tag) {
        if (topLeftRadius == 0 && bottomLeftRadius == 0 && topRightRadius == 0 && bottomRightRadius == 0) {
            targetView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Removing the listener first makes it run once; without this, every later
                    // layout pass would start another load.
                    targetView.removeOnLayoutChangeListener(this);
                    // The measured size is read here, after layout, so the load gets the laid-out
                    // size rather than the 0x0 a view reports before its first measure.
                    com.bumptech.glide.Glide.with(targetView).load(drawable)
                            .U(targetView.getMeasuredWidth(), targetView.getMeasuredHeight())
                            .u0(new LoadTarget<Drawable>() {
                                @Override
                                public void onLoadCleared(Drawable drawable) {
                                }

                                @Override
                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                    // Drops the result if the view's tag has changed since this
                                    // call, for example when the view was given a newer image;
                                    // otherwise a late result from an older call would overwrite
                                    // the newer background.
                                    if (((String) targetView.getTag(com.google.ads.mediation.pangle.R.id.action_container)).equals(tag)) {
                                        targetView.setBackground(resource);
                                    }
                                }
                            });
                }
            });
            // If the view was already measured, the load starts now instead of waiting. The
            // listener above still runs on the next layout change and starts another load with the
            // size at that time. The || means a view with only one nonzero dimension also loads
            // now.
            if (targetView.getMeasuredWidth() != 0 || targetView.getMeasuredHeight() != 0) {
                com.bumptech.glide.Glide.with(targetView).load(drawable)
                        .U(targetView.getMeasuredWidth(), targetView.getMeasuredHeight())
                        .u0(new LoadTarget<Drawable>() {
                            @Override
                            public void onLoadCleared(Drawable drawable) {
                            }

                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                if (((String) targetView.getTag(com.google.ads.mediation.pangle.R.id.action_container)).equals(tag)) {
                                    targetView.setBackground(resource);
                                }
                            }
                        });
            }

        } else {

            // Created once so both loads apply the same radii; its constructor also fetches
            // Glide's bitmap pool from the view's context.
            CornerTransformation transformation = new CornerTransformation(targetView.getContext(), topLeftRadius, bottomLeftRadius, topRightRadius, bottomRightRadius);
            targetView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    targetView.removeOnLayoutChangeListener(this);
                    com.bumptech.glide.Glide.with(targetView).load(drawable)
                            .h0(transformation)
                            .U(targetView.getMeasuredWidth(), targetView.getMeasuredHeight())
                            .u0(new LoadTarget<Drawable>() {
                                @Override
                                public void onLoadCleared(Drawable drawable) {
                                }

                                @Override
                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                    if (((String) targetView.getTag(com.google.ads.mediation.pangle.R.id.action_container)).equals(tag)) {
                                        targetView.setBackground(resource);
                                    }
                                }
                            });
                }
            });

            if (targetView.getMeasuredWidth() != 0 || targetView.getMeasuredHeight() != 0) {
                com.bumptech.glide.Glide.with(targetView).load(drawable)
                        .h0(transformation)
                        .U(targetView.getMeasuredWidth(), targetView.getMeasuredHeight())
                        .u0(new LoadTarget<Drawable>() {
                            @Override
                            public void onLoadCleared(Drawable drawable) {
                            }

                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                if (((String) targetView.getTag(com.google.ads.mediation.pangle.R.id.action_container)).equals(tag)) {
                                    targetView.setBackground(resource);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Uses the same listener-plus-immediate-load pattern as a, but the image is always
     * center-cropped. A blurRadius of exactly 0 skips the blur. Any other value is truncated to
     * int for BlurTransformation, so 2.9 becomes 2 and 0.7 becomes 0.
     */
    public static void b(View targetView, Drawable bitmap, float blurRadius, String tag) {
        if (blurRadius == 0) {
            targetView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    targetView.removeOnLayoutChangeListener(this);
                    com.bumptech.glide.Glide.with(targetView).l().A0(bitmap)
                            .h0(new CenterCropTransformation())
                            .U(targetView.getMeasuredWidth(), targetView.getMeasuredHeight())
                            .u0(new LoadTarget<Drawable>() {
                                @Override
                                public void onLoadCleared(Drawable drawable) {
                                }

                                @Override
                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                    // Same tag check as in a: results from a call whose tag no
                                    // longer matches the view's current tag are discarded.
                                    if (((String) targetView.getTag(com.google.ads.mediation.pangle.R.id.action_container)).equals(tag)) {
                                        targetView.setBackground(resource);
                                    }
                                }
                            });
                }
            });
            if (targetView.getMeasuredWidth() != 0 || targetView.getMeasuredHeight() != 0) {
                com.bumptech.glide.Glide.with(targetView).l().A0(bitmap)
                        .h0(new CenterCropTransformation())
                        .U(targetView.getMeasuredWidth(), targetView.getMeasuredHeight())
                        .u0(new LoadTarget<Drawable>() {
                            @Override
                            public void onLoadCleared(Drawable drawable) {
                            }

                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                if (((String) targetView.getTag(com.google.ads.mediation.pangle.R.id.action_container)).equals(tag)) {
                                    targetView.setBackground(resource);
                                }
                            }
                        });
            }
        } else {
            targetView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    targetView.removeOnLayoutChangeListener(this);
                    // Both transformations are passed in one call, center-crop listed before blur,
                    // with the blur radius truncated as described above.
                    com.bumptech.glide.Glide.with(targetView).load(bitmap)
                            .k0(new CenterCropTransformation(), new BlurTransformation((int) blurRadius))
                            .U(targetView.getMeasuredWidth(), targetView.getMeasuredHeight())
                            .u0(new LoadTarget<Drawable>() {
                                @Override
                                public void onLoadCleared(Drawable drawable) {
                                }

                                @Override
                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                    if (((String) targetView.getTag(com.google.ads.mediation.pangle.R.id.action_container)).equals(tag)) {
                                        targetView.setBackground(resource);
                                    }
                                }
                            });
                }
            });

            if (targetView.getMeasuredWidth() != 0 || targetView.getMeasuredHeight() != 0) {
                com.bumptech.glide.Glide.with(targetView).load(bitmap)
                        .k0(new CenterCropTransformation(), new BlurTransformation((int) blurRadius))
                        .U(targetView.getMeasuredWidth(), targetView.getMeasuredHeight())
                        .u0(new LoadTarget<Drawable>() {
                            @Override
                            public void onLoadCleared(Drawable drawable) {
                            }

                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                if (((String) targetView.getTag(com.google.ads.mediation.pangle.R.id.action_container)).equals(tag)) {
                                    targetView.setBackground(resource);
                                }
                            }
                        });
            }
        }
    }
}
