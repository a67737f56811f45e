/*
 * Stateless static helpers for the app's screens. They cover dp and sp to pixel conversion, screen
 * and navigation-bar sizes, fitting an aspect ratio into a rect, window bar colours and layout
 * flags, enabling view trees, the soft keyboard, bitmap recycling, and starting activities without
 * throwing.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Sizes on the screen, windows and views. com.torsavia.videotomp3.utils.DisplayUtils and ViewUtils
 * are this class under their other names.
 */
public class DensityUtil {

    public static int dpToPx(Context context, float dp) {
        // Rounds the scaled value: 16 dp at density 2.75 gives 44 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int dp(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int spToPx(Context context, float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()));
    }

    public static Point getScreenSize(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size;
    }

    public static int getScreenWidth(Context context) {
        return getScreenSize(context).x;
    }

    public static int getScreenHeight(Context context) {
        return getScreenSize(context).y;
    }

    /** True when the display is taller than the app's area, the rest being the navigation bar. */
    public static boolean hasNavigationBar(Context context) {
        Point real = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(real);
        return real.y > getScreenHeight(context);
    }

    public static int getNavigationBarHeight(Context context) {
        // Reads the platform's dimen by name; gives 0 when the identifier isn't found.
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The largest rect of width/height ratio that fits in bounds, centred in them. */
    public static Rect fitRect(Rect bounds, float ratio) {
        int width = bounds.width();
        // Tries full width first: bounds 1080x1920 with ratio 16/9 give height 608, so the rect is
        // placed at top (1920-608)/2 = 656; bounds 1920x1080 with ratio 1 would need height 1920,
        // so height 1080 and width 1080 are used, and the rect is placed at left 420.
        int height = Math.round(width / ratio);
        if (height > bounds.height()) {
            height = bounds.height();
            width = Math.round(height * ratio);
        }
        int left = bounds.left + (bounds.width() - width) / 2;
        int top = bounds.top + (bounds.height() - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    /** Full-screen pages: black bars around the content. */
    public static void setupWindow(Window window) {
        // 0xFF000000 is opaque black in ARGB.
        window.setStatusBarColor(0xFF000000);
        window.setNavigationBarColor(0xFF000000);
    }

    /** Lays the content out stable under the system bars, as the app's pages expect. */
    public static void updateSystemUi(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Enables or disables the view and everything inside it. */
    public static void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Recurses depth-first, so nested groups at any level are enabled or disabled too.
            for (int i = 0; i < group.getChildCount(); i++) setViewEnabled(group.getChildAt(i), enabled);
        }
    }

    public static void setKeyboardVisible(View view, boolean visible) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (visible) {
            // The view takes focus first, because the soft input attaches to the focused view.
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void removeFromParent(View view) {
        // Does nothing for null or for a view without a ViewGroup parent.
        if (view != null && view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
    }

    public static boolean isValidBitmap(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    public static void recycleBitmap(Bitmap bitmap) {
        // Recycles only a bitmap that isn't null or already recycled.
        if (isValidBitmap(bitmap)) bitmap.recycle();
    }

    public static boolean startActivitySafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }

    /** Google Play's page for the app's subscriptions. */
    public static void openSubscriptionManagement(Activity activity) {
        startActivitySafely(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://play.google.com/store/account/subscriptions?package=" + activity.getPackageName())));
    }
}
