package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.StatFs;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * File names and files. A name's extension is the text after its last dot, in lower case and
 * without the dot ("" when there is none); its base name is the name without that extension.
 * com.torsavia.videotomp3.utils.FileUtils is this class under its other name.
 */
public class FileUtils {

    public static String getFileName(String path) {
        if (path == null) return "";
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String getExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ENGLISH);
    }

    public static String getFileExtension(String path) {
        return getExtension(path);
    }

    public static String getBaseName(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot <= 0 ? name : name.substring(0, dot);
    }

    /** The base name with the characters a file name can't hold replaced by '_'. */
    public static String toSafeName(String name) {
        return getBaseName(name).replaceAll("[\\\\/:*?\"<>|\\x00-\\x1f]", "_");
    }

    public static String getParentDir(String path) {
        return path == null ? null : new File(path).getParent();
    }

    public static String formatDuration(long ms) {
        return TimeFormatUtil.formatDuration(ms);
    }

    /** A path of an existing file; unless allowEmpty, the file must also hold some bytes. */
    public static boolean isValidFile(String path, boolean allowEmpty) {
        if (TextUtils.isEmpty(path)) return false;
        File file = new File(path);
        return file.isFile() && (allowEmpty || file.length() > 0);
    }

    /** Free space in MB on the volume that holds path (or its nearest existing parent). */
    public static float getAvailableSpace(String path) {
        File dir = path == null ? null : new File(path);
        while (dir != null && !dir.exists()) dir = dir.getParentFile();
        if (dir == null) return 0;
        try {
            return new StatFs(dir.getPath()).getAvailableBytes() / 1048576f;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String hashMd5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }

    public static boolean copy(InputStream in, File dest) {
        if (in == null) return false;
        File parent = dest.getParentFile();
        if (parent != null) parent.mkdirs();
        try (InputStream input = in; OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            dest.delete();
            return false;
        }
    }

    public static boolean copyAsset(AssetManager assets, File dest, String assetName) {
        try {
            return copy(assets.open(assetName), dest);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean copyFile(File src, File dest) {
        try {
            return copy(new FileInputStream(src), dest);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteRecursively(child);
        }
        return file.delete() || !file.exists();
    }

    /**
     * Deletes the file, or, where the file system refuses (a removable card), deletes it through
     * the document tree that PermissionHelper was granted for its volume.
     */
    public static boolean delete(Context context, File file) {
        if (file.delete() || !file.exists()) return true;
        String tree = PrefUtils.getString(PermissionHelper.TREE_KEY, null);
        if (tree == null) return false;
        String[] parts = file.getPath().split("/");
        DocumentFile doc = DocumentFile.fromTreeUri(context, Uri.parse(tree));
        // The tree is the volume's root (/storage/<volume>), so the path goes on after parts[2].
        for (int i = 3; doc != null && i < parts.length; i++) doc = doc.findFile(parts[i]);
        return doc != null && doc.delete();
    }

    /** Renames the file in its folder, like delete going through the granted tree where needed. */
    public static boolean rename(Context context, File file, String newName) {
        if (file.renameTo(new File(file.getParent(), newName))) return true;
        String tree = PrefUtils.getString(PermissionHelper.TREE_KEY, null);
        if (tree == null) return false;
        String[] parts = file.getPath().split("/");
        DocumentFile doc = DocumentFile.fromTreeUri(context, Uri.parse(tree));
        for (int i = 3; doc != null && i < parts.length; i++) doc = doc.findFile(parts[i]);
        return doc != null && doc.renameTo(newName);
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) closeable.close();
        } catch (Exception ignored) {
        }
    }
}
