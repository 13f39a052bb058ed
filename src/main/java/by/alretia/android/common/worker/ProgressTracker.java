/*
 * Tracks a progress value within [progressMin, progressMax], and trackers form a tree. A child
 * created by newChildTracker maps each value it receives linearly onto a slice of its parent's
 * range and pushes it up, so setting progress on a leaf updates every ancestor. Each tracker
 * notifies its own listener only when its stored value changes by more than MIN_CHANGE_DELTA. The
 * task id is plain data that listeners read back.
 */
package by.alretia.android.common.worker;

import java.util.ArrayList;
import java.util.List;

/**
 * Chain-like class for tracking progress of several sub-tasks.
 * Parent trackers are notified about the progress changes in their child trackers.
 */
public class ProgressTracker {

    public static final float MIN_CHANGE_DELTA = 0.0001f;

    private final List<ProgressTracker> childTrackers = new ArrayList<ProgressTracker>();

    private ProgressTracker parent;
    /**
     * These two give the slice of the parent's range that this tracker maps onto. Both are 0 for a
     * root, where they are not used.
     */
    private final float parentMin;
    private final float parentMax;
    private float progressMin;
    private float progressMax;

    private float progress;

    private Object taskId;
    private OnProgressChangedListener listener;

    private ProgressTracker(ProgressTracker parent, float parentMin, float parentMax,
                            float progressMin, float progressMax) {
        this.parent = parent;
        this.parentMin = parentMin;
        this.parentMax = parentMax;
        this.progressMin = progressMin;
        this.progressMax = progressMax;
    }

    public ProgressTracker() {
        this(0, 1);
    }

    public ProgressTracker(float progressMin, float progressMax) {
        this(null, 0, 0, progressMin, progressMax);
    }

    public void setListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public void setProgress(float newProgressValue) {

        // A value outside the current bounds throws. DownloadManagerTask can widen progressMax
        // later, so the bounds checked are the ones in force at call time.
        if (newProgressValue < progressMin || newProgressValue > progressMax) {
            throw new IllegalArgumentException("Cannot assign value " + newProgressValue +
                    " as a progress. Progress value must be in bounds [" + progressMin + "," + progressMax + "].");
        }

        // We want to fire event for a listener only if progress has significantly changed
        boolean progressChanged = false;
        // Progress starts at 0, so a first value of 0, or one within 0.0001 of it, is neither
        // stored nor reported.
        if (Math.abs(newProgressValue - progress) > MIN_CHANGE_DELTA) {
            progressChanged = true;
        }

        if (progressChanged) {
            progress = newProgressValue;
        }

        if (listener != null && progressChanged) {
            listener.onProgressChanged(this);
        }

        // The mapped value goes to the parent even when this tracker ignored the change as too
        // small. Example: a range of [0,1] mapped onto a parent slice of [0.5,1] turns 0.4 into
        // 0.5*0.4+0.5 = 0.7.
        if (parent != null) {
            float parentValue = (parentMax - parentMin) * (newProgressValue - progressMin) / (progressMax - progressMin) + parentMin;
            parent.setProgress(parentValue);
        }

    }

    public float getProgress() {
        return progress;
    }

    public float getProgressMin() {
        return progressMin;
    }

    public float getProgressMax() {
        return progressMax;
    }

    public ProgressTracker newChildTracker(float parentProgressMin, float parentProgressMax,
                                           float progressMin, float progressMax) {
        ProgressTracker tracker = new ProgressTracker(this,
                parentProgressMin, parentProgressMax,
                progressMin, progressMax);
        childTrackers.add(tracker);
        return tracker;
    }

    public void setProgressMin(float progressMin) {
        this.progressMin = progressMin;
    }

    public void setProgressMax(float progressMax) {
        this.progressMax = progressMax;
    }

    /**
     * Children are kept in creation order. An out-of-range position returns null rather than
     * throwing.
     */
    public ProgressTracker getChildTracker(int position) {
        return position >= 0 && position < childTrackers.size() ? childTrackers.get(position) : null;
    }

    public Object getTaskId() {
        return taskId;
    }

    public void setTaskId(Object taskId) {
        this.taskId = taskId;
    }

    /**
     * Listener for value changes
     */
    public static interface OnProgressChangedListener {

        void onProgressChanged(ProgressTracker progressTracker);

    }

}
