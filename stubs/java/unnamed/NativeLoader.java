package unnamed;

import java.io.File;

/**
 * Stand-in for the loader of the native FFmpeg library: the library is "loaded" when Debian's
 * ffmpeg and ffprobe, which the VideoLib stand-in runs, are on the PATH.
 */
public class NativeLoader {

    private static Boolean loaded;

    public static synchronized boolean isLoaded() {
        if (loaded == null) {
            load();
        }
        return loaded;
    }

    public static synchronized void load() {
        boolean ffmpeg = false, ffprobe = false;
        for (String dir : System.getenv().getOrDefault("PATH", "/usr/bin").split(File.pathSeparator)) {
            ffmpeg |= new File(dir, "ffmpeg").canExecute();
            ffprobe |= new File(dir, "ffprobe").canExecute();
        }
        loaded = ffmpeg && ffprobe;
    }
}
