/*
 * Bound Android service that runs ComplexTasks on a pool of two threads. It keeps each queued or
 * running task's Future in tasksMap under the task's id, so duplicates can be refused and tasks
 * can be cancelled. A dedicated thread takes finished Futures from the completion service, drops
 * them from the map and posts each TaskResult to the registered WorkerCallbacks through a Handler.
 * Progress from each task's root tracker is posted the same way. The service stops itself once no
 * task remains in the map and no client is bound.
 */
package by.alretia.android.common.worker;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import by.alretia.android.common.worker.events.TaskCanceledEvent;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Auxiliary service for executing long-running tasks in background thread.
 * 2 tasks can be executed simultaneously in parallel.
 * All listeners will be notified in main UI thread, therefore they can perform modifications of UI elements.
 *
 * @see by.alretia.android.common.worker.ProgressRunnable
 * @see by.alretia.android.common.worker.WorkerCallback
 */
@SuppressLint("Registered")
public class WorkerService extends Service implements ProgressTracker.OnProgressChangedListener {

    public static final String TAG = WorkerService.class.getSimpleName();

    /**
     * The map is shared by callers of addTask and cancelTask and by the result thread. Compound
     * steps lock on the map itself, as the synchronized wrapper requires for iteration.
     */
    private final Map<Object, Future<TaskResult>> tasksMap =
            Collections.synchronizedMap(new HashMap<Object, Future<TaskResult>>());

    private Thread resultListenerThread;
    private int bindCounter;
    private final IBinder mBinder = new WorkerBinder();
    private final LinkedBlockingQueue<Runnable> workingQueue = new LinkedBlockingQueue<>();
    /**
     * Two core threads and an unbounded queue, so at most two tasks run at once and the rest wait
     * in submission order.
     */
    private final ExecutorService executor = new ThreadPoolExecutor(2, 2, 0, TimeUnit.SECONDS, workingQueue);
    private final ExecutorCompletionService<TaskResult> executorCompletionService = new ExecutorCompletionService<>(executor);
    /**
     * Bound to the looper of the thread that constructs the service, so every posted callback runs
     * on that thread.
     */
    private final Handler handler = new Handler();

    public class WorkerBinder extends Binder {
        public WorkerService getService() {
            return WorkerService.this;
        }
    }

    /**
     * Keys are held weakly, so registering a callback does not keep it alive. The values are
     * unused.
     */
    private final WeakHashMap<WorkerCallback, Void> callbacks = new WeakHashMap<WorkerCallback, Void>();

    @Override
    public void onCreate() {
        super.onCreate();

        resultListenerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        // Blocks until any submitted task completes or is cancelled. The interrupt
                        // sent from onDestroy ends the loop.
                        Future<TaskResult> future = executorCompletionService.take();
                        synchronized (tasksMap) {
                            // The map is keyed by id, so the entry is found by scanning for the
                            // matching Future.
                            for (Map.Entry<Object, Future<TaskResult>> entry : tasksMap.entrySet()) {
                                if (entry.getValue().equals(future)) {
                                    tasksMap.remove(entry.getKey());
                                    break;
                                }
                            }
                        }
                        // For a task cancelled through cancelTask, get throws
                        // CancellationException; its entry was already removed there.
                        final TaskResult result = future.get();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                for (Map.Entry<WorkerCallback, Void> entry : callbacks.entrySet()) {
                                    WorkerCallback callback = entry.getKey();
                                    callback.taskCompleted(result);
                                }
                            }
                        });
                        checkAndStopIfNeeded();
                    } catch (InterruptedException e) {
                        break;
                    } catch (ExecutionException e) {
                        // This branch is reached when a task throws anything other than
                        // ExecutionRuntimeException or OutOfMemoryError, and no callback is told.
                        Log.e(TAG, e.getMessage(), e);
                        checkAndStopIfNeeded();
                    } catch (CancellationException e) {
                        Log.i(TAG, "Task was cancelled");
                    }
                }
            }
        });
        resultListenerThread.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        bindCounter++;
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        bindCounter++;
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        bindCounter--;
        checkAndStopIfNeeded();
        // Returning true makes the system call onRebind for later binds, which keeps bindCounter
        // balanced.
        return true;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "Destroying WorkerService");
        resultListenerThread.interrupt();
        workingQueue.clear();
        tasksMap.clear();
        executor.shutdownNow();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    void checkAndStopIfNeeded() {
        // The service stops only when no task is tracked and no client is bound. A completed task
        // or an unbind triggers this check.
        synchronized (tasksMap) {
            if (tasksMap.isEmpty()) {
                if (bindCounter == 0) {
                    stopSelf();
                }
            }
        }
    }

    public void setWorkerCallback(WorkerCallback workerCallback) {
        // Replaces every registered callback with this single one.
        callbacks.clear();
        addWorkerCallback(workerCallback);
    }

    public void addWorkerCallback(WorkerCallback workerCallback) {
        callbacks.put(workerCallback, null);
    }

    public void removeWorkerCallback(WorkerCallback workerCallback) {
        callbacks.remove(workerCallback);
    }

    /**
     * Add runnable with some identifier to the queue.
     * If the queue was empty, executing will start immediately.
     */
    public void addTask(ComplexTask task) {
        if (task.getId() == null) {
            throw new IllegalArgumentException("ComplexTask should have non null id");
        }

        // The check and the submit happen under one lock, so two concurrent adds with the same id
        // cannot both submit.
        synchronized (tasksMap) {
            if (tasksMap.containsKey(task.getId())) {
                Log.w(TAG, "Task with identifier: " + task.getId() +
                        " has been already added to the queue and may be executing. " +
                        "Skipping addition of new task.");
            } else {
                // Listens on the task's root tracker, which receives every step's progress through
                // the chain of child trackers.
                task.getProgressTracker().setListener(this);
                tasksMap.put(task.getId(), executorCompletionService.submit(task));
            }
        }
    }

    public void cancelTask(Object taskId) {
        Future<TaskResult> taskFuture = tasksMap.remove(taskId);
        if (taskFuture != null) {
            // Passing true interrupts a running task, which ComplexTask notices before its next
            // step. The event is posted whether or not the task had started.
            taskFuture.cancel(true);
            EventBus.getDefault().post(new TaskCanceledEvent(taskId));
        }
    }

    @Override
    public void onProgressChanged(final ProgressTracker progressTracker) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<WorkerCallback, Void> entry : callbacks.entrySet()) {
                    WorkerCallback callback = entry.getKey();
                    callback.taskProgressUpdated(progressTracker);
                }
            }
        });
    }
}
