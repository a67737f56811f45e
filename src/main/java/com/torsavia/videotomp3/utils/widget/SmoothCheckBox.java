/*
 * The two-argument setChecked sets the state first. When asked to animate, it then shrinks the
 * view to zero and scales it back to full size over 300 ms.
 */
package com.torsavia.videotomp3.utils.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * A check box that can tick with a short grow animation.
 */
public class SmoothCheckBox extends AppCompatCheckBox {

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChecked(boolean checked, boolean animate) {
        setChecked(checked);
        if (animate) {
            setScaleX(0f);
            setScaleY(0f);
            animate().scaleX(1f).scaleY(1f).setDuration(300).start();
        }
    }
}
