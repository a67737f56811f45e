/*
 * Shows a focusable popup menu from a layout under a given view and sends taps on its four items
 * to one caller listener after dismissing the popup.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import mp3videoconverter.videotomp3.videotomp3converter.R;

public class PopupMenuHelper {

    public static void showPopupMenu(Context context, View root, final View.OnClickListener onClickListener) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.g5, null, false);

        final PopupWindow mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setContentView(contentView);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.setOutsideTouchable(true);
        int[] location = new int[2];
        root.getLocationInWindow(location);
        // If the view's window x is zero or less, nothing is shown and no item listener is set.
        if (location[0] <= 0) {
            return;
        }

        // With TOP|RIGHT gravity the x offset is measured from the window's right edge: a 200 px
        // wide view with 10 px end padding puts the popup 90 px from it. y sits just below the
        // view, less its vertical padding.
        mPopupWindow.showAtLocation(root, Gravity.TOP | Gravity.RIGHT, root.getMeasuredWidth() / 2 - root.getPaddingEnd(), location[1] + root.getMeasuredHeight() - root.getPaddingTop() - root.getPaddingBottom());

        View.OnClickListener onMenuitemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed even when the caller passed no listener. The tapped item
                // view is forwarded so the caller can tell items apart by id.
                mPopupWindow.dismiss();
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        };

        contentView.findViewById(R.id.a1z).setOnClickListener(onMenuitemClickListener);
        contentView.findViewById(R.id.a1m).setOnClickListener(onMenuitemClickListener);
        contentView.findViewById(R.id.a1r).setOnClickListener(onMenuitemClickListener);
        contentView.findViewById(R.id.a1h).setOnClickListener(onMenuitemClickListener);
    }
}
