package de.galvetix.hornbach.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import by.alretia.android.common.utils.FileUtils;
import by.alretia.android.common.worker.ComplexTask;
import by.alretia.android.common.worker.ProgressTracker;
import by.alretia.android.common.worker.TaskResult;
import by.alretia.android.common.worker.WorkerCallback;
import by.alretia.android.common.worker.WorkerService;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.galvetix.hornbach.HornbachActivity_;
import de.galvetix.hornbach.HornbachApplication;
import de.galvetix.hornbach.HornbachSplashActivity_;
import de.galvetix.hornbach.HornbachTaskFactory_;
import de.galvetix.hornbach.db.HornbachDatabaseHelper;
import de.galvetix.hornbach.db.dao.HornbachIssueMetaDao;
import de.galvetix.hornbach.db.entities.HornbachIssueMeta;
import de.galvetix.okm.db.masterdata.IssueState;
import de.galvetix.stubs.server.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Base of the app's tests: each test starts as a new install, with the device's database folder
 * empty and the app's process-wide singletons gone, as a fresh process would have them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

    /**
     * The app's database folder; it is emptied before the first test and after each one.
     */
    public static final String DATABASES = "/data/data/de.galvetix.hornbach/databases";

    /**
     * Each class keeps its instance in a static instance_ field, cleared after every test so the
     * next one builds its own.
     */
    private static final String[] SINGLETONS = {
            "de.galvetix.hornbach.HornbachConfiguration_", "de.galvetix.hornbach.HornbachTaskFactory_",
            "de.galvetix.hornbach.db.PersistenceFacade_"};

    protected final HornbachApplication app = (HornbachApplication) RuntimeEnvironment.getApplication();
    protected ServiceController<WorkerService> workerService;

    /** A fresh temp folder per test, e.g. for the files the content server serves. */
    @Rule
    public final TemporaryFolder temp = new TemporaryFolder();

    private ContentServer server;
    /**
     * Built from app, which Robolectric gives each test anew.
     */
    private final DownloadManagerPlayer player = new DownloadManagerPlayer(app);

    @Before
    public void bindWorkerService() {
        // Destroyed again in endProcess.
        workerService = WorkerServiceBinding.register(app);
        // The host has no way out: the store details' map image (an outside service) is not fetched.
        ImageLoader.getInstance().denyNetworkDownloads(true);
    }

    /**
     * getDeclaredField finds only fields declared on the runtime class itself, never inherited
     * ones.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @BeforeClass
    public static void emptyDatabases() {
        // Clears what earlier classes or runs left, before the first test of this class.
        FileUtils.deleteRecursively(DATABASES);
    }

    @After
    public void endProcess() throws Exception {
        // Null when the test never called serve.
        if (server != null) {
            server.stop();
        }
        // Destroyed first, so the service takes no new task while its threads wind down. Each wait
        // below is capped at 10 s.
        WorkerService service = workerService.destroy().get();
        // As a process ends: the service's threads stop before the database closes, and nothing they
        // posted reaches the next test.
        ((Thread) field(service, "resultListenerThread")).join(10000);
        ((ExecutorService) field(service, "executor")).awaitTermination(10, TimeUnit.SECONDS);
        ((Handler) field(service, "handler")).removeCallbacksAndMessages(null);
        // OpenHelperManager keeps one helper in a static field. Closing and clearing it makes the
        // next getHelper open a new one on the emptied folder.
        Field helper = OpenHelperManager.class.getDeclaredField("helper");
        helper.setAccessible(true);
        if (helper.get(null) != null) {
            ((OrmLiteSqliteOpenHelper) helper.get(null)).close();
        }
        OpenHelperManager.setHelper(null);
        for (String name : SINGLETONS) {
            Field field = Class.forName(name).getDeclaredField("instance_");
            field.setAccessible(true);
            field.set(null, null);
        }
        // Runs last, once nothing holds the database files open.
        emptyDatabases();
    }

    /** Starts the content server stand-in on folder (trusted, with the app's credentials); stopped after the test. */
    protected void serve(File folder) throws Exception {
        server = StandInServer.start(app, folder);
    }

    /** Runs the main looper 20 ms on and plays the DownloadManager, until done is true; fails after timeoutMs. */
    protected void runUntil(Callable<Boolean> done, long timeoutMs) throws Exception {
        until(done, timeoutMs, player);
    }

    /** As runUntil, leaving the downloads as they are; fails after 10 s. */
    protected static void idleUntil(Callable<Boolean> done) throws Exception {
        until(done, 10000, null);
    }

    private static void until(Callable<Boolean> done, long timeoutMs, DownloadManagerPlayer player) throws Exception {
        // The condition is checked before the deadline, so a condition met on the last pass still
        // passes.
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Advances the looper clock 20 ms and runs what fell due, delayed posts included.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("not done within " + timeoutMs + " ms");
            }
            if (player != null) {
                player.play();
            }
            // Real time for the worker threads, which the looper idling does not advance.
            Thread.sleep(20);
        }
    }

    /** Starts the launcher as the device does, plays the host until it finishes, and opens the main screen it starts. */
    protected ActivityController<HornbachActivity_> launch() throws Exception {
        HornbachSplashActivity_ splash = Robolectric.buildActivity(HornbachSplashActivity_.class).setup().get();
        // The launcher may download before finishing, hence 60 s.
        runUntil(splash::isFinishing, 60000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HornbachActivity_.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(HornbachActivity_.class, next).setup();
    }

    /** The device's network: ConnectivityManager.TYPE_WIFI, TYPE_MOBILE, or -1 for none. */
    protected void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With -1 there is no active network. WiFi info is always set but connected only for
        // TYPE_WIFI, so asking for WiFi under mobile gives a disconnected one.
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : network(type, true));
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                network(ConnectivityManager.TYPE_WIFI, type == ConnectivityManager.TYPE_WIFI));
    }

    private static NetworkInfo network(int type, boolean connected) {
        // Arguments are state, type, subtype 0, available, connected.
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
    }

    /** The device finds itself at lat, lon: as its last known fix, or handed to the waiting listeners. */
    protected void locate(double lat, double lon, boolean lastKnown) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Only enabled providers get the fix; with none enabled nothing is set.
        for (String provider : manager.getProviders(true)) {
            Location location = new Location(provider);
            location.setLatitude(lat);
            location.setLongitude(lon);
            // The current time makes the fix count as fresh.
            location.setTime(System.currentTimeMillis());
            if (lastKnown) {
                shadowOf(manager).setLastKnownLocation(provider, location);
            } else {
                shadowOf(manager).simulateLocation(location);
            }
        }
        // Lets listeners and posts triggered by the fix run.
        ShadowLooper.idleMainLooper();
    }

    protected HornbachIssueMetaDao metas() throws Exception {
        return OpenHelperManager.getHelper(app, HornbachDatabaseHelper.class).getHornbachIssueMetaDao();
    }

    protected HornbachIssueMeta meta(String id) throws Exception {
        return metas().findByExternalId(id);
    }

    protected void setState(String id, IssueState state) throws Exception {
        // The id must exist: meta returns what findByExternalId finds.
        HornbachIssueMeta meta = meta(id);
        meta.setState(state);
        metas().update(meta);
    }

    /** Runs the task on the WorkerService, playing the host until it reports back; returns its status. */
    protected TaskResult.Status run(ComplexTask task) throws Exception {
        // An array, so the anonymous callback can write the result.
        final TaskResult[] result = new TaskResult[1];
        WorkerCallback callback = new WorkerCallback() {
            @Override
            public void taskCompleted(TaskResult taskResult) {
                result[0] = taskResult;
            }

            @Override
            public void taskProgressUpdated(ProgressTracker progressTracker) {
            }
        };
        workerService.get().addWorkerCallback(callback);
        workerService.get().addTask(task);
        runUntil(() -> result[0] != null, 20000);
        // Removed so later tasks' results do not land in this array.
        workerService.get().removeWorkerCallback(callback);
        return result[0].getStatus();
    }

    /** Loads contents.plist and downloads catalog id from the content server, as the main screen does. */
    protected HornbachIssueMeta downloadCatalog(String id) throws Exception {
        HornbachTaskFactory_ factory = HornbachTaskFactory_.getInstance_(app);
        assertEquals(TaskResult.Status.FINISHED, run(factory.createUpdateContentsTask()));
        // State and downloaded id are set before the download task runs. apply() updates the
        // in-memory preferences at once.
        setState(id, IssueState.DOWNLOADING_FULL);
        app.getPreferences().edit().getDownloadedIssueExternalId().put(id).apply();
        assertEquals(TaskResult.Status.FINISHED, run(factory.createDownloadFullIssueTask(meta(id))));
        return meta(id);
    }

    /** Saves what the activity shows to target/screens/name.png. */
    public static void screenshot(Activity activity, String name) throws Exception {
        screenshot(activity.getWindow().getDecorView(), name);
    }

    /** Saves what the window's root view shows to target/screens/name.png. */
    public static void screenshot(View root, String name) throws Exception {
        // createBitmap throws on a width or height of 0, so a view not yet laid out gives a 1×1
        // image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless; the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }
}
