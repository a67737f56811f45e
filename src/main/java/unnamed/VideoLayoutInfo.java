package unnamed;

/**
 * Where one clip goes in the merged frame: its scaled size and its offset.
 */
public class VideoLayoutInfo {

    private final int width;
    private final int height;
    private final int x;
    private final int y;

    public VideoLayoutInfo(int width, int height, int x, int y) {
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
