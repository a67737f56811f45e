/*
 * Sends log calls to android.util.Log under tags prefixed "TRuntime.", formatting the message only
 * when Log.isLoggable allows that level. Every method builds its tag through buildTag, which keeps
 * tags within the 23-character limit Log enforces below API 26.
 */
package unnamed;

import android.os.Build;
import android.util.Log;

public final class LogUtil {
    private static String prefixTag(String prefix, String tag) {
        String id = prefix + tag;
        // Example: a 20-character tag plus the 9-character prefix gives 29, so only its first 14
        // characters are kept.
        return id.length() > 23 ? id.substring(0, 23) : id;
    }

    public static void logDebug(String tag, String message, Object obj) {
        String fullTag = buildTag(tag);
        // Levels 3, 4, 5 and 6 are Log.DEBUG, INFO, WARN and ERROR.
        if (Log.isLoggable(fullTag, 3)) {
            Log.d(fullTag, String.format(message, obj));
        }

    }

    public static void logDebugArgs(String tag, String message, Object... args) {
        String fullTag = buildTag(tag);
        if (Log.isLoggable(fullTag, 3)) {
            Log.d(fullTag, String.format(message, args));
        }

    }

    public static void logError(String tag, String message, Throwable ex) {
        String fullTag = buildTag(tag);
        if (Log.isLoggable(fullTag, 6)) {
            Log.e(fullTag, message, ex);
        }

    }

    private static String buildTag(String tag) {
        return Build.VERSION.SDK_INT < 26 ? prefixTag("TRuntime.", tag) : "TRuntime." + tag;
    }

    public static void logInfo(String tag, String message, Object obj) {
        String fullTag = buildTag(tag);
        if (Log.isLoggable(fullTag, 4)) {
            Log.i(fullTag, String.format(message, obj));
        }

    }

    public static void logWarning(String tag, String message, Object obj) {
        String fullTag = buildTag(tag);
        if (Log.isLoggable(fullTag, 5)) {
            Log.w(fullTag, String.format(message, obj));
        }

    }
}
