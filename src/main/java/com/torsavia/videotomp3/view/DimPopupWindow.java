/*
 * Shows a sort-direction popup under an anchor view while dimming the given window, and restores
 * full opacity when the popup is dismissed. The popup, its content and the click listener for both
 * buttons are created on the first show and reused afterwards. The listener passed to later calls
 * is never attached; only the window reference is updated. Display is deferred to the anchor's
 * next global layout pass, so the anchor's measured width is known when the offset is computed.
 */
package com.torsavia.videotomp3.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.torsavia.videotomp3.R;
import com.torsavia.videotomp3.utils.DisplayUtils;

public class DimPopupWindow {

    private Window window;
    private View contentView;
    private PopupWindow popupWindow;

    public void show(final Context context, final View anchor, Window window, View.OnClickListener onClickListener) {
        this.window = window;

        if (popupWindow == null) {

            contentView = LayoutInflater.from(context).inflate(R.layout.layout_popup_sort_direction, null);
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setWindowAlpha(1.0f);
                }
            });

            contentView.findViewById(R.id.btnAsc).setOnClickListener(onClickListener);
            contentView.findViewById(R.id.btnDesc).setOnClickListener(onClickListener);
        }

        // Dims before the popup appears; the dismiss listener set on first creation resets alpha
        // to 1.0.
        setWindowAlpha(0.5f);

        // The negative offset lifts the popup 30dp so it overlaps the bottom of the anchor.
        final int y = DisplayUtils.dpToPx(context, 30) * -1;

        // The listener removes itself on its first callback, so each show displays the popup once.
        // Nothing is shown until a layout pass occurs after this call.
        anchor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                anchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Shifts the popup left by 177dp minus half the anchor width. Example: at density
                // 2, 177dp is 354px, and an anchor 100px wide gives x = -(354 - 50) = -304.
                int x = (int) (DisplayUtils.dpToPx(context, 177) - anchor.getWidth() / 2.0f) * -1;
                popupWindow.showAsDropDown(anchor, x, y);
            }
        });
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private void setWindowAlpha(float alpha) {
        // Before the first show no window is stored, so this becomes a no-op.
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(params);
    }
}
