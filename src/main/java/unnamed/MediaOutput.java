package unnamed;

/**
 * A job bean whose output is described by its codec traits; the result page reads its bitrate.
 */
public interface MediaOutput {

    boolean isLossless();

    boolean isVariableBitrate();

    boolean isStreamable();

    /**
     * The output bitrate text, or null when the bean does not keep one.
     */
    default String getBitrate() {
        return null;
    }
}
