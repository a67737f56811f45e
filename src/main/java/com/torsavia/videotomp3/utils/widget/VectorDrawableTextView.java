/*
 * Lets a text view take its four compound drawables from custom XML attributes. Before Lollipop
 * they are loaded by resource id through AppCompatResources, so vector resources can still be used
 * there. Drawables are read once, only when the view is built with an attribute set, and are
 * applied with their intrinsic bounds.
 */
package com.torsavia.videotomp3.utils.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.content.res.AppCompatResources;

import com.torsavia.videotomp3.R;

public class VectorDrawableTextView extends AppCompatTextView {


    public VectorDrawableTextView(Context context) {
        // Built from code there is no attribute set, so no drawables are loaded.
        super(context);
    }

    public VectorDrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawables(context, attrs);
    }

    public VectorDrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawables(context, attrs);
    }

    void initDrawables(Context context, AttributeSet attrs) {


        if (attrs != null) {

            // The indexes below are positions in this styleable array: 1 is left, 2 right, 0
            // bottom and 3 top.
            TypedArray drawables = context.obtainStyledAttributes(attrs, R.styleable.VectorDrawableTextView);

            Drawable leftDrawable = null, topDrawable = null, rightDrawable = null, bottomDrawable = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                leftDrawable = drawables.getDrawable(1);
                rightDrawable = drawables.getDrawable(2);
                bottomDrawable = drawables.getDrawable(0);
                topDrawable = drawables.getDrawable(3);
            } else {
                // Pre-Lollipop: load vector drawables through the AppCompat drawable manager
                int leftId = drawables.getResourceId(1, -1);
                int rightId = drawables.getResourceId(2, -1);
                int bottomId = drawables.getResourceId(0, -1);
                int topId = drawables.getResourceId(3, -1);

                // -1 marks an unset attribute; that side stays null and shows no drawable.
                if (leftId != -1)
                    leftDrawable = AppCompatResources.getDrawable(context, leftId);
                if (rightId != -1)
                    rightDrawable = AppCompatResources.getDrawable(context, rightId);
                if (bottomId != -1)
                    bottomDrawable = AppCompatResources.getDrawable(context, bottomId);
                if (topId != -1)
                    topDrawable = AppCompatResources.getDrawable(context, topId);
            }
            // Argument order is left, top, right, bottom; null sides show nothing.
            setCompoundDrawablesWithIntrinsicBounds(leftDrawable, topDrawable, rightDrawable, bottomDrawable);

            // Returns the TypedArray for reuse; it must not be read after this call.
            drawables.recycle();
        }
    }

}
