package de.galvetix.hornbach;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;

import by.alretia.android.common.worker.ProgressTracker;
import by.alretia.android.common.worker.TaskResult;
import by.alretia.android.common.worker.WorkerCallback;

import de.galvetix.hornbach.db.entities.HornbachIssueMeta;
import de.galvetix.hornbach.testing.AppTestBase;
import de.galvetix.hornbach.testing.SampleCatalog;
import de.galvetix.okm.db.masterdata.IssueState;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The app from its launcher: the startup updates against the content server stand-in, then the main
 * screen. The README's start runs {@link #startsOnline()}.
 */
public class AppStartTest extends AppTestBase {

    /**
     * The first sample catalog, used wherever a test marks or checks a single catalog.
     */
    private static final String ID = SampleCatalog.IDS[0];

    private ActivityController<HornbachActivity_> mainScreen;
    /** Ids of the tasks that reported back to the WorkerService's callbacks. */
    private final List<Object> reported = new ArrayList<Object>();
    /**
     * Keeps only completion ids; progress is ignored.
     */
    private final WorkerCallback recorder = new WorkerCallback() {
        @Override
        public void taskCompleted(TaskResult result) {
            reported.add(result.getTaskId());
        }

        @Override
        public void taskProgressUpdated(ProgressTracker tracker) {
        }
    };

    @Test
    public void startsOnline() throws Exception {
        serve(SampleCatalog.write(temp.newFolder()));
        HornbachActivity_ main = startApp();
        // Both updates, then the catalog list; the stored database versions equal the server's: no database task.
        assertEquals(asList("AppContentVersions.plist", "contents.plist", "updates.plist"), requested());
        RadioButton catalogTab = (RadioButton) main.findViewById(R.id.tab_pdf);
        assertTrue(catalogTab.isChecked());
        // One leading entry plus one per store: 8 stores give 9; in the database test 2 stores
        // give 3.
        assertEquals(1 + 8, spinner(main).getCount());
        assertTrue(main.findViewById(R.id.buttonDownloadCatalog).isEnabled());
        screenshot(main, "main");
    }

