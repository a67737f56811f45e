package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Rounded arithmetic for times in seconds and for sides of a frame at a given width/height ratio.
 */
public class AspectRatioUtils {

    /** a / b rounded half up to the given number of decimals. */
    public static float divide(float a, float b, int scale) {
        return new BigDecimal(Float.toString(a)).divide(new BigDecimal(Float.toString(b)), scale, RoundingMode.HALF_UP).floatValue();
    }

    public static float subtract(float a, float b, int scale) {
        return new BigDecimal(Float.toString(a)).subtract(new BigDecimal(Float.toString(b))).setScale(scale, RoundingMode.HALF_UP).floatValue();
    }

    public static float divide(long value, float divisor) {
        return Math.round(value / divisor);
    }

    public static int divide(int value, float ratio) {
        return Math.round(value / ratio);
    }

    public static int multiply(float ratio, int value) {
        return Math.round(ratio * value);
    }

    /** Height of a frame of the given width at ratio width/height. */
    public static int heightForWidth(int width, float ratio) {
        return Math.round(width / ratio);
    }

    public static int widthForHeight(int height, float ratio) {
        return Math.round(height * ratio);
    }
}
