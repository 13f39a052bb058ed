/*
 * Drives HornbachActivity_ under Robolectric the way a user would: choosing a store, answering the
 * location question, downloading, cancelling, updating and opening catalogs, and opening the
 * online catalog. Before each test the sample catalogs are served, with their zips enlarged by
 * bigZip so that their sizes show in megabytes. start, ready and fromLauncher build the screen on
 * a chosen network type and wait for stores and catalog metadata. The fields shown and activity
 * always hold the latest screen, and leave ends the previous one first, so view, click and text
 * act on what the user sees. Downloads are watched through DownloadManagerPlayer, and the
 * SizedDownloads shadow makes the size columns readable with getInt.
 */
package de.galvetix.hornbach.mainscreen;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import de.galvetix.hornbach.HornbachActivity_;
import de.galvetix.hornbach.HornbachConfiguration_;
import de.galvetix.hornbach.R;
import de.galvetix.hornbach.info.WebViewActionBarActivity_;
import de.galvetix.hornbach.pdf.HornbachBrowseIssueActivity_;
import de.galvetix.hornbach.testing.AppTestBase;
import de.galvetix.hornbach.testing.DownloadManagerPlayer;
import de.galvetix.hornbach.testing.SampleCatalog;
import de.galvetix.hornbach.utils.AlertDialogResultFragment;
import de.galvetix.hornbach.website.WebViewFragment;
import de.galvetix.okm.db.masterdata.IssueState;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

/** The catalog tab of the main screen, each job as a user reaches it. */
@Config(shadows = MainHornbachFragmentTest.SizedDownloads.class)
public class MainHornbachFragmentTest extends AppTestBase {

