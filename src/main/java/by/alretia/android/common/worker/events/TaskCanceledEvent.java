package by.alretia.android.common.worker.events;

public class TaskCanceledEvent {

    /**
     * Static, so every instance reports the id of the most recently created event.
     */
    public static Object taskId;

    public TaskCanceledEvent(Object id) {
        taskId = id;
    }

}
