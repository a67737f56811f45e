/*
 * Entry screen for shared content that makes sure the media permission is granted, then parses the
 * incoming intent and forwards it to a screen chosen by the subclass. onCreate either forwards at
 * once, opens the settings dialog, or asks for storage permissions with request code 2.
 * onRequestPermissionsResult records that the prompt has been shown and then forwards or finishes.
 * A settings-dialog tap sets a flag that onResume uses once to re-check the permission.
 */
package com.torsavia.videotomp3;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.torsavia.videotomp3.application.AppContext;
import com.torsavia.videotomp3.application.BaseActivity;
import unnamed.PermissionUtils;
import com.torsavia.videotomp3.utils.ShareEntryUtil;

public abstract class ShareEntryActivity extends BaseActivity {

    /**
     * Set by the settings dialog's click listener. onResume consumes it on the next resume to
     * re-check the permission and then forward or finish.
     */
    private boolean returnedFromSettings;

    private void showPermissionDialog() {
        PermissionUtils.showGoSettingsDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnedFromSettings = true;
            }
        }, false);
    }

    private void launchShareTarget() {
        // The parser receives isShareBeanRequired. A null bean means no screen is started, but the
        // activity still finishes below.
        ShareEntryUtil.ShareEntryBean bean = ShareEntryUtil.parseShareIntent(this, getIntent(), isShareBeanRequired());
        if (bean != null) {
            startActivity(new Intent(this, getTargetActivity())
                    .putExtra("1bgBlQBF", bean));
        }
        // Runs whether or not a target was started, so this entry screen does not stay on the back
        // stack.
        finish();
    }

    /**
     * The returned screen receives the parsed share data as a serialized extra under the key
     * "1bgBlQBF".
     */
    protected abstract Class getTargetActivity();

    protected boolean isShareBeanRequired() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PermissionUtils.hasPermission(AppContext.getContext(), PermissionUtils.MEDIA_PERMISSION)) {
            launchShareTarget();
        } else {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String pKey = "firstRequestP";
            // Asked before and the system will not show the prompt again: guide the user to settings
            boolean frq = preferences.contains(pKey);
            // The key is written only in onRequestPermissionsResult. So on a first launch this is
            // false and the permission request path runs instead of the dialog.
            frq = frq && !shouldShowRequestPermissionRationale(PermissionUtils.MEDIA_PERMISSION);
            if (frq) {
                showPermissionDialog();
            } else if (Build.VERSION.SDK_INT >= 23) {
                // The request asks for STORAGE_PERMISSIONS, while the checks above test
                // MEDIA_PERMISSION. The request code 2 must match the check in
                // onRequestPermissionsResult.
                requestPermissions(PermissionUtils.STORAGE_PERMISSIONS, 2);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        // A finishing activity skips both the preference write and any launch.
        if (isFinishing()) {
            return;
        }
        // Marks that the prompt has appeared at least once. A later onCreate uses this to tell a
        // permanent denial (no rationale shown) from a first request.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt("firstRequestP", 1).apply();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other request code, or any denied entry in grantResults, ends the activity without
        // forwarding.
        if (requestCode == 2 && PermissionUtils.allGranted(grantResults)) {
            launchShareTarget();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!returnedFromSettings) {
            return;
        }
        // The flag is cleared before the check, so ordinary resumes later do not repeat the check.
        returnedFromSettings = false;
        if (PermissionUtils.hasPermission(AppContext.getContext(), PermissionUtils.MEDIA_PERMISSION)) {
            launchShareTarget();
        } else {
            finish();
        }
    }
}
