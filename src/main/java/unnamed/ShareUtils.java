package unnamed;

/** TimeFormatUtil under the name these callers use. */
public class ShareUtils extends TimeFormatUtil {
}
