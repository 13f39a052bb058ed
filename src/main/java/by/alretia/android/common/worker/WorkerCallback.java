package by.alretia.android.common.worker;

/**
 * Methods are called on the main thread of the service's Handler.
 */
public interface WorkerCallback {

    /**
     * Call when task completed
     */
    void taskCompleted(TaskResult result);

    /**
     * Task progress was updated
     */
    void taskProgressUpdated(ProgressTracker progressTracker);

}
