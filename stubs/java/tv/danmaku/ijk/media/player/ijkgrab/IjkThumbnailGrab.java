package tv.danmaku.ijk.media.player.ijkgrab;

import android.graphics.Bitmap;

import java.io.File;
import java.util.Locale;

/**
 * Stand-in for ijkplayer's native frame grabber (not served on Maven Central). Each grab runs
 * Debian's ffmpeg for one frame at the given time, as stored (not rotated), scaled as asked, and
 * decodes its PPM output into a Bitmap. A time past the last frame gives the last frame; null when
 * the file has no frame.
 */
public class IjkThumbnailGrab {

    private String path;

    /** 0 when the file exists, a negative value otherwise. */
    public int setDataSource(String path) {
        this.path = path;
        return path != null && new File(path).isFile() ? 0 : -1;
    }

    /** A frame scaled to width x height. */
    public Bitmap getFrameAtTime(long timeUs, int width, int height, int option) {
        return grab(timeUs, "scale=" + width + ":" + height);
    }

    /** A frame whose longer side is size, keeping its aspect. */
    public Bitmap getFrameAtTime2(long timeUs, int size, int option) {
        return grab(timeUs, "scale=" + size + ":" + size + ":force_original_aspect_ratio=decrease");
    }

    public void release() {
        path = null;
    }

    private Bitmap grab(long timeUs, String scale) {
        Bitmap frame = grab(scale, "-ss", String.format(Locale.US, "%.3f", timeUs / 1e6));
        // Past the last frame: the last second played backwards starts with the last frame.
        return frame != null ? frame : grab(scale + ",reverse", "-sseof", "-1");
    }

    private Bitmap grab(String filters, String seek, String time) {
        if (path == null) {
            return null;
        }
        try {
            Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-noautorotate",
                    seek, time, "-i", path, "-frames:v", "1",
                    "-vf", filters, "-f", "image2pipe", "-vcodec", "ppm", "-").start();
            byte[] ppm = p.getInputStream().readAllBytes();
            p.waitFor();
            return decodePpm(ppm);
        } catch (Exception e) {
            return null;
        }
    }

    /** "P6 width height 255" then RGB bytes. */
    private static Bitmap decodePpm(byte[] ppm) {
        int[] header = new int[3];
        int pos = 2;
        for (int i = 0; i < 3; i++) {
            while (pos < ppm.length && Character.isWhitespace(ppm[pos])) {
                pos++;
            }
            while (pos < ppm.length && Character.isDigit(ppm[pos])) {
                header[i] = header[i] * 10 + ppm[pos++] - '0';
            }
        }
        pos++;
        int width = header[0];
        int height = header[1];
        if (ppm.length < 2 || ppm[0] != 'P' || ppm[1] != '6' || width <= 0 || height <= 0
                || ppm.length < pos + width * height * 3) {
            return null;
        }
        int[] colors = new int[width * height];
        for (int i = 0; i < colors.length; i++, pos += 3) {
            colors[i] = 0xff000000 | (ppm[pos] & 0xff) << 16 | (ppm[pos + 1] & 0xff) << 8 | (ppm[pos + 2] & 0xff);
        }
        return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
    }
}
