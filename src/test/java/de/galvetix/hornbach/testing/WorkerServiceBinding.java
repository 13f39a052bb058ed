package de.galvetix.hornbach.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import by.alretia.android.common.worker.WorkerService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * The device's part for WorkerService: Robolectric hands a bound activity no binder by itself, so
 * create the real service and register its binder for bindService.
 */
public final class WorkerServiceBinding {

    private WorkerServiceBinding() {
    }

    /** Creates the service and registers its binder; destroy it through the controller when done. */
    public static ServiceController<WorkerService> register(Application application) {
        // create() must run before onBind, so the service is set up when it hands out its binder.
        ServiceController<WorkerService> controller = Robolectric.buildService(WorkerService.class).create();
        WorkerService service = controller.get();
        // The same binder goes to every bindService for this component, so all bindings share this
        // one service instance.
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, WorkerService.class), service.onBind(null));
        return controller;
    }
}
