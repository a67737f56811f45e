package unnamed;

/** DensityUtil under the name these callers use. */
public class ViewUtils extends DensityUtil {
}
