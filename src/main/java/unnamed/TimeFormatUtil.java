/*
 * Formats millisecond times as clock text and parses such text back into milliseconds, and hands
 * files to other apps through view, send and share calls. Every formatTime, formatDuration and
 * format overload ends in the two-argument formatTime, so the output shape is decided in one
 * place. parseTime returns -1 for any text it cannot read, and isValidTime builds on that.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.torsavia.videotomp3.ShareProvider;
import com.torsavia.videotomp3.share.SceneShareActivity;
import com.torsavia.videotomp3.utils.AppUtils;

import java.io.Closeable;
import java.io.File;
import java.util.Collection;
import java.util.Locale;

/**
 * Times as text ("mm:ss", "h:mm:ss", with tenths "mm:ss.t") and back, and handing a file to other
 * apps. ShareUtils is this class under its other name.
 */
public class TimeFormatUtil {

    /**
     * Negative input is clamped to 0. The hour form is used only from 3600 s on, so the short form
     * never shows more than 59 minutes. The tenths digit is truncated, not rounded. For example,
     * 3723456 ms gives s = 3723 and "1:02:03", and with tenths "1:02:03.4". 65900 ms gives
     * "01:05.9".
     */
    public static String formatTime(long ms, boolean withTenths) {
        ms = Math.max(ms, 0);
        long s = ms / 1000;
        String text = s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
        return withTenths ? text + "." + ms % 1000 / 100 : text;
    }

    public static String formatTime(long ms) {
        return formatTime(ms, false);
    }

    public static String formatDuration(long ms, boolean withTenths) {
        return formatTime(ms, withTenths);
    }

    public static String formatDuration(long ms) {
        return formatTime(ms, false);
    }

    public static String format(long ms, boolean withTenths) {
        return formatTime(ms, withTenths);
    }

    public static String format(long ms) {
        return formatTime(ms, false);
    }

    /** "[h:]mm:ss[.t]" or plain seconds to milliseconds; -1 when the text is no time. */
    public static long parseTime(String text) {
        try {
            double seconds = 0;
            // Each colon-separated part multiplies the running total by 60 before it is added.
            // "1:02:03.5" gives ((1*60+2)*60+3.5) = 3723.5 s, and a plain "90" gives 90 s. Empty
            // or null text throws, and the catch turns that into -1.
            for (String part : text.trim().split(":")) seconds = seconds * 60 + Double.parseDouble(part);
            // A negative total such as "-5" becomes -1. Otherwise seconds are rounded to whole
            // milliseconds, so 3723.5 s gives 3723500.
            return seconds < 0 ? -1 : Math.round(seconds * 1000);
        } catch (Exception e) {
            return -1;
        }
    }

    public static boolean isValidTime(String text, long durationMs) {
        long ms = parseTime(text);
        // The range is inclusive at both ends, so text equal to the full duration passes and
        // anything unparseable fails.
        return ms >= 0 && ms <= durationMs;
    }

    public static void openWith(Context context, String path, String mime) {
        // The read-grant flag lets the receiving app open the content Uri built for the file.
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(ShareProvider.getUri(new File(path)), mime)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser has no title, so the platform's default title is shown.
        DensityUtil.startActivitySafely(context, Intent.createChooser(intent, null));
    }

    public static void share(Activity activity, String path, String mime, String source) {
        SceneShareActivity.shareText(activity, path, mime);
    }

    public static void share(Activity activity, String path, String mime) {
        share(activity, path, mime, null);
    }

    /** Opens the app's share sheet with the files. */
    public static void shareFiles(Activity activity, Collection<String> paths, String mime) {
        SceneShareActivity.shareFiles(activity, mime, paths);
    }

    /** Sends the file straight to one app's share screen. */
    public static void shareToApp(Activity activity, Object unused, String packageName, Uri uri, String mime) {
        // setPackage limits the send to the one named app, and the read grant covers the Uri
        // passed in EXTRA_STREAM.
        DensityUtil.startActivitySafely(activity, new Intent(Intent.ACTION_SEND).setType(mime).setPackage(packageName)
                .putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }

    public static boolean isGmailInstalled(Context context) {
        // The check goes only by the Gmail package name.
        return AppUtils.isInstalled(context, "com.google.android.gm");
    }
}
