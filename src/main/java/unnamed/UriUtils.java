/*
 * Turns a content or file Uri into a filesystem path. getPath(context, uri) handles file Uris
 * directly, maps storage and media document ids to paths or MediaStore rows, and otherwise reads
 * the DATA column. The three-argument getPath falls back to copying the stream into the temp
 * directory when no readable path comes back, and it uses getDisplayName to name that copy. Every
 * failure ends as null, not as an exception.
 */
package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;

/**
 * A content or file Uri to the path of its file.
 */
public class UriUtils {

    /** The file path behind uri, or null when it has none. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) return uri.getPath();
        try {
            if (DocumentsContract.isDocumentUri(context, uri)) {
                // The limit of 2 keeps any later colons inside the path part. For example,
                // "primary:Music/a:b.mp3" gives ["primary", "Music/a:b.mp3"].
                String[] id = DocumentsContract.getDocumentId(uri).split(":", 2);
                String authority = uri.getAuthority();
                if ("com.android.externalstorage.documents".equals(authority) && id.length == 2) {
                    // The primary volume resolves under the external storage directory. Any other
                    // volume id is placed under /storage/<id>/.
                    return "primary".equalsIgnoreCase(id[0])
                            ? new File(Environment.getExternalStorageDirectory(), id[1]).getPath()
                            : "/storage/" + id[0] + "/" + id[1];
                }
                // A "raw" document id carries the path itself after the colon.
                if (id.length == 2 && "raw".equals(id[0])) return id[1];
                if ("com.android.providers.media.documents".equals(authority) && id.length == 2) {
                    // Only "video" and "image" pick their own collection; every other type falls
                    // through to the audio collection.
                    Uri base = "video".equals(id[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            : "image".equals(id[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    // A non-numeric id makes parseLong throw, and the catch below then returns
                    // null.
                    return queryData(context, ContentUris.withAppendedId(base, Long.parseLong(id[1])));
                }
            }
            return queryData(context, uri);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The file path behind uri; a Uri without one is copied into the cache under its display
     * name (or "shared.mp3"/"shared.mp4" by audio) and that copy's path is returned.
     */
    public static String getPath(Context context, Uri uri, boolean audio) {
        String path = getPath(context, uri);
        // The found path is used only when the file can actually be read. Otherwise the content is
        // copied, even if a path was found.
        if (!TextUtils.isEmpty(path) && new File(path).canRead()) return path;
        if (uri == null) return null;
        String name = getDisplayName(context, uri);
        // Keeping only the last name component, and dropping "." and "..", keeps the copy inside
        // the temp directory.
        if (name != null) name = new File(name).getName();
        if (".".equals(name) || "..".equals(name)) name = null;
        File copy = new File(OutputPathUtils.getTempDir(), TextUtils.isEmpty(name) ? (audio ? "shared.mp3" : "shared.mp4") : name);
        try {
            // A failed open, or a copy that reports false, yields null rather than a partial path.
            return FileUtils.copy(context.getContentResolver().openInputStream(uri), copy) ? copy.getPath() : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getDisplayName(Context context, Uri uri) {
        // Only the first row's DISPLAY_NAME is read. A failing query falls through to the Uri's
        // own last segment.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        } catch (Exception ignored) {
        }
        String last = uri.getLastPathSegment();
        // The last segment is used only when it contains a dot, so an id-like segment such as
        // "1234" gives null.
        return last != null && last.contains(".") ? FileUtils.getFileName(last) : null;
    }

    private static String queryData(Context context, Uri uri) {
        // Reads the legacy DATA column of the first row. Providers without that column throw, and
        // the catch returns null.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
