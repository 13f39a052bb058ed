package by.alretia.android.common.worker;

import android.os.Bundle;

/**
 * Implementations run in sequence inside a ComplexTask, which sets the tracker before any run.
 */
public interface ProgressRunnable extends Runnable {

    /**
     * Used for chaining several ProgressRunnables.
     * Bundle from the previous runnable is passed to the next one as input arguments.
     */
    void setInputArgs(Bundle bundle);

    /**
     * Output args to be passed to the next runnable in the chain
     */
    Bundle getOutputArgs();

    /**
     * Set the progress tracker to be notified about progress changes
     */
    void setProgressTracker(ProgressTracker progressTracker);

}
