/*
 * Unchecked exception carrying a message and its causing Throwable.
 */
package unnamed;

public class WrappedRuntimeException extends RuntimeException {
    public WrappedRuntimeException(String message, Throwable th) {
        super(message, th);
    }
}
