package by.alretia.android.common.worker;

/**
 * An activity bound to the WorkerService.
 */
public interface WorkerServiceAware {

    WorkerService getWorkerService();

}
