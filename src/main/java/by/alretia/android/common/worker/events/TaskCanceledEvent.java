/*
 * Event that WorkerService.cancelTask posts on the default EventBus; it carries the id of the
 * cancelled task.
 */
package by.alretia.android.common.worker.events;

public class TaskCanceledEvent {

    public final Object taskId;

    public TaskCanceledEvent(Object id) {
        taskId = id;
    }

}
