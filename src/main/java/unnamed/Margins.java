package unnamed;

/**
 * Offsets of a GuideView's tip from the lower left corner of its highlight, in pixels.
 */
public class Margins {

    final int left, top, right, bottom;

    public Margins(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
