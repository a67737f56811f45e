package unnamed;

/**
 * Shape of the hole a GuideView cuts around its target. Rounded, a rounded rectangle, is the only
 * one; Highlight.of marks a shape as the highlighted area.
 */
public abstract class GuideShape {

    public static final class Rounded extends GuideShape {
        public static final Rounded INSTANCE = new Rounded();
    }

    public static final class Highlight {
        public static final Companion Companion = new Companion();

        public static final class Companion {
            public GuideShape of(GuideShape shape) {
                return shape;
            }
        }
    }
}
