/*
 * Splash screen shown while content and database updates run. Once the worker service is available
 * and internet is reachable, the activity registers itself as a callback, records the expected
 * task ids in taskRegistry and enqueues the catalog and database update tasks. Each completed
 * result removes its id. When the main update task finishes, preference flags may queue the
 * geodaten and stores updates, each registered before it is queued. When the registry empties, or
 * when there is no internet, the activity unregisters itself and opens the main activity.
 */
package de.galvetix.hornbach;

import android.content.Intent;
import android.widget.ProgressBar;

import by.alretia.android.common.utils.LogUtils;
import by.alretia.android.common.worker.ProgressTracker;
import by.alretia.android.common.worker.TaskResult;
import by.alretia.android.common.worker.WorkerCallback;
import by.alretia.android.common.worker.WorkerService;

import de.galvetix.hornbach.utils.NetworkUtils;
import de.galvetix.okm.ui.OKMWorkerActivity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.screen_saver)
public class HornbachSplashActivity extends OKMWorkerActivity implements
		WorkerCallback {

	public final static String TAG = LogUtils
			.makeLogTag(HornbachSplashActivity.class);
	private final static String EMPTY_STRING = "";

	/**
	 * Static, so the pending ids outlive an activity instance. Only key presence matters; every
	 * value is the empty string.
	 */
	private static Map<String, Object> taskRegistry = new ConcurrentHashMap<String, Object>();

	@ViewById
	protected ProgressBar progressBar;

	@Bean
	protected HornbachConfiguration configuration;
	@Bean(HornbachTaskFactory.class)
	protected ExtendedTaskFactory taskFactory;

	@Pref
	protected HornbachPreferences_ prefs;

	@Override
	public void onWorkerAvailable(WorkerService service) {
		if (NetworkUtils.isInternetAvailable(this)) {
			getWorkerService().addWorkerCallback(this);
			// Ids are registered before the tasks are queued, so an early completion cannot find
			// the registry empty while a task is still pending. These keys must equal the ids that
			// the tasks report in their results, or the registry never empties.
			taskRegistry.put(HornbachTaskFactory.EXTERNAL_UPDATE_MAIN_TASK,
					EMPTY_STRING);
			taskRegistry.put(configuration.getUpdatesPlistUrl(), EMPTY_STRING);
			getWorkerService().addTask(taskFactory.createUpdateCatalogTask());
			getWorkerService().addTask(taskFactory.createUpdateDatabaseTask());
		} else {
			finishUpdate();
		}
	}

	@Override
	public void taskProgressUpdated(ProgressTracker progressTracker) {

	}

	@Override
	public void taskCompleted(TaskResult result) {
		taskRegistry.remove(result.getTaskId());
		if (result.getTaskId().equals(HornbachTaskFactory.EXTERNAL_UPDATE_MAIN_TASK)) {
			// Each flag is cleared right after its task is queued, so the next launch repeats that
			// update only if something sets the flag again.
			if (prefs.needUpdateGeodaten().getOr(false)) {
				taskRegistry.put(HornbachTaskFactory.EXTERNAL_UPDATE_GEODATEN_TASK,
						EMPTY_STRING);
				getWorkerService().addTask(
						taskFactory.updateGeodatenDB());
				prefs.edit().needUpdateGeodaten().put(false).apply();
			}
			if (prefs.needUpdateStores().getOr(false)) {
				taskRegistry.put(HornbachTaskFactory.EXTERNAL_UPDATE_STORES_TASK,
						EMPTY_STRING);
				getWorkerService().addTask(
						taskFactory.updateStoresDB());
				prefs.edit().needUpdateStores().put(false).apply();
			}
		}
		// This also covers the case where the main task completes and neither flag is set: nothing
		// is pending, so the splash ends.
		if (taskRegistry.isEmpty()) {
			finishUpdate();
		}
	}

	private void finishUpdate() {
		// Unregistering first stops later task results from reaching this finished activity.
		getWorkerService().removeWorkerCallback(this);
		finish();
		startActivity(new Intent(getApplicationContext(),
				HornbachActivity_.class));
	}
}