    @Test
    public void offlineOpensTheMainScreenAtOnce() throws Exception {
        // With no network the splash finishes at once and no download is ever requested.
        network(-1);
        HornbachSplashActivity_ splash = Robolectric.buildActivity(HornbachSplashActivity_.class).setup().get();
        assertTrue(splash.isFinishing());
        HornbachActivity_ main = Robolectric.buildActivity(HornbachActivity_.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Stores arrive asynchronously; waits up to 60 s for more than the leading entry.
        runUntil(() -> spinner(main).getCount() > 1, 60000);
        assertEquals(0, requested().size());
    }

    @Test
    public void newCatalogUpdateIdMarksTheDownloadedCatalog() throws Exception {
        File served = SampleCatalog.write(temp.newFolder());
        serve(served);
        // A new user: the update ids are only recorded; then the catalog is downloaded.
        startApp();
        downloaded();

        // The server now lists a different update id for the downloaded catalog.
        SampleCatalog.updates(served, ID, "2");
        HornbachActivity_ main = startApp();
        // A downloaded catalog with a new update id needs an update, and its button offers one.
        assertEquals(IssueState.NEED_UPDATE, meta(ID).getState());
        assertEquals(app.getString(R.string.btn_actualize_catalog),
                ((Button) main.findViewById(R.id.buttonOpenCatalog)).getText().toString());

        // Updated since; the same id again changes nothing.
        setState(ID, IssueState.FULL_VERSION);
        // The served id is unchanged, so the state set above stays.
        startApp();
        assertEquals(IssueState.FULL_VERSION, meta(ID).getState());
    }

    @Test
    public void newDatabaseVersionsReplaceTheDatabases() throws Exception {
        File served = SampleCatalog.write(temp.newFolder());
        // Versions that differ from the stored ones, so both database tasks run.
        SampleCatalog.versions(served, "2", "3");
        // Shapes the served databases so the checks below can only pass on downloaded data: 2
        // stores, 3 geodata rows, store 1 renamed.
        SampleCatalog.storesDb(served, "DELETE FROM store WHERE id > 2", "UPDATE store SET stadt = 'Neustadt' WHERE id = 1");
        SampleCatalog.geodatenDb(served, "DELETE FROM geodata WHERE id > 3");
        serve(served);
        HornbachActivity_ main = launch().get();
        // The launcher finished only after both database tasks reported back.
        assertEquals(2, rows("stores_db.sqlite3", "store"));
        assertEquals(3, rows("geodaten_db.sqlite3", "geodata"));
        HornbachPreferences_ prefs = app.getPreferences();
        // The preferences now hold the served versions, so the next start runs neither database
        // task.
        assertEquals(asList("2", "3"), asList(prefs.storesVersion().get(), prefs.geodatenVersion().get()));
        runUntil(() -> spinner(main).getCount() == 3, 60000);
        // The renamed store shows by its new name.
        assertEquals("Neustadt", spinner(main).getItemAtPosition(2));
    }

    @Test
    public void failedDownloadsStillEndOnTheMainScreen() throws Exception {
        // Stored and marked downloaded before any server contact.
        HornbachIssueMeta catalog = new HornbachIssueMeta();
        catalog.setExternalId(ID);
        catalog.setRegion(SampleCatalog.REGIONS[0]);
        metas().create(catalog);
        downloaded();
        // The server has none of the files (404).
        serve(temp.newFolder());
        HornbachActivity_ main = startApp();
        // The downloaded catalog is offered to open, with no download error.
        assertEquals(app.getString(R.string.btn_open_catalog),
                ((Button) main.findViewById(R.id.buttonOpenCatalog)).getText().toString());
        // The download progress layout stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.downloadingCatalogLayout).getVisibility());
        assertEquals(1 + 8, spinner(main).getCount());
    }

    /**
     * From the launcher to the main screen, playing the host until the main screen shows its stores
     * and its catalog list update has reported back.
     */
    private HornbachActivity_ startApp() throws Exception {
        if (mainScreen != null) {
            // The new launcher screen covers the main screen, as on a device.
            mainScreen.pause().stop();
        }
        // Each call starts a fresh launcher screen.
        mainScreen = launch();
        // Added only now: the splash removes itself while the service hands results to the callbacks.
        reported.clear();
        workerService.get().addWorkerCallback(recorder);
        String contents = app.getString(R.string.getContentsPlistUrl);
        // Waits up to 60 s for the stores and for the task whose id is the contents list URL.
        runUntil(() -> spinner(mainScreen.get()).getCount() > 1 && reported.contains(contents), 60000);
        // Removed again, so the next start does not register it twice.
        workerService.get().removeWorkerCallback(recorder);
        return mainScreen.get();
    }

    /** Marks the first sample catalog downloaded. */
    private void downloaded() throws Exception {
        setState(ID, IssueState.FULL_VERSION);
        // Both the state and the stored downloaded id mark the catalog as downloaded.
        app.getPreferences().edit().getDownloadedIssueExternalId().put(ID).apply();
    }

    private static Spinner spinner(HornbachActivity main) {
        return (Spinner) main.findViewById(R.id.listCities);
    }

    /** The files the app asked the DownloadManager for, sorted. */
    private List<String> requested() {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        List<String> names = new ArrayList<String>();
        // Takes request ids as numbered from 0 in the order the requests were made.
        for (long id = 0; id < downloads.getRequestCount(); id++) {
            names.add(shadowOf(downloads.getRequest(id)).getUri().getLastPathSegment());
        }
        // Sorted, so the checks do not depend on the order the app queued downloads.
        Collections.sort(names);
        return names;
    }

    private static long rows(String database, String table) {
        // Read-only, and closed in finally, so no handle stays open on the app's database.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DATABASES + "/" + database, null, SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.queryNumEntries(db, table);
        } finally {
            db.close();
        }
    }
}
