package dd.watchmaster.common.util;

/**
 * What a SafeAsyncTask's work gave: its result, or the error it threw.
 */
public class AsyncTaskResult<T> {
    private T result;
    private Exception error;

    /**
     * Each constructor sets one field. A null result is still a success, with error null.
     */
    public AsyncTaskResult(T result) {
        this.result = result;
    }

    public AsyncTaskResult(Exception error) {
        this.error = error;
    }

    public T getResult() {
        return result;
    }

    public Exception getError() {
        return error;
    }
}
