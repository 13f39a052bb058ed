/*
 * Base activity that holds the WorkerService for its lifetime: onCreate starts and binds it, the
 * connection stores the service from the binder and passes it to onWorkerAvailable, and onDestroy
 * unbinds. getWorkerService returns null until the bind completes and after the service dies, so
 * callers must check for null.
 */
package de.galvetix.okm.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import by.alretia.android.common.utils.LogUtils;
import by.alretia.android.common.worker.WorkerService;
import by.alretia.android.common.worker.WorkerServiceAware;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Starts and binds the WorkerService; started as well as bound, so queued tasks outlive the
 * activity. Subclasses get the service in onWorkerAvailable once it is bound.
 */
public abstract class OKMWorkerActivity extends SherlockFragmentActivity implements WorkerServiceAware {

    public static final String TAG = LogUtils.makeLogTag(OKMWorkerActivity.class);

    private WorkerService workerService;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            workerService = ((WorkerService.WorkerBinder) binder).getService();
            onWorkerAvailable(workerService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.LOGI(TAG, "WorkerService disconnected");
            // Android calls this only when the service's process dies, not on unbindService; with
            // BIND_AUTO_CREATE the service is recreated and onServiceConnected, and so
            // onWorkerAvailable, runs again.
            workerService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, WorkerService.class);
        startService(intent);
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Balances bindService in onCreate; Android reports a leaked ServiceConnection otherwise.
        unbindService(connection);
        super.onDestroy();
    }

    @Override
    public WorkerService getWorkerService() {
        return workerService;
    }

    /**
     * Called on the main thread once the WorkerService is bound.
     */
    public abstract void onWorkerAvailable(WorkerService service);
}
