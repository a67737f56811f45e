/*
 * Captures the edit text background's colour filter once, during construction. It then re-applies
 * that filter after every drawable state change and every setError call, replacing whatever filter
 * the superclass set during those calls.
 */
package com.torsavia.videotomp3.view;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputLayout;

public class CustomTextInputLayout extends TextInputLayout {

    private ColorFilter defaultColorFilter = null;

    public CustomTextInputLayout(Context context) {
        super(context);
        saveDefaultColorFilter();
    }

    public CustomTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        saveDefaultColorFilter();
    }

    public CustomTextInputLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        saveDefaultColorFilter();
    }

    /**
     * Does nothing when there is no edit text or it has no background drawable.
     */
    private void applyColorFilter(ColorFilter cf) {
        if (getEditText() != null && getEditText().getBackground() != null) {
            getEditText().getBackground().setColorFilter(cf);
        }
    }

    private void saveDefaultColorFilter() {
        // If no edit text or background exists when the constructor runs, the saved value is null.
        // Later calls then pass null to setColorFilter, which removes any filter.
        defaultColorFilter = getBackgroundDefaultColorFilter();
    }

    private ColorFilter getBackgroundDefaultColorFilter() {
        return (getEditText() != null && getEditText().getBackground() != null) ? androidx.core.graphics.drawable.DrawableCompat.getColorFilter(getEditText().getBackground()) : null;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        applyColorFilter(defaultColorFilter);
    }

    @Override
    public void setError(CharSequence error) {
        super.setError(error);
        applyColorFilter(defaultColorFilter);
    }
}
