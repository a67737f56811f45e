package unnamed;

/**
 * Corner radii of a GuideView highlight in pixels, and an extra radius added to both.
 */
public class HighlightCorners {

    final int radiusX, radiusY;
    final float extra;

    public HighlightCorners(int radiusX, int radiusY, float extra) {
        this.radiusX = radiusX;
        this.radiusY = radiusY;
        this.extra = extra;
    }
}
