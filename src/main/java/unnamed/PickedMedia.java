package unnamed;

import java.util.Objects;

/**
 * One entry of the picker's ordered selection. The same path may be picked more than once; equals
 * compares the path only, so removing by a new PickedMedia(path) drops one copy of that file.
 */
public class PickedMedia {

    private final long id;
    private final String path;
    /** Position in the selected-items panel, set when the panel shows. */
    private int index;

    public PickedMedia(String path) {
        this(System.currentTimeMillis(), path);
    }

    public PickedMedia(long id, String path) {
        this.id = id;
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PickedMedia && Objects.equals(path, ((PickedMedia) o).path);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(path);
    }
}
