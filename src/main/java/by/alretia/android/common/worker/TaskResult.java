package by.alretia.android.common.worker;

/**
 * The id and the outcome of a ComplexTask.
 */
public class TaskResult {

    public enum Status {
        NOT_STARTED, RUNNING, CANCELLED, ERROR, FINISHED
    }

    private Object taskId;
    private Status status;

    public Object getTaskId() {
        return taskId;
    }

    public void setTaskId(Object taskId) {
        this.taskId = taskId;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

}
