/*
 * Adapts string models to a loader of Uri models: each string is parsed into a Uri and passed to
 * the wrapped delegate if the delegate handles it. Path-like strings become file Uris, and strings
 * with a scheme are parsed as they are. Each of the three nested factories builds the adapter over
 * the delegate that multiFactory.d returns for ParcelFileDescriptor, InputStream or
 * AssetFileDescriptor data.
 */
package unnamed;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;

public class StringUriLoader<Data> implements ModelLoader<String, Data> {
    private final ModelLoader<Uri, Data> delegate;

    public StringUriLoader(ModelLoader<Uri, Data> delegate) {
        this.delegate = delegate;
    }

    private static Uri parseUri(String model) {
        // Empty or null input gives null; "/sdcard/a.mp4" and the scheme-less "clips/a.mp4" become
        // file Uris, while a string with a content scheme keeps it.
        if (TextUtils.isEmpty(model)) {
            return null;
        } else if (model.charAt(0) == '/') {
            return fileToUri(model);
        } else {
            Uri uri = Uri.parse(model);
            String scheme = uri.getScheme();
            return scheme == null ? fileToUri(model) : uri;
        }
    }

    private static Uri fileToUri(String model) {
        return Uri.fromFile(new File(model));
    }

    @Override
    public ModelLoader.LoadData<Data> buildLoadData(String model, int width, int height, Options options) {
        Uri uri = parseUri(model);
        // Null when the string is empty or the delegate rejects the Uri.
        return uri != null && delegate.handles(uri) ? delegate.buildLoadData(uri, width, height, options) : null;
    }

    @Override
    public boolean handles(String model) {
        // Accepts every string; rejection happens in buildLoadData, which returns null instead.
        return true;
    }

    public static class ParcelFileDescriptorFactory implements ModelLoaderFactory<String, ParcelFileDescriptor> {
        @Override
        public ModelLoader<String, ParcelFileDescriptor> build(h41 multiFactory) {
            return new StringUriLoader<>(multiFactory.d(Uri.class, ParcelFileDescriptor.class));
        }
    }

    public static class InputStreamFactory implements ModelLoaderFactory<String, InputStream> {
        @Override
        public ModelLoader<String, InputStream> build(h41 multiFactory) {
            return new StringUriLoader<>(multiFactory.d(Uri.class, InputStream.class));
        }
    }

    public static final class AssetFileDescriptorFactory implements ModelLoaderFactory<String, AssetFileDescriptor> {
        @Override
        public ModelLoader<String, AssetFileDescriptor> build(h41 multiFactory) {
            return new StringUriLoader<>(multiFactory.d(Uri.class, AssetFileDescriptor.class));
        }
    }
}
