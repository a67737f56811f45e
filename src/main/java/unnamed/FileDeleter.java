/*
 * Deletes a list of file paths and reports the outcome to a DeleteCallback, either directly on a
 * worker thread or through a MediaStore delete request that an activity launches.
 * deleteFiles(true) stops at the first path it cannot delete, remembers it as failedPath and calls
 * onRequestAccess. requestStorageAccess then builds a PermissionHelper for that path, and its
 * onGranted callback reruns deleteFiles(false), which tries every path. Permission results come
 * back through onActivityResult, and delete-request results through handleResult.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.torsavia.videotomp3.application.App;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileDeleter implements PermissionHelper.PermissionCallback {
    private DeleteCallback callback;
    private List<String> paths;
    /**
     * Passed unchanged to OutputPathUtils.getContentUri when paths are turned into content URIs
     * for the delete request.
     */
    private int storageType;

    /**
     * Created on the first requestStorageAccess and reused afterwards; until then onActivityResult
     * does nothing.
     */
    private PermissionHelper permissionHelper;
    /**
     * Written by the worker thread when stopOnFailure is on; read only when the PermissionHelper
     * is first built, so later failures do not reach an existing helper.
     */
    private String failedPath;
    private boolean stopOnFailure;

    public FileDeleter(List<String> paths, int storageType, DeleteCallback callback) {
        this.callback = callback;
        this.paths = paths;
        this.storageType = storageType;
    }

    @Override
    public void onGranted() {
        // After access is granted, every path is tried again without stopping, so the result
        // depends only on whether at least one deletion succeeds.
        deleteFiles(false);
    }

    @Override
    public void onDenied() {
        callback.onFailure();

    }

    @Override
    public void onCancelled() {
        callback.onFailure();

    }

    @TargetApi(Build.VERSION_CODES.R)
    public void requestDelete(Activity activity, int request) {
        ContentResolver resolver = activity.getContentResolver();
        ArrayList<Uri> uris = new ArrayList<>(paths.size());
        for (String path : paths) {
            Uri uri = OutputPathUtils.getContentUri(activity, path, storageType);
            if (uri != null) {
                uris.add(uri);
            }
        }
        try {
            PendingIntent pendingIntent = MediaStore.createDeleteRequest(resolver, uris);
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), request, null, 0, 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure();
        }
    }

    public void deleteFiles(boolean showRequest) {
        stopOnFailure = showRequest;
        // onStart runs on the caller's thread before the worker starts; every later callback is
        // posted to the main handler.
        callback.onStart();
        new Thread() {
            @Override
            public void run() {
                // Stays true only if no path is deleted, so an empty list ends in onFailure.
                // Example: with three paths where only the second is deleted, the result is
                // onSuccess.
                boolean allFailed = true;
                for (String path : paths) {
                    File file = new File(path);
                    if (FileUtils.delete(App.getContext(), file)) {
                        allFailed = false;
                    } else if (stopOnFailure) {
                        failedPath = path;
                        App.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onRequestAccess();
                            }
                        });
                        return;
                    }
                }
                if (allFailed) {
                    App.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure();
                        }
                    });
                } else {
                    App.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                }
            }
        }.start();
    }

    public void onActivityResult(int resultCode, Intent data) {
        if (permissionHelper != null) {
            permissionHelper.onActivityResult(resultCode, data);
        }
    }

    public void handleResult(int resultCode) {
        // Any other result code produces no callback at all.
        if (resultCode == Activity.RESULT_OK) {
            callback.onSuccess();
        }
    }

    public void requestStorageAccess(PermissionHelper.PermissionRequest request, int notifyId) {
        if (permissionHelper == null) {
            permissionHelper = new PermissionHelper(this, failedPath);
        }
        permissionHelper.request(request, notifyId);
    }

    public interface DeleteCallback {
        void onStart();

        void onRequestAccess();

        void onSuccess();

        void onFailure();
    }
}
