package com.torsavia.videotomp3.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import unnamed.MediaUtils2;

/**
 * unnamed.MediaUtils2 under the name these callers import and the service start these callers
 * call by this name.
 */
public class PackageUtils extends MediaUtils2 {

    public static class ValueHolder<T> extends Ref<T> {
        public ValueHolder(T value) {
            super(value);
        }
    }

    /** From Android O on a background start must be a foreground-service start; the service then calls startForeground. */
    public static void startService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
