package unnamed;

/**
 * Callback invoked with the result of a successful operation.
 */
public interface SuccessCallback<TResult> {
    /**
     * Receives the result value of the operation that succeeded.
     */
    void onSuccess(TResult tresult);
}
