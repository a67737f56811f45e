package unnamed;

/**
 * EventBus event carrying one int (the audio cutter's keep/cut mode).
 */
public class IntHolder {

    public final int value;

    public IntHolder(int value) {
        this.value = value;
    }
}
