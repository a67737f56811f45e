package com.torsavia.videotomp3.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import unnamed.UriUtils;

/**
 * Reads what another app shares into the app (ACTION_SEND's stream or ACTION_VIEW's data).
 */
public class ShareEntryUtil {

    /** The shared item: its Uri, its file path when it has one, and its display name. */
    public static class ShareEntryBean implements Parcelable {
        public Uri uri;
        public String path;
        public String name;

        ShareEntryBean(Uri uri, String path, String name) {
            this.uri = uri;
            this.path = path;
            this.name = name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(uri, flags);
            dest.writeString(path);
            dest.writeString(name);
        }

        public static final Creator<ShareEntryBean> CREATOR = new Creator<ShareEntryBean>() {
            @Override
            public ShareEntryBean createFromParcel(Parcel in) {
                return new ShareEntryBean(in.readParcelable(Uri.class.getClassLoader()), in.readString(), in.readString());
            }

            @Override
            public ShareEntryBean[] newArray(int size) {
                return new ShareEntryBean[size];
            }
        };
    }

    /**
     * Null when nothing was shared. A required entry must have a file: a Uri without one is
     * copied into the cache, and null is returned when that fails; otherwise the Uri alone will do.
     */
    public static ShareEntryBean parseShareIntent(Activity activity, Intent intent, boolean required) {
        if (intent == null) return null;
        Uri uri = Intent.ACTION_SEND.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_STREAM) : intent.getData();
        if (uri == null) return null;
        String path = required ? UriUtils.getPath(activity, uri, !String.valueOf(intent.getType()).startsWith("video")) : UriUtils.getPath(activity, uri);
        if (required && TextUtils.isEmpty(path)) return null;
        String name = UriUtils.getDisplayName(activity, uri);
        return new ShareEntryBean(uri, path, TextUtils.isEmpty(name) && path != null ? unnamed.FileUtils.getFileName(path) : name);
    }
}
