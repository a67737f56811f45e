package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import com.torsavia.videotomp3.application.App;

/**
 * Two kinds of access, as its two kinds of callers use it:
 * - the notification permission that a task running in the background needs to report itself
 *   (Android 13 and later): request(Activity), answered through onRequestPermissionsResult;
 * - write access to a removable card's files that File.delete can't remove (before Android 11):
 *   the user grants the card's document tree, which FileUtils.delete then deletes through.
 */
public class PermissionHelper {

    public static final String TREE_KEY = "storageTreeUri";
    private static final int NOTIFICATION_REQUEST = 3719;

    public interface Callback {
        void onGranted();
    }

    public interface PermissionCallback {
        void onGranted();

        void onDenied();

        void onCancelled();
    }

    /** What can start the tree picker and get its result back. */
    public interface PermissionRequest {
        void startActivityForResult(Intent intent, int requestCode);
    }

    public static class ActivityTarget implements PermissionRequest {
        private final Activity activity;

        public ActivityTarget(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void startActivityForResult(Intent intent, int requestCode) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static class ActivityHost extends ActivityTarget {
        public ActivityHost(Activity activity) {
            super(activity);
        }
    }

    private Callback callback;
    private PermissionCallback permissionCallback;
    private String failedPath;

    public PermissionHelper() {
    }

    public PermissionHelper(PermissionCallback callback, String failedPath) {
        this.permissionCallback = callback;
        this.failedPath = failedPath;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void request(Activity activity) {
        if (Build.VERSION.SDK_INT >= 33 && !PermissionUtils.hasPermission(activity, Manifest.permission.POST_NOTIFICATIONS)) {
            activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, NOTIFICATION_REQUEST);
        } else if (callback != null) {
            callback.onGranted();
        }
    }

    /** The task goes on in the background whatever the answer; without the permission it only shows no notification. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == NOTIFICATION_REQUEST && callback != null) callback.onGranted();
    }

    public void request(PermissionRequest request, int requestCode) {
        request.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), requestCode);
    }

    /** The tree picker's result: granted only for the root of the card that holds failedPath. */
    public void onActivityResult(int resultCode, Intent data) {
        Uri tree = data == null ? null : data.getData();
        if (resultCode != Activity.RESULT_OK || tree == null) {
            permissionCallback.onCancelled();
            return;
        }
        String[] parts = failedPath == null ? new String[0] : failedPath.split("/");
        if (parts.length < 3 || !(parts[2] + ":").equals(DocumentsContract.getTreeDocumentId(tree))) {
            permissionCallback.onDenied();
            return;
        }
        App.getAppContext().getContentResolver().takePersistableUriPermission(tree,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        PrefUtils.putString(TREE_KEY, tree.toString());
        permissionCallback.onGranted();
    }
}
