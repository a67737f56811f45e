package com.torsavia.videotomp3;

import android.net.Uri;

import androidx.core.content.FileProvider;

import com.torsavia.videotomp3.application.App;

import java.io.File;

/**
 * Hands the app's files to other apps as content Uris (declared in the manifest with
 * res/xml/share_paths.xml).
 */
public class ShareProvider extends FileProvider {

    public static Uri getUri(File file) {
        return getUriForFile(App.getAppContext(), App.getAppContext().getPackageName() + ".fileprovider", file);
    }

    public static Uri fileToUri(File file) {
        return getUri(file);
    }
}
