/*
 * Runs a fixed sequence of ProgressRunnable steps on the calling thread and reports the outcome as
 * a TaskResult whose status goes from NOT_STARTED to RUNNING and then to FINISHED, CANCELLED or
 * ERROR. The constructor gives each step a child of one shared root ProgressTracker, and each
 * child covers its own slice of [0,1], so progress inside a step rolls up into overall task
 * progress. The Bundle each step returns from getOutputArgs becomes the next step's input, and the
 * first step receives null.
 */
package by.alretia.android.common.worker;

import android.os.Bundle;

import java.util.concurrent.Callable;

/**
 * Runs a chain of ProgressRunnables one after another, passing the output args of each to the next.
 */
public class ComplexTask implements Callable<TaskResult> {

    private final Object id;
    private final ProgressRunnable[] taskChain;
    private final TaskResult taskResult;
    private final ProgressTracker progressTracker = new ProgressTracker();

    public ComplexTask(Object id, ProgressRunnable... taskChain) {
        this.id = id;
        this.taskChain = taskChain;
        this.taskResult = new TaskResult();

        float[] progresses = new float[taskChain.length];
        // Equal slices: with three steps the boundaries come out near 0.333, 0.667 and 1. The last
        // is forced to exactly 1 so float rounding cannot leave the final step short of full
        // progress.
        float increment = 1.0f / taskChain.length;
        for (int i = 0; i < progresses.length; ++i) {
            progresses[i] = (i + 1) * increment;
            if (i == progresses.length - 1) {
                progresses[i] = 1;
            }
        }
        init(taskChain, progresses);
    }

    public ComplexTask(Object id, ProgressRunnable[] taskChain, float[] progresses) {
        this.id = id;
        this.taskChain = taskChain;
        this.taskResult = new TaskResult();
        init(taskChain, progresses);
    }

    private void init(ProgressRunnable[] taskChain, float[] progresses) {
        taskResult.setTaskId(id);
        progressTracker.setTaskId(id);

        // A mismatch is rejected only after the task id has been set, and before any tracker is
        // attached to a step.
        if (progresses.length != taskChain.length) {
            throw new IllegalArgumentException("'taskChain' size must be equal to 'progresses' size");
        }

        taskResult.setStatus(TaskResult.Status.NOT_STARTED);

        float progressOffset = 0;
        int i = 0;
        for (ProgressRunnable runnable : taskChain) {
            ProgressTracker tracker =
                    progressTracker.newChildTracker(progressOffset, progresses[i], 0, 1);
            runnable.setProgressTracker(tracker);
            progressOffset = progresses[i++];
        }
    }

    @Override
    public TaskResult call() throws Exception {
        taskResult.setStatus(TaskResult.Status.RUNNING);

        Bundle args = null;

        try {
            for (ProgressRunnable runnable : taskChain) {
                // Interruption, as caused by Future.cancel(true), is only checked between steps,
                // so a step that is already running finishes first.
                if (Thread.currentThread().isInterrupted()) {
                    taskResult.setStatus(TaskResult.Status.CANCELLED);
                    return taskResult;
                }
                runnable.setInputArgs(args);
                runnable.run();
                args = runnable.getOutputArgs();
            }
        } catch (ExecutionRuntimeException | OutOfMemoryError e) {
            // Only ExecutionRuntimeException and OutOfMemoryError become an ERROR result; any
            // other exception leaves call.
            taskResult.setStatus(TaskResult.Status.ERROR);
            return taskResult;
        }

        taskResult.setStatus(TaskResult.Status.FINISHED);

        return taskResult;
    }

    public ProgressTracker getProgressTracker() {
        return progressTracker;
    }

    public Object getId() {
        return id;
    }

}
