package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;

import java.util.Locale;

/**
 * Numbers from the media-info strings, sizes as text, and icons drawn from two layers.
 * com.torsavia.videotomp3.utils.MediaUtils2, SizeUtils and PackageUtils are this class under
 * their other names.
 */
public class MediaUtils2 {

    /** A value that an inner class can set. */
    public static class Ref<T> {
        public T value;

        public Ref(T value) {
            this.value = value;
        }
    }

    public static int parseInt(String text, int defaultValue) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static int parseIntOrDefault(String text, int defaultValue) {
        return parseInt(text, defaultValue);
    }

    public static long parseLong(String text, long defaultValue) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /** Bytes as text in steps of 1024: "512 B", "1.50 KB", "3.25 MB", "1.00 GB". */
    public static String formatSize(long bytes) {
        if (bytes < 1024) return bytes + " B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f %s", value, units[unit]);
    }

    public static String formatValue(long bytes) {
        return formatSize(bytes);
    }

    /** A bit rate in whole mebibits as ffmpeg takes it, e.g. 12582912 gives "12M". */
    public static String formatBitrate(long bitsPerSecond) {
        return bitsPerSecond / 1048576 + "M";
    }

    public static String formatDuration(long ms) {
        return TimeFormatUtil.formatDuration(ms);
    }

    /** The icon fg drawn over the background bg. */
    public static Drawable getLayeredDrawable(Context context, int fg, int bg) {
        return new LayerDrawable(new Drawable[]{AppCompatResources.getDrawable(context, bg), AppCompatResources.getDrawable(context, fg)});
    }

    public static void setIcon(ImageView view, int fg, int bg) {
        view.setImageDrawable(getLayeredDrawable(view.getContext(), fg, bg));
    }

    public static void loadBackground(View view, int fg, int bg) {
        view.setBackground(getLayeredDrawable(view.getContext(), fg, bg));
    }

    public static void loadImage(ImageView view, int res) {
        view.setImageDrawable(AppCompatResources.getDrawable(view.getContext(), res));
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
