package unnamed;

/**
 * Sizes and bitrates of a video compressed to a percentage: the picture is scaled by it on each
 * side and the video bitrate is cut to it.
 */
public class CompressUtils {

    /** The file size in bytes of durationMs at percent of bitrate (b/s). */
    public static long estimateSize(int percent, int bitrate, long durationMs) {
        return (long) bitrate * percent / 100 * durationMs / 8000;
    }

    /** The video bitrate in kb/s that gives the size estimateSize tells for percent. */
    public static int computeBitrate(int percent, int bitrate, long durationMs) {
        return (int) (estimateSize(percent, bitrate, durationMs) * 8 / durationMs);
    }

    /** percent of a side in pixels, rounded down to an even number as the encoder needs. */
    public static int scaleDimension(int percent, int dim) {
        return dim * percent / 100 / 2 * 2;
    }

    public static int scaleSmall(int dim) {
        return scaleDimension(50, dim);
    }

    public static int scaleMedium(int dim) {
        return scaleDimension(75, dim);
    }

    public static int scaleLarge(int dim) {
        return scaleDimension(100, dim);
    }
}
