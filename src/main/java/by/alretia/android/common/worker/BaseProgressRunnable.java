package by.alretia.android.common.worker;

import android.os.Bundle;

/**
 * Holds the chain arguments and the progress tracker of a ProgressRunnable; subclasses write run().
 */
public abstract class BaseProgressRunnable implements ProgressRunnable {

    protected Bundle inputArgs;
    protected Bundle outputArgs;
    private ProgressTracker progressTracker = new ProgressTracker();

    @Override
    public void setInputArgs(Bundle bundle) {
        inputArgs = bundle;
    }

    @Override
    public Bundle getOutputArgs() {
        return outputArgs;
    }

    @Override
    public void setProgressTracker(ProgressTracker progressTracker) {
        this.progressTracker = progressTracker;
    }

    public ProgressTracker getProgressTracker() {
        return progressTracker;
    }

}
