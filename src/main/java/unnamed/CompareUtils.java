package unnamed;

/**
 * Sort orders of the picker: names without regard to case (nulls first), numbers as numbers.
 */
public class CompareUtils {

    public static int compareTextAsc(String a, String b) {
        return a == null ? (b == null ? 0 : -1) : b == null ? 1 : a.compareToIgnoreCase(b);
    }

    public static int compareTextDesc(String a, String b) {
        return compareTextAsc(b, a);
    }

    public static int compareAsc(long a, long b) {
        return Long.compare(a, b);
    }

    public static int compareDesc(long a, long b) {
        return Long.compare(b, a);
    }

    public static int compareLongs(long a, long b) {
        return Long.compare(a, b);
    }
}
