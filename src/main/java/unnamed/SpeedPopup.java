/*
 * Builds a popup of six speed items for one orientation: a full-width row for portrait, or a
 * full-height column for landscape. A tap reports the speed and dismisses the popup, and every
 * dismissal reports onDismissed. After a rotation the host checks needsRecreate, and it calls
 * setSpeed to highlight the current speed.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The playback speeds of the video player as a row along the bottom (portrait) or a column at the
 * right side (landscape); the current one is highlighted.
 */
public class SpeedPopup {

    private static final float[] SPEEDS = {0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f};

    private final Activity activity;
    private final int orientation;
    private final PopupWindow window;
    private final LinearLayout items;

    private SpeedPopup(Activity activity, int orientation, final SpeedChangeListener listener) {
        this.activity = activity;
        this.orientation = orientation;
        boolean landscape = orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        items = new LinearLayout(activity);
        items.setOrientation(landscape ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        items.setBackgroundColor(0xE6000000);
        int padding = DensityUtil.dpToPx(activity, 16);
        for (final float speed : SPEEDS) {
            TextView item = new TextView(activity);
            // Whole speeds drop the decimal: 1f shows as "1x" and 2f as "2x", while 0.75f shows as
            // "0.75x".
            item.setText(speed == (int) speed ? (int) speed + "x" : speed + "x");
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSpeedChanged(speed);
                    window.dismiss();
                }
            });
            // A weight of 1 with a zero size along the row or column splits it evenly among the
            // six items.
            items.addView(item, new LinearLayout.LayoutParams(landscape ? ViewGroup.LayoutParams.WRAP_CONTENT : 0,
                    landscape ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        // Focusable, and with outside touches enabled below, so a tap outside the popup dismisses
        // it and fires onDismissed.
        window = new PopupWindow(items, landscape ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT,
                landscape ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setOutsideTouchable(true);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                listener.onDismissed();
            }
        });
    }

    public static SpeedPopup create(Activity activity, int orientation, SpeedChangeListener listener) {
        return new SpeedPopup(activity, orientation, listener);
    }

    /** A popup laid out for another orientation is built anew. */
    public boolean needsRecreate(int orientation) {
        return orientation != this.orientation;
    }

    public void setSpeed(float speed) {
        // Children were added in SPEEDS order, so child i is SPEEDS[i]. Floats are compared
        // exactly, so only a speed from the list is highlighted.
        for (int i = 0; i < SPEEDS.length; i++) {
            ((TextView) items.getChildAt(i)).setTextColor(SPEEDS[i] == speed ? 0xFFF42F4C : 0xFFFFFFFF);
        }
    }

    public void show() {
        boolean landscape = orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        // Anchored to the decor view: the bottom edge in portrait, the end edge in landscape.
        window.showAtLocation(activity.getWindow().getDecorView(), landscape ? Gravity.END : Gravity.BOTTOM, 0, 0);
    }
}
