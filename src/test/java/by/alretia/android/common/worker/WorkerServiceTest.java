/*
 * Drives a WorkerService built by Robolectric. Tasks are added, a blocking step holds a task
 * mid-run, and the test checks what reaches a registered WorkerCallback. Progress and completion
 * callbacks must arrive on the main looper, so the test repeatedly idles that looper while the
 * task runs on another thread. It also checks that a second task with a running task's id is
 * dropped, that a task which throws does not block later results, and that cancelling posts a
 * TaskCanceledEvent on the default EventBus.
 */
package by.alretia.android.common.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import by.alretia.android.common.worker.events.TaskCanceledEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class WorkerServiceTest {

    /** Reports half, waits to be released, then reports all. */
    static class BlockingStep extends BaseProgressRunnable {
        /**
         * The test thread counts this latch down. Until then the step stays on the worker thread
         * after reporting 0.5.
         */
        final CountDownLatch release = new CountDownLatch(1);
        /**
         * The counter is atomic because it is incremented on the worker thread and read on the
         * test thread.
         */
        final AtomicInteger runs = new AtomicInteger();

        @Override
        public void run() {
            runs.incrementAndGet();
            getProgressTracker().setProgress(0.5f);
            try {
                release.await();
            } catch (InterruptedException e) {
                // When interrupted, the step returns without ever reporting 1.
                return;
            }
            getProgressTracker().setProgress(1f);
        }
    }

    /**
     * EventBus finds the public onEvent method by reflection, which is why both the class and the
     * method are public.
     */
    public static class CancelSubscriber {
        final List<TaskCanceledEvent> events = new ArrayList<TaskCanceledEvent>();

        public void onEvent(TaskCanceledEvent event) {
            events.add(event);
        }
    }

    private ServiceController<WorkerService> controller;
    private WorkerService service;
    /**
     * These lists are filled by callbacks that the first test requires to run on the main thread,
     * and the test reads them only after idling that thread.
     */
    private final List<TaskResult> completed = new ArrayList<TaskResult>();
    private final List<Float> progress = new ArrayList<Float>();
    private final List<Thread> callbackThreads = new ArrayList<Thread>();
    private final WorkerCallback callback = new WorkerCallback() {
        @Override
        public void taskCompleted(TaskResult result) {
            completed.add(result);
            callbackThreads.add(Thread.currentThread());
        }

        @Override
        public void taskProgressUpdated(ProgressTracker progressTracker) {
            progress.add(progressTracker.getProgress());
            callbackThreads.add(Thread.currentThread());
        }
    };

    @Before
    public void setUp() {
        // create() runs the service's onCreate, so the callback below is registered on a live
        // service.
        controller = Robolectric.buildService(WorkerService.class).create();
        service = controller.get();
        service.addWorkerCallback(callback);
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void runsTaskReportsOnMainThreadAndDropsDuplicateId() throws InterruptedException {
        BlockingStep first = new BlockingStep();
        BlockingStep duplicate = new BlockingStep();
        service.addTask(new ComplexTask("task", first));
        // This task has the same id and is added while the first one is blocked at its latch. The
        // test expects it never to run.
        service.addTask(new ComplexTask("task", duplicate));
        // The step waits at its latch, so the first update still reads one half.
        idleMainLooperUntil(1, progress);
        assertEquals(Arrays.asList(0.5f), progress);
        first.release.countDown();
        // The duplicate is released as well, so that if it had run it would not hang the test.
        duplicate.release.countDown();
        idleMainLooperUntil(1, completed);

        assertEquals(1, completed.size());
        assertEquals("task", completed.get(0).getTaskId());
        assertEquals(TaskResult.Status.FINISHED, completed.get(0).getStatus());
        // Progress is expected exactly twice, as 0.5 and then 1, with no other values between
        // them.
        assertEquals(Arrays.asList(0.5f, 1f), progress);
        for (Thread thread : callbackThreads) {
            assertTrue(thread == Looper.getMainLooper().getThread());
        }
        assertEquals(1, first.runs.get());
        assertEquals(0, duplicate.runs.get());
    }

    @Test
    public void aTaskThatThrowsDoesNotStopLaterResults() throws InterruptedException {
        service.addTask(new ComplexTask("throws", new BaseProgressRunnable() {
            @Override
            public void run() {
                throw new IllegalStateException("broken step");
            }
        }));
        BlockingStep next = new BlockingStep();
        // The step is released before it is added, so it runs straight through.
        next.release.countDown();
        // The pause lets the throwing task fail on the worker before the next task arrives. Only
        // "next" is then expected to report.
        Thread.sleep(200);
        service.addTask(new ComplexTask("next", next));
        idleMainLooperUntil(1, completed);

        assertEquals(1, completed.size());
        assertEquals("next", completed.get(0).getTaskId());
    }

    /**
     * Each pass sleeps 10 ms and then runs everything queued on the main looper. It stops once the
     * list holds the given size or after 5 seconds. On timeout it returns silently and the
     * caller's assertions report the failure.
     */
    private static void idleMainLooperUntil(int size, List<?> list) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (list.size() < size && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void cancelTaskPostsTaskCanceledEvent() {
        CancelSubscriber subscriber = new CancelSubscriber();
        EventBus.getDefault().register(subscriber);
        try {
            service.addTask(new ComplexTask("cancel-me", new BlockingStep()));
            service.addTask(new ComplexTask("cancel-me-too", new BlockingStep()));
            // The events are counted right after cancelTask with no idling, so posting them must
            // happen during the call.
            service.cancelTask("cancel-me");
            service.cancelTask("cancel-me-too");
            // Each event keeps its own id after later ones are made.
            assertEquals(2, subscriber.events.size());
            assertEquals("cancel-me", subscriber.events.get(0).taskId);
            assertEquals("cancel-me-too", subscriber.events.get(1).taskId);
        } finally {
            // Unregistering in finally keeps the default bus from holding this subscriber after
            // the test.
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
