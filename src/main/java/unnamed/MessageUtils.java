/*
 * Shows user messages as Snackbars on a given view or as a Toast built from the application
 * context. Both showToast overloads end in showToastInternal, which reuses one static Toast and
 * keeps the last text and show time in static fields so that repeated text is throttled.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.torsavia.videotomp3.application.App;

public class MessageUtils {

    private static Toast toast;
    private static String lastMessage;
    private static long lastShowTime;
    private static long currentTime;

    public static void showSnackbar(View view, int actionStringId) {
        if (view == null)
            return;
        Snackbar.make(view, actionStringId, Snackbar.LENGTH_SHORT).show();
    }

    public static void showSnackbarWithAction(View view, String text, String actionTitle, View.OnClickListener listener) {
        if (view == null)
            return;

        Snackbar
                .make(view, text, Snackbar.LENGTH_LONG)
                .setAction(actionTitle, listener)
                .show();
    }

    /**
     * Resolves the resource id to text first; the message is dropped if the context or its
     * resources are null.
     */
    public static void showToast(int messageResId) {
        Context context = App.getAppContext();
        if (context != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                String message = resources.getString(messageResId);
                showToastInternal(context, message);
            }
        }
    }

    public static void showToast(String message) {
        showToastInternal(App.getAppContext(), message);
    }

    private static void showToastInternal(Context context, String message) {
        // The Toast is created once, from the first non-null context; if creation throws, toast
        // stays null and the next call tries again.
        if (toast == null) {
            if (context != null) {
                try {
                    toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
                    toast.show();
                    lastMessage = message;
                    lastShowTime = System.currentTimeMillis();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Once the Toast exists, the context argument is no longer used.
            currentTime = System.currentTimeMillis();
            if (TextUtils.equals(message, lastMessage)) {
                // 相同内容 2 秒内不重复显示
                if (currentTime - lastShowTime > 2000) {
                    toast.show();
                    lastShowTime = currentTime;
                }
            } else {
                // New text is shown at once on the shared Toast, and the throttle window restarts.
                lastMessage = message;
                toast.setText(message);
                toast.show();
                lastShowTime = currentTime;
            }
        }
    }
}
