/*
 * Runs the app's task chains against catalog files that SampleCatalog writes into a temp folder
 * and serve publishes, then checks what they leave in the ORMLite databases, shared preferences
 * and issue folders. Each test edits the served files, runs a factory task through run, and reads
 * the stored issue metadata back with meta or metas, or through the database helpers. Within a
 * test the order of steps matters, because each later task works on what the earlier one stored.
 * The only shared member is the factory taken from the app, and the tests do not depend on one
 * another.
 */
package de.galvetix.hornbach.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import by.alretia.android.common.worker.TaskResult;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.galvetix.hornbach.HornbachPreferences_;
import de.galvetix.hornbach.HornbachTaskFactory;
import de.galvetix.hornbach.db.dao.LocationDao;
import de.galvetix.hornbach.db.entities.HornbachIssueMeta;
import de.galvetix.hornbach.db.entities.StoreEntity;
import de.galvetix.hornbach.testing.AppTestBase;
import de.galvetix.hornbach.testing.SampleCatalog;
import de.galvetix.okm.db.entities.Issue;
import de.galvetix.okm.db.entities.Overlay;
import de.galvetix.okm.db.entities.Page;
import de.galvetix.okm.db.entities.TableOfContentsEntry;
import de.galvetix.okm.db.masterdata.IssueState;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The data layer as the app joins it: the factory's task chains against the content server stand-in. */
public class DataLayerTest extends AppTestBase {

    /**
     * The first sample id is the catalog every test follows.
     */
    private static final String N = SampleCatalog.IDS[0];
    /**
     * The cast requires the app's task factory to be a HornbachTaskFactory; otherwise construction
     * throws and every test fails.
     */
    private final HornbachTaskFactory factory = (HornbachTaskFactory) app.getTaskFactory();

    @Test
    public void contentsPlistAddsReplacesAndRemovesEntries() throws Exception {
        File served = SampleCatalog.write(temp.newFolder());
        serve(served);
        assertEquals(TaskResult.Status.FINISHED, run(factory.createUpdateContentsTask()));
        assertEquals("N", meta(N).getRegion());
        // Marking N as downloaded before the second contents run lets the check below prove that
        // rewriting the list keeps the user's state.
        setState(N, IssueState.FULL_VERSION);

        // The new list, version "2", keeps N and swaps IDS[1] for another id, so the run must
        // retitle N, drop IDS[1] and add the new entry.
        SampleCatalog.contents(served, "2", N, "de.galvetix.katalog2025s");
        assertEquals(TaskResult.Status.FINISHED, run(factory.createUpdateContentsTask()));
        // Two rows remain: N, updated in place, and the added catalog.
        assertEquals(2, metas().countOf());
        assertEquals("Katalog N 2", meta(N).getTitle());
        assertEquals(IssueState.FULL_VERSION, meta(N).getState());
        assertNull(meta(SampleCatalog.IDS[1]));
        assertEquals("S", meta("de.galvetix.katalog2025s").getRegion());
    }

    @Test
    public void fullIssueDownloadStoresTheIssueAndDeletingItCascades() throws Exception {
        serve(SampleCatalog.write(temp.newFolder()));
        assertEquals(IssueState.FULL_VERSION, downloadCatalog(N).getState());

        // getHelper hands out the app's shared helper, so these DAOs read the rows the download
        // task wrote.
        HornbachDatabaseHelper helper = OpenHelperManager.getHelper(app, HornbachDatabaseHelper.class);
        Issue issue = helper.getIssueDao().findByExtenalId(N);
        assertTrue(new File(app.getConfiguration().getIssuePdfPath(issue)).isFile());
        List<String> targets = new ArrayList<String>();
        // Pages are numbered from 0, but their text counts from 1: page 0 reads "Seite 1".
        for (int number = 0; number < SampleCatalog.PAGES; number++) {
            Page page = helper.getPageDao().findByNumber(issue, number);
            assertEquals("Seite " + (number + 1), page.getText());
            for (Overlay overlay : page.getOverlays()) {
                targets.add(overlay.getTarget());
            }
        }
        // The size and containsAll checks together show that no unexpected overlays exist and that
        // every sample target is present.
        assertEquals(SampleCatalog.TARGETS.length, targets.size());
        assertTrue(targets.containsAll(Arrays.asList(SampleCatalog.TARGETS)));

        // Entries are flattened as "title:page" and children get a leading space, so in toString a
        // child follows ", " plus that space, as in "Garten:0,  Pflanzen:0".
        List<String> toc = new ArrayList<String>();
        for (TableOfContentsEntry entry : issue.getTableOfContents()) {
            toc.add(entry.getTitle() + ":" + entry.getPageNumber());
            for (TableOfContentsEntry child : entry.getChildren()) {
                toc.add(" " + child.getTitle() + ":" + child.getPageNumber());
            }
        }
        assertEquals("[Garten:0,  Pflanzen:0,  Möbel:1, Werkzeug:2]", toc.toString());
        // ORMLite fills a foreign field with its id only unless it is refreshed, so the settings
        // row is loaded before its offset is read.
        helper.getIssueSettingsDao().refresh(issue.getIssueSettings());
        assertEquals(2, issue.getIssueSettings().getPageOffset());
        assertEquals(8, helper.getToolbarButtonDao().countOf());
        assertEquals(2, helper.getToolbarShareEntryDao().countOf());

        helper.getIssueDao().delete(issue);
        // The sum is zero only if deleting the issue emptied every child table.
        assertEquals(0, helper.getPageDao().countOf() + helper.getOverlayDao().countOf()
                + helper.getTableOfContentsEntryDao().countOf() + helper.getIssueSettingsDao().countOf()
                + helper.getToolbarButtonDao().countOf() + helper.getToolbarShareEntryDao().countOf());
    }

