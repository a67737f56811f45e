package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import mp3videoconverter.videotomp3.videotomp3converter.R;

/**
 * Runtime permissions for the media files: from Android 13 on the per-kind media permissions,
 * before it the storage permissions. com.torsavia.videotomp3.utils.PermissionUtils is this class
 * under its other name.
 */
public class PermissionUtils {

    private static final boolean MEDIA_SPLIT = Build.VERSION.SDK_INT >= 33;
    public static final String MEDIA_PERMISSION = MEDIA_SPLIT ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String[] MEDIA_PERMISSIONS = getStoragePermissions();
    public static final String[] STORAGE_PERMISSIONS = MEDIA_PERMISSIONS;

    /** Audio and video (reading and writing before Android 13). */
    public static String[] getStoragePermissions() {
        return MEDIA_SPLIT ? new String[]{Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO}
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public static String getStoragePermission(Context context, boolean video) {
        return MEDIA_SPLIT ? (video ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_MEDIA_AUDIO)
                : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    /** Images when asked for, else audio and video. */
    public static String[] getMediaPermissions(boolean images) {
        return images && MEDIA_SPLIT ? new String[]{Manifest.permission.READ_MEDIA_IMAGES} : images
                ? new String[]{Manifest.permission.READ_EXTERNAL_STORAGE} : getStoragePermissions();
    }

    public static String getMediaPermission(Context context, boolean images) {
        return getMediaPermissions(images)[0];
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) return false;
        }
        return true;
    }

    /** Full media access, or on Android 14 the user's partial choice of photos and videos. */
    public static boolean canReadMedia(Context context) {
        return hasPermissions(context, MEDIA_PERMISSIONS)
                || Build.VERSION.SDK_INT >= 34 && hasPermission(context, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
    }

    public static boolean allGranted(int[] results) {
        if (results == null || results.length == 0) return false;
        for (int result : results) {
            if (result != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    private static Intent settingsIntent(Activity activity) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
    }

    public static void openAppSettings(Activity activity) {
        DensityUtil.startActivitySafely(activity, settingsIntent(activity));
    }

    public static void openAppSettings(Activity activity, int requestCode) {
        try {
            activity.startActivityForResult(settingsIntent(activity), requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the user that access is off for good and offers the app's settings; going there calls
     * onGoSettings. With stay false the page only waits for this answer, so cancelling closes it.
     */
    public static void showGoSettingsDialog(final Activity activity, final View.OnClickListener onGoSettings, final boolean stay) {
        final DialogInterface.OnClickListener leave = (dialog, which) -> {
            if (!stay) activity.finish();
        };
        new AlertDialog.Builder(activity)
                .setMessage(R.string.utils_permission_settings)
                .setPositiveButton(R.string.utils_go_settings, (dialog, which) -> {
                    if (onGoSettings != null) onGoSettings.onClick(null);
                    openAppSettings(activity);
                })
                .setNegativeButton(android.R.string.cancel, leave)
                .setOnCancelListener(dialog -> leave.onClick(dialog, 0))
                .show();
    }
}
