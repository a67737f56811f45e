/*
 * Holds a count, a scale and an offset, each set once in the constructor.
 */
package unnamed;

public class Measurement {

    public Measurement(int count, float scale, float offset) {
        this.count = count;
        this.scale = scale;
        this.offset = offset;
    }

    public final float offset;
    public final float scale;
    public final int count;
}
