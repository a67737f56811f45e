/*
 * Gathers independent static helpers for other apps, permissions and content. They copy a content
 * Uri to a file, build a locale from a tag, check and request storage permission, test for and
 * launch an installed package, open a store listing with a web fallback, and open a file with
 * another app. No state is kept between calls.
 */
package com.torsavia.videotomp3.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

import unnamed.DensityUtil;
import unnamed.FileUtils;
import unnamed.PermissionUtils;
import unnamed.TimeFormatUtil;

/**
 * Other apps, the app's own settings and shared content. unnamed.AppUtils is this class under
 * its other name, with the feedback screen added.
 */
public class AppUtils {

    public static boolean copyUriToFile(Context context, Uri uri, String destPath) {
        try {
            // Any failure, such as an unopenable Uri or a failed write, is printed and reported as
            // false; otherwise the result of FileUtils.copy is returned.
            return FileUtils.copy(context.getContentResolver().openInputStream(uri), new File(destPath));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The locale of a language tag such as "pt-BR"; the device's locale for none. */
    public static Locale getLocale(Context context, String language) {
        // A null or empty tag falls back to the default locale.
        return TextUtils.isEmpty(language) ? Locale.getDefault() : Locale.forLanguageTag(language);
    }

    public static boolean hasStoragePermission(Context context) {
        return PermissionUtils.hasPermissions(context, PermissionUtils.getStoragePermissions());
    }

    public static boolean isOnlineGifLoadingEnabled(Context context) {
        return hasStoragePermission(context);
    }

    public static void requestStoragePermission(Activity activity) {
        // Runtime permissions exist from API 23; request code 1 is what the activity's
        // onRequestPermissionsResult receives.
        if (Build.VERSION.SDK_INT >= 23) activity.requestPermissions(PermissionUtils.getStoragePermissions(), 1);
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void launchApp(Activity activity, String packageName) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        // The launch intent is null for a missing package or one without a launcher activity, and
        // then nothing happens.
        if (intent != null) DensityUtil.startActivitySafely(activity, intent);
    }

    public static void openMarket(Context context, String packageName, String referrer) {
        // The referrer is concatenated straight after the id, so it must bring its own query
        // separator.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName + referrer));
        // If no app handles the store scheme, the same listing opens as a web page; NEW_TASK is
        // needed because the context may not be an activity.
        if (!DensityUtil.startActivitySafely(context, intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))) {
            DensityUtil.startActivitySafely(context, new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://play.google.com/store/apps/details?id=" + packageName + referrer)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static void openWith(Context context, String path, String mime) {
        TimeFormatUtil.openWith(context, path, mime);
    }
}