    /** A device's download cursor answers getInt for the size columns too; Robolectric's only for the status. */
    @Implements(DownloadManager.class)
    public static class SizedDownloads extends ShadowDownloadManager {
        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            return new CursorWrapper(super.query(query)) {
                @Override
                public int getInt(int column) {
                    // The status column keeps its own getInt, while any other column goes through
                    // getLong narrowed to int, so a size near 2,700,000 bytes reads as itself.
                    return column == getColumnIndex(DownloadManager.COLUMN_STATUS) ? super.getInt(column)
                            : (int) getLong(column);
                }
            };
        }
    }

    private static final String N = SampleCatalog.IDS[0];
    private static final String S = SampleCatalog.IDS[1];
    /**
     * The folder bigZip writes into and serve publishes; tests delete or rewrite files in it to
     * change what the app downloads.
     */
    private File server;
    /**
     * Replaced together with activity by start and fromLauncher; leave uses it to end the screen
     * shown before.
     */
    private ActivityController<HornbachActivity_> shown;
    private HornbachActivity_ activity;

    @Before
    public void serveCatalogs() throws Exception {
        server = SampleCatalog.write(temp.newFolder("server"));
        // Both zips are enlarged before serve, so the app sizes the enlarged files from its very
        // first request.
        bigZip(N);
        bigZip(S);
        serve(server);
    }

    @Test
    public void spinnerListsStoresAndChosenStorePicksCatalog() throws Exception {
        ready(TYPE_WIFI);
        Spinner spinner = view(R.id.listCities);
        // The prompt "Markt wählen" stays selected until a store is chosen.
        assertEquals(9, spinner.getCount());
        assertEquals("Markt wählen", spinner.getSelectedItem());
        screenshot(activity, "main_stores");
        spinner.setSelection(6); // München, region S (the first store, Berlin, is in N)
        assertEquals("München", spinner.getSelectedItem());
        // Idling runs the selection listener, which picks the region's catalog, before the
        // download button is pressed.
        ShadowLooper.idleMainLooper();
        click(R.id.buttonDownloadCatalog);
        // Only S, the catalog of the chosen store's region, starts downloading.
        assertEquals(IssueState.DOWNLOADING_FULL, meta(S).getState());
        assertEquals(IssueState.NONE, meta(N).getState());
    }

    @Test
    public void locationYesShowsNearestStoreAndButtonLocatesAgain() throws Exception {
        start(TYPE_WIFI);
        screenshotDialog("main_location_dialog");
        answerLocation(true); // no fix yet: the app asks for one
        // A fix near Stuttgart makes the nearest-store logic select Stuttgart in the spinner.
        locate(48.78, 9.18, false);
        Spinner spinner = view(R.id.listCities);
        assertEquals("Stuttgart", spinner.getSelectedItem());
        screenshot(activity, "main_location_nearest");
        locate(53.55, 10.0, true); // later near Hamburg
        click(R.id.locationUpdate);
        assertEquals("Hamburg", spinner.getSelectedItem());
        click(R.id.buttonDownloadCatalog);
        assertEquals(IssueState.DOWNLOADING_FULL, meta(N).getState());
        shown.pause().stop().start().resume(); // away from the app and back
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getProviders(true)) {
            Location old = new Location(provider);
            old.setTime(System.currentTimeMillis() - 60000); // too old to use: the button asks for a fix
            shadowOf(manager).setLastKnownLocation(provider, old);
        }
        // With only stale fixes available, the button must request a fresh one, which the next
        // locate supplies.
        click(R.id.locationUpdate);
        locate(48.78, 9.18, false);
        assertEquals("Stuttgart", spinner.getSelectedItem());
    }

    @Test
    public void locationNoIsNotAskedAgain() throws Exception {
        ready(TYPE_WIFI);
        assertEquals("Markt wählen", ((Spinner) view(R.id.listCities)).getSelectedItem());
        start(TYPE_WIFI);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(AlertDialogResultFragment.TAG));
    }

    @Test
    public void catalogListLoadsOnlyWhenOnline() throws Exception {
        // With no network, start does not wait for metadata, so the checks below see what an
        // offline start did.
        start(-1);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(downloads).getRequestCount()); // contents.plist is not asked for
        assertEquals(0, metas().countOf());
        // Once online, the contents are fetched and every region of the bundled stores has a
        // catalog.
        start(TYPE_MOBILE);
        for (String region : SampleCatalog.REGIONS) { // the regions of the bundled stores
            assertNotNull(region, metas().findByRegion(region));
        }
    }

    @Test
    public void downloadOnWifiShowsProgressAndOpens() throws Exception {
        ready(TYPE_WIFI);
        click(R.id.buttonDownloadCatalog);
        // The request is left pending so that the test can set its progress by hand.
        ShadowDownloadManager.ShadowRequest request = shadowOf(pendingRequest());
        // The zip is the sample plus 2,621,440 random filler bytes that barely compress, so it is
        // a little over 2.5 MB and half of it is a little over 1.25 MB, which gives "1.2x MB von
        // 2.5x MB".
        long size = new File(server, N + ".zip").length();
        request.setBytesSoFar(size / 2); // the host is half way
        request.setTotalSize(size);
        request.setStatus(DownloadManager.STATUS_RUNNING);
        idleUntil(() -> text(R.id.downloadedText).contains(" von "));
        assertTrue(text(R.id.downloadedText), text(R.id.downloadedText).matches("1\\.2\\d MB von 2\\.5\\d MB geladen"));
        assertEquals(49, ((ProgressBar) view(R.id.progressBar)).getProgress());
        screenshot(activity, "main_downloading");
        // The open button shows only once the download and the unzip have finished.
        runUntil(() -> view(R.id.buttonOpenCatalog).getVisibility() == View.VISIBLE, 20000);
        assertEquals("Katalog öffnen", text(R.id.buttonOpenCatalog));
        assertEquals(IssueState.FULL_VERSION, meta(N).getState());
        // After unzipping, the plist is in place and the downloaded zip has been removed.
        assertTrue(new File(config().getIssuePlistPath(meta(N))).exists());
        assertFalse(new File(config().getIssueDownloadPath(meta(N).getFullZipUrl())).exists());
        screenshot(activity, "main_downloaded");
        open(N);
    }

    @Test
    public void mobileDataNamesSizeAndNoNetworkSaysSo() throws Exception {
        ready(TYPE_MOBILE);
        click(R.id.buttonDownloadCatalog);
        idleUntil(() -> message().contains(" MB "));
        // On mobile data the app asks first and names the zip's size.
        assertTrue(message(), message().contains(" 2.5 MB "));
        screenshotDialog("main_mobile_dialog");
        // The positive button leads to the system settings without starting the download, so the
        // state stays NONE.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(IssueState.NONE, meta(N).getState());
        // Without a network, the same button shows the no-connection message instead.
        network(-1);
        click(R.id.buttonDownloadCatalog);
        assertEquals(activity.getString(R.string.dialog_message_no_internet_connection), message());
        screenshotDialog("main_no_network_dialog");
    }

    @Test
    public void cancelWhileDownloadingDeletesAndOffersDownload() throws Exception {
        ready(TYPE_WIFI);
        click(R.id.buttonDownloadCatalog);
        // The zip is written where the request points, standing for a partial download that cancel
        // must remove.
        File zip = new File(shadowOf(pendingRequest()).getDestination().getPath());
        try (OutputStream out = new FileOutputStream(zip)) {
            out.write(new byte[1000]); // what the host has written so far
        }
        click(R.id.cancelButton);
        assertEquals(IssueState.NONE, meta(N).getState());
        assertEquals(View.VISIBLE, view(R.id.downloadCatalogLayout).getVisibility());
        assertEquals(View.GONE, view(R.id.downloadingCatalogLayout).getVisibility());
        // The file is removed asynchronously, so the test idles until it is gone.
        idleUntil(() -> !zip.exists());
        assertFalse(new File(config().getIssueUnzipPath(meta(N))).exists());
        screenshot(activity, "main_cancelled");
    }

    @Test
    public void failedDownloadShowsError() throws Exception {
        // With the zip gone from the server the download fails, and the state goes back to NONE.
        new File(server, N + ".zip").delete();
        ready(TYPE_WIFI);
        click(R.id.buttonDownloadCatalog);
        runUntil(() -> text(R.id.downloadedText).equals(activity.getString(R.string.downloaded_error)), 20000);
        assertEquals(View.VISIBLE, view(R.id.downloadingCatalogLayout).getVisibility());
        assertEquals(IssueState.NONE, meta(N).getState()); // a later start offers the download again
        screenshot(activity, "main_failed");
    }

    @Test
    public void catalogNeedingUpdateDownloadsAgainThenOpens() throws Exception {
        network(TYPE_WIFI);
        fromLauncher("1"); // the first start records the catalogs' update ids
        answerLocation(false);
        click(R.id.buttonDownloadCatalog);
        runUntil(() -> view(R.id.buttonOpenCatalog).getVisibility() == View.VISIBLE, 20000);
        // Version "2" of the contents retitles the catalogs, which is what fromLauncher("2") waits
        // for; the new updates change only N's id.
        SampleCatalog.contents(server, "2", N, S);
        SampleCatalog.updates(server, N, "2", S, "1");
        fromLauncher("2"); // a later start finds a new version of the downloaded catalog
        assertEquals(IssueState.NEED_UPDATE, meta(N).getState());
        assertEquals("Katalog aktualisieren", text(R.id.buttonOpenCatalog));
        screenshot(activity, "main_need_update");
        // While an update is due, the button downloads again instead of opening the catalog.
        click(R.id.buttonOpenCatalog);
        assertEquals(IssueState.DOWNLOADING_FULL, meta(N).getState());
        runUntil(() -> view(R.id.buttonOpenCatalog).getVisibility() == View.VISIBLE, 20000);
        assertEquals("Katalog öffnen", text(R.id.buttonOpenCatalog));
        assertEquals(IssueState.FULL_VERSION, meta(N).getState());
        open(N);
    }

    @Test
    public void onlineCatalogOnPhoneReplacesTabAndBackReturns() throws Exception {
        ready(TYPE_WIFI);
        click(R.id.buttonOpenOnlineCatalog);
        // On a phone the online catalog replaces the tab's fragment in the same container, and
        // Back pops it again.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof WebViewFragment);
        screenshot(activity, "main_online_catalog_phone");
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof MainHornbachFragment);
    }

    @Test
    @Config(qualifiers = "sw600dp-large")
    public void onlineCatalogOnTabletOpensItsScreen() throws Exception {
        ready(TYPE_WIFI);
        click(R.id.buttonOpenOnlineCatalog);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WebViewActionBarActivity_.class.getName(), intent.getComponent().getClassName());
        assertEquals(activity.getString(R.string.getUrlOnlineCatalog), intent.getStringExtra("de.galvetix.okm.URL"));
        screenshot(Robolectric.buildActivity(WebViewActionBarActivity_.class, intent).setup().get(),
                "main_online_catalog_tablet");
    }

    // ---- the user's and the host's part

    /** The main screen on that network (-1: none) with its stores, and its catalogs when online. */
    private void start(int networkType) throws Exception {
        // The network is set before the screen is built, so its first connectivity check already
        // sees this type.
        network(networkType);
        leave();
        shown = Robolectric.buildActivity(HornbachActivity_.class).setup();
        activity = shown.get();
        // The spinner's adapter is set only once the stores have loaded.
        idleUntil(() -> ((Spinner) view(R.id.listCities)).getAdapter() != null);
        if (networkType >= 0) {
            // Online, the screen waits for both sample catalogs' metadata rows.
            runUntil(() -> metas().countOf() == 2, 20000);
        }
    }

    /** As start, with the location question answered No. */
    private void ready(int networkType) throws Exception {
        // A fresh start asks the location question; ready answers it, and answerLocation fails if
        // some other dialog is showing.
        start(networkType);
        answerLocation(false);
    }

    /** From the launcher to the main screen, until it has the catalogs of that version. */
    private void fromLauncher(String version) throws Exception {
        leave();
        shown = launch();
        activity = shown.get();
        // Titles carry the contents version, such as "Katalog N 2", so the wait ends once the
        // catalogs of this version are stored.
        runUntil(() -> ((Spinner) view(R.id.listCities)).getAdapter() != null && meta(N) != null
                && meta(N).getTitle().endsWith(version), 20000);
    }

    /** The user leaves the main screen shown before, if any. */
    private void leave() {
        if (shown != null) {
            // The earlier screen goes through its whole shutdown before the next one is built.
            shown.pause().stop().destroy();
        }
    }

    private void answerLocation(boolean yes) {
        // A precondition: the latest dialog must be the location question, or the test fails here.
        assertEquals(activity.getString(R.string.dialog_message_no_gps), message());
        dialog().getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void open(String id) {
        click(R.id.buttonOpenCatalog);
        // Takes the started intent from the shadow's queue, so each started activity can be
        // checked only once.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(HornbachBrowseIssueActivity_.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getStringExtra("de.galvetix.okm.EXTERNAL_ID"));
    }

    /** Waits for a download that has not ended, without playing it. */
    private DownloadManager.Request pendingRequest() throws Exception {
        DownloadManagerPlayer player = new DownloadManagerPlayer(app);
        // A new player sees the download manager's requests; the wait ends as soon as one is still
        // pending.
        idleUntil(() -> !player.pending().isEmpty());
        return player.pending().get(0);
    }

    private void click(int id) {
        view(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @SuppressWarnings("unchecked")
    private <V extends View> V view(int id) {
        // The cast is unchecked: a wrong view type only fails where the caller uses the result.
        return (V) activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private HornbachConfiguration_ config() {
        return HornbachConfiguration_.getInstance_(app);
    }

    private static AlertDialog dialog() {
        // The most recent dialog shown; message fails if no dialog was shown.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    /** The sample catalog's zip with 2.5 MB more, so that its size shows in MB. */
    private void bigZip(String id) throws Exception {
        // 5 << 19 is 2,621,440 bytes, 2.5 MB; the fixed seed makes the filler the same on every
        // run, and random bytes keep the zip from shrinking it.
        byte[] filler = new byte[5 << 19];
        new Random(1).nextBytes(filler);
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(SampleCatalog.catalogZip(id)));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(server, id + ".zip")))) {
            byte[] buffer = new byte[8192];
            // Each copy is a new entry made from the name alone, so ZipOutputStream works out the
            // size and CRC of the data written again.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                out.putNextEntry(new ZipEntry(entry.getName()));
                // read returns -1 at the end of each entry, which ends the copy of that entry.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            // The filler is added as a last, separate entry after the catalog's own files.
            out.putNextEntry(new ZipEntry("filler.bin"));
            out.write(filler);
        }
    }

    private static void screenshotDialog(String name) throws Exception {
        // A dialog draws in its own window, so its decor view is captured instead of the
        // activity's.
        screenshot(dialog().getWindow().getDecorView(), name);
    }
}
