/*
 * Drives one rename. show() collects and checks the name, and rename() tries a plain file rename
 * on a worker thread, reporting back on the main thread. A failed plain rename goes to
 * onPermissionRequired, which by default calls onFailed. A host that overrides it asks for access
 * through requestWriteAccess (a MediaStore write request, then a DISPLAY_NAME update) or through
 * requestStorageAccess (PermissionHelper, whose grant runs rename() again). newName is set once
 * the dialog accepts a name, and every later step reads it.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.torsavia.videotomp3.BaseEditActivity;
import com.torsavia.videotomp3.application.App;

import java.io.File;
import java.util.Collections;

import mp3videoconverter.videotomp3.videotomp3converter.R;

/**
 * Asks for a new name for a file and renames it in its folder, keeping its extension. A name the
 * file system can't take, or one a file in the folder already has, is refused in the dialog. When
 * the file can't be renamed as it is, the caller is told to ask for access (Android 11 and later:
 * requestWriteAccess; before: requestStorageAccess) and the rename is tried again once granted.
 * Like FileDeleter, callbacks arrive on the main thread.
 */
public class RenameTask implements PermissionHelper.PermissionCallback {

    public interface Callback {
        void onStart();

        void onFailed();

        void onRenamed(String fromPath, String toPath, Object payload);

        /**
         * Cancelling or dismissing the dialog lands here, and no rename is attempted.
         */
        default void onCancel() {
        }

        default void onPermissionRequired() {
            onFailed();
        }
    }

    private final String path;
    private final Object payload;
    private final int type;
    private final Callback callback;
    private String newName;
    /**
     * Records that the MediaStore write request was launched, so the second requestWriteAccess
     * call does the update instead of asking again.
     */
    private boolean writeRequested;
    private PermissionHelper permissionHelper;

    public RenameTask(String path, Object payload, byte type, Callback callback) {
        this.path = path;
        this.payload = payload;
        // The byte is widened to int and used only to build the content Uri.
        this.type = type;
        this.callback = callback;
    }

    public void show(final Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.rename_dialog, null);
        final EditText input = view.findViewById(R.id.rename_input);
        input.setText(FileUtils.getBaseName(path));
        input.selectAll();
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.output_rename)
                .setView(view)
                .setPositiveButton(R.string.jw, null)
                .setNegativeButton(R.string.b7, (d, which) -> callback.onCancel())
                .setOnCancelListener(d -> callback.onCancel())
                .show();
        // The positive button's listener is set after show() so that a bad name can keep the
        // dialog open; a handler passed to the builder would dismiss the dialog on every press.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String name = input.getText().toString().trim();
            CharSequence error = BaseEditActivity.getNameError(activity, name);
            String ext = FileUtils.getExtension(path);
            // The old file's extension is kept: "song.mp3" renamed to "tune" becomes "tune.mp3",
            // and a file with no extension takes the name alone.
            String fileName = TextUtils.isEmpty(ext) ? name : name + "." + ext;
            // The existence check runs only when the name itself passed, so the first error found
            // is the one shown.
            if (error == null && new File(new File(path).getParent(), fileName).exists()) {
                error = activity.getString(R.string.rename_exists);
            }
            if (error != null) {
                input.setError(error);
                return;
            }
            dialog.dismiss();
            newName = fileName;
            rename();
        });
    }

    private String targetPath() {
        // The original's folder with newName; only meaningful once the dialog has set newName.
        return new File(new File(path).getParent(), newName).getPath();
    }

    private void rename() {
        callback.onStart();
        new Thread() {
            @Override
            public void run() {
                final boolean renamed = FileUtils.rename(App.getContext(), new File(path), newName);
                if (renamed) {
                    // The new path is scanned so the media store learns of it before the callback.
                    MediaUtils.scanMediaFile(App.getContext(), targetPath());
                }
                // Both outcomes are posted to the main handler, so callbacks never run on the
                // worker thread.
                App.getMainHandler().post(() -> {
                    if (renamed) {
                        callback.onRenamed(path, targetPath(), payload);
                    } else {
                        callback.onPermissionRequired();
                    }
                });
            }
        }.start();
    }

    /**
     * Called first with RESULT_OK to ask for write access to the file, then with the result of
     * that request; once granted the file is renamed through MediaStore.
     */
    @TargetApi(Build.VERSION_CODES.R)
    public void requestWriteAccess(Activity activity, int resultCode, int requestCode) {
        Uri uri = OutputPathUtils.getContentUri(activity, path, type);
        // A cancelled or refused request, or a file with no content Uri, ends in onFailed.
        if (resultCode != Activity.RESULT_OK || uri == null) {
            callback.onFailed();
            return;
        }
        try {
            if (!writeRequested) {
                writeRequested = true;
                // On the first call the system write request is launched and the method returns;
                // the host calls again with its result and the same requestCode.
                activity.startIntentSenderForResult(MediaStore.createWriteRequest(activity.getContentResolver(),
                        Collections.singletonList(uri)).getIntentSender(), requestCode, null, 0, 0, 0, null);
                return;
            }
            callback.onStart();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, newName);
            // Through MediaStore only the display name changes; if no row is updated, control
            // falls through to onFailed.
            if (activity.getContentResolver().update(uri, values, null, null) > 0) {
                callback.onRenamed(path, targetPath(), payload);
                return;
            }
        } catch (Exception e) {
            // Any exception, including one from launching the request, also ends in onFailed.
            e.printStackTrace();
        }
        callback.onFailed();
    }

    public void requestStorageAccess(PermissionHelper.PermissionRequest request, int requestCode) {
        if (permissionHelper == null) {
            // Created on first use and kept, so onActivityResult reaches the helper that made the
            // request.
            permissionHelper = new PermissionHelper(this, path);
        }
        permissionHelper.request(request, requestCode);
    }

    public void onActivityResult(int resultCode, Intent data) {
        if (permissionHelper != null) {
            permissionHelper.onActivityResult(resultCode, data);
        }
    }

    @Override
    public void onGranted() {
        // With access granted, the plain rename is tried again with the same newName.
        rename();
    }

    @Override
    public void onDenied() {
        callback.onFailed();
    }

    @Override
    public void onCancelled() {
        callback.onFailed();
    }
}
