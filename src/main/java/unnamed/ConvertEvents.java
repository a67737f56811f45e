package unnamed;

/**
 * Conversion events a screen can take; MediaFormatActivity declares the listener and takes none.
 */
public interface ConvertEvents {

    interface Listener {
    }
}
