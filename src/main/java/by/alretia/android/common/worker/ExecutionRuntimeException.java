package by.alretia.android.common.worker;

/**
 * Thrown by a ProgressRunnable that failed; ComplexTask ends with status ERROR.
 */
public class ExecutionRuntimeException extends RuntimeException {

    public ExecutionRuntimeException() {
    }

    public ExecutionRuntimeException(Throwable cause) {
        super(cause);
    }

}
