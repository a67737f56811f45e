/*
 * Describes a GuideView target through a chained Builder whose setters write straight into one
 * GuideTarget and return the builder. GuideView reads these package-private fields directly when
 * it lays out its highlight and tip.
 */
package unnamed;

import android.view.View;

/**
 * What a GuideView points at: the anchor view, the padding of the highlight around it, its shape
 * and corners, and the tip layout shown below it.
 */
public class GuideTarget {

    View anchor;
    /**
     * A layout of 0 means no tip view is inflated.
     */
    int layout;
    GuideShape shape = GuideShape.Rounded.INSTANCE;
    /**
     * Pixels added on each side of the anchor; with 10 and 5 an 80x40 anchor gets a 100x50
     * highlight.
     */
    int horizontalPadding, verticalPadding;
    Margins tipMargins = new Margins(0, 0, 0, 0);
    /**
     * Zero radii by default, which gives the highlight square corners.
     */
    HighlightCorners corners = new HighlightCorners(0, 0, 0f);

    public static class Builder {
        private final GuideTarget target = new GuideTarget();

        public Builder setAnchor(View anchor) {
            target.anchor = anchor;
            return this;
        }

        public Builder setLayout(int layout) {
            target.layout = layout;
            return this;
        }

        public Builder setShape(GuideShape shape) {
            target.shape = shape;
            return this;
        }

        public Builder setHorizontalPadding(int padding) {
            target.horizontalPadding = padding;
            return this;
        }

        public Builder setVerticalPadding(int padding) {
            target.verticalPadding = padding;
            return this;
        }

        public Builder setTipMargins(Margins margins) {
            target.tipMargins = margins;
            return this;
        }

        public Builder setCorners(HighlightCorners corners) {
            target.corners = corners;
            return this;
        }

        /**
         * Returns the same instance the setters wrote to, so calling build twice gives one object
         * and later setter calls still change it.
         */
        public GuideTarget build() {
            return target;
        }
    }
}
