package unnamed;

/**
 * A video output that keeps the size of its source apart from its own.
 */
public interface Resizable extends MediaOutput {

    int getSourceWidth();

    int getSourceHeight();

    void setSourceWidth(int width);

    void setSourceHeight(int height);
}
