package de.galvetix.hornbach.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import by.alretia.android.common.utils.FileUtils;
import by.alretia.android.common.worker.WorkerService;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.galvetix.stubs.server.ContentServer;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Base of the app's tests: each test starts as a new install, with the device's database folder
 * empty and the app's process-wide singletons gone, as a fresh process would have them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

    public static final String DATABASES = "/data/data/de.galvetix.hornbach/databases";

    private static final String[] SINGLETONS = {
            "de.galvetix.hornbach.HornbachConfiguration_", "de.galvetix.hornbach.HornbachTaskFactory_",
            "de.galvetix.hornbach.db.PersistenceFacade_"};

    protected ServiceController<WorkerService> workerService;

    /** A fresh temp folder per test, e.g. for the files the content server serves. */
    @Rule
    public final TemporaryFolder temp = new TemporaryFolder();

    private ContentServer server;
    private DownloadManagerPlayer player;

    @Before
    public void bindWorkerService() {
        workerService = WorkerServiceBinding.register(RuntimeEnvironment.getApplication());
    }

    @BeforeClass
    public static void emptyDatabases() {
        FileUtils.deleteRecursively(DATABASES);
    }

    @After
    public void endProcess() throws Exception {
        if (server != null) {
            server.stop();
        }
        workerService.destroy();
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
        emptyDatabases();
    }

    /** Starts the content server stand-in on folder (trusted, with the app's credentials); stopped after the test. */
    protected ContentServer serve(File folder) throws Exception {
        server = StandInServer.start(RuntimeEnvironment.getApplication(), folder);
        return server;
    }

    /** Idles the main looper and plays the DownloadManager every ~20 ms until done is true; fails after timeoutMs. */
    protected void runUntil(Callable<Boolean> done, long timeoutMs) throws Exception {
        if (player == null) {
            player = new DownloadManagerPlayer(RuntimeEnvironment.getApplication());
        }
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("not done within " + timeoutMs + " ms");
            }
            player.play();
            Thread.sleep(20);
        }
    }

    /** Saves what the activity shows to target/screens/name.png and returns the file. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
        return file;
    }
}