    @Test
    public void updatesPlistMarksTheDownloadedCatalogOnlyOnAChangedId() throws Exception {
        File served = SampleCatalog.write(temp.newFolder());
        serve(served);
        // Contents are loaded first so that the update task has catalogs whose ids it can record.
        run(factory.createUpdateContentsTask());
        // Nothing downloaded: the ids are only recorded.
        assertEquals(TaskResult.Status.FINISHED, run(factory.createUpdateCatalogTask()));
        // Ids are kept per external id in the "updateRegion" preferences; "1" is N's id in the
        // served updates.
        assertEquals("1", app.getSharedPreferences("updateRegion", Context.MODE_PRIVATE).getString(N, null));

        setState(N, IssueState.FULL_VERSION);
        app.getPreferences().edit().getDownloadedIssueExternalId().put(N).apply();
        // With N downloaded and its id still "1", the run must leave the state alone.
        run(factory.createUpdateCatalogTask());
        assertEquals(IssueState.FULL_VERSION, meta(N).getState());

        // Only N's id changes, so only N, the downloaded catalog, becomes NEED_UPDATE.
        SampleCatalog.updates(served, N, "2", SampleCatalog.IDS[1], "1");
        run(factory.createUpdateCatalogTask());
        assertEquals(IssueState.NEED_UPDATE, meta(N).getState());
        assertEquals(IssueState.NONE, meta(SampleCatalog.IDS[1]).getState());
    }

    @Test
    public void databaseVersionCheckSetsAndClearsTheNeedFlags() throws Exception {
        File served = temp.newFolder();
        SampleCatalog.versions(served, "2", "1");
        serve(served);
        HornbachPreferences_ preferences = app.getPreferences();
        // With these served versions, the first run raises only the stores flag and records "2" as
        // the stores version.
        assertEquals(TaskResult.Status.FINISHED, run(factory.createUpdateDatabaseTask()));
        assertTrue(preferences.needUpdateStores().get());
        assertFalse(preferences.needUpdateGeodaten().get());
        assertEquals("2", preferences.storesVersion().get());

        // A second check, with the version already recorded, must not clear the flag while the new
        // data has not been applied.
        run(factory.createUpdateDatabaseTask()); // before the update was applied
        assertTrue(preferences.needUpdateStores().get());
    }

    @Test
    public void bundledDatabasesAreCopiedAndAnswerTheStoreAndPlaceSearches() throws Exception {
        // The bundled databases are already in place before either helper below opens them.
        assertTrue(new File(DATABASES, "stores_db.sqlite3").isFile());
        assertTrue(new File(DATABASES, "geodaten_db.sqlite3").isFile());

        StoresDatabaseHelper stores = new StoresDatabaseHelper(app);
        List<StoreEntity> near = stores.getStoresDao().findNearestStores(53.5507, 10.001, 50);
        assertEquals(1, near.size());
        StoreEntity store = near.get(0);
        assertEquals("Hamburg", store.getCity());
        assertTrue(store.getDistance() > 1 && store.getDistance() < 3);
        assertEquals("07:00-20:00", store.getTimeMondayFriday());
        assertEquals("07:00-21:00", store.getTimeFriday());
        assertEquals("08:00-20:00", store.getTimeSaturday());
        // At the same point, a bound of 70 finds one store and 100 finds two, so the third
        // argument limits the distance searched.
        assertEquals(1, stores.getStoresDao().findNearestStores(48.9, 11.3, 70).size());
        assertEquals(2, stores.getStoresDao().findNearestStores(48.9, 11.3, 100).size());
        stores.close();

        LocationDatabaseHelper locations = new LocationDatabaseHelper(app);
        LocationDao dao = locations.getLocationDao();
        assertEquals("München", dao.findLocationsByZip("80333").get(0).getCity());
        assertEquals(2, dao.findLocationsByCity("Berlin").size());
        // A location's toString joins its zip code and its city.
        assertEquals("20097 Hamburg", dao.findLocationEntityByCoordinates(53.542, 10.03).toString());
        locations.close();
    }

    @Test
    public void upgradeFromVersionOneRewritesTheExternalIds() throws Exception {
        // A helper built at schema version 1 writes an old-style database, so the next open must
        // run the upgrade.
        HornbachDatabaseHelper old = new HornbachDatabaseHelper(app, (short) 1);
        HornbachIssueMeta meta = new HornbachIssueMeta();
        meta.setExternalId("com.hornbach.profibuch2014de");
        old.getHornbachIssueMetaDao().create(meta);
        Issue issue = new Issue();
        issue.setExternalId("com.hornbach.profibuch2014de");
        old.getIssueDao().create(issue);
        // Closing releases the file so the shared helper opens it anew at the current version.
        old.close();
        File folder = new File(app.getConfiguration().getIssuePdfFolder("com.hornbach.profibuch2014de"));
        // mkdirs returns true only if it created the folder, so the later exists check proves that
        // the upgrade removed it.
        assertTrue(folder.mkdirs());

        HornbachDatabaseHelper helper = OpenHelperManager.getHelper(app, HornbachDatabaseHelper.class);
        String id = "com.hornbach.profibuch2013de";
        assertEquals(id, helper.getHornbachIssueMetaDao().queryForAll().get(0).getExternalId());
        assertEquals(id, helper.getIssueDao().queryForAll().get(0).getExternalId());
        // The upgrade also stores the rewritten id as the downloaded issue, though the test never
        // set that preference.
        assertEquals(id, app.getPreferences().getDownloadedIssueExternalId().get());
        assertFalse(folder.exists());
        assertTrue(new File(app.getConfiguration().getIssuePdfFolder(id)).isDirectory());
    }
}
