package unnamed;

/**
 * Where one clip lies on the merged timeline, in ms; id is the clip's identity key.
 */
public class TimeSegment {

    private final long id;
    private final int start;
    private final int end;

    public TimeSegment(long id, int start, int end) {
        this.id = id;
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
