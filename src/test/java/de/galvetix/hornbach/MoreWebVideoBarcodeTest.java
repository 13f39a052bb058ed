/*
 * Exercises screens of the app under Robolectric. It covers the info list reached from the more
 * tab on phone and tablet layouts, the web page screens and how they return to the main screen,
 * the back and forward buttons of the web view screen, and the popup opened from the online
 * catalog. It also covers the video screen with its wait dialog, the barcode tab handing off to an
 * external scanner, and the log lines written for tracked events. Most steps click views directly
 * and then idle the main looper so that posted work and fragment changes take effect before the
 * assertions.
 */
package de.galvetix.hornbach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.VideoView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.galvetix.hornbach.db.HornbachDatabaseHelper;
import de.galvetix.hornbach.db.entities.HornbachIssueMeta;
import de.galvetix.hornbach.info.InfoFragment;
import de.galvetix.hornbach.info.WebViewActionBarActivity_;
import de.galvetix.hornbach.info.WebViewActivity_;
import de.galvetix.hornbach.pdf.bookmarks.HornbachBookmarksActivity_;
import de.galvetix.hornbach.pdf.search.HornbachSearchActivity_;
import de.galvetix.hornbach.pdf.toc.HornbachTOCActivity_;
import de.galvetix.hornbach.pdf.video.VideoActivity_;
import de.galvetix.hornbach.testing.AppTestBase;
import de.galvetix.okm.db.entities.Issue;
import de.galvetix.okm.db.entities.Page;
import de.galvetix.okm.db.entities.TableOfContentsEntry;
import de.galvetix.okm.util.ActivityStarter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The more tab, the web page screens, the video screen, the barcode tab and the analytics events. */
public class MoreWebVideoBarcodeTest extends AppTestBase {

    /**
     * This URL serves as the tapped link in the web view test and as the page the popup must load.
     */
    private static final String LINK = "https://localhost:18080/info/seite2.html";

    @Test
    public void moreTabOnPhoneListsFeedbackAndShowsPagesInPlace() throws Exception {
        HornbachActivity_ main = startMain();
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_more));
        ExpandableListView list = infoList(main);
        screenshot(main, "more_phone");

        // Position 1 is the row that must start a send intent carrying the recommendation subject
        // and body.
        click(list, 1);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(main.getString(R.string.empfehlen_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(main.getString(R.string.empfehlen_body), mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
        click(list, 2);
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(main.getString(R.string.rate_app), rate.getDataString());

        click(list, 4);
        // Position 4 opens its page in place inside container_mehr rather than starting a new
        // screen.
        assertEquals(main.getString(R.string.url_impressum), loadedUrl(main.findViewById(R.id.container_mehr)));
        main.onBackPressed();
        // Back pops the page, and idling lets the fragment change finish before InfoFragment is
        // checked.
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(InfoFragment.TAG).isVisible());
    }

    @Test
    @Config(qualifiers = "large")
    public void moreTabOnTabletOpensPageUnderTabHeaderAndAnotherTabComesBack() throws Exception {
        HornbachActivity_ main = startMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_more).getVisibility());
        main.findViewById(R.id.tab_more).performClick();
        click(infoList(main), 5);
        // On tablets the page is started for a result, so the intent is taken from the for-result
        // queue.
        Intent page = shadowOf(main).getNextStartedActivityForResult().intent;
        WebViewActionBarActivity_ web = Robolectric.buildActivity(WebViewActionBarActivity_.class, page).setup().get();
        ShadowLooper.idleMainLooper();
        screenshot(web, "page_tablet");
        assertEquals(main.getString(R.string.url_datenschutz), loadedUrl(web.findViewById(R.id.fragment_container)));
        assertEquals(R.id.tab_more, ((RadioGroup) web.findViewById(R.id.tabs_menu)).getCheckedRadioButtonId());

        web.findViewById(R.id.tab_pdf).performClick();
        // Choosing another tab in the page's header finishes it with RESULT_OK.
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        // The result is handed back with the same intent, so main treats it as the reply to that
        // request and shows the catalog container again.
        shadowOf(main).receiveResult(page, Activity.RESULT_OK, shadowOf(web).getResultIntent());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_container).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.container_mehr).getVisibility());
    }

    @Test
    public void moreItemOfPageHeaderOnPhoneReturnsTheMoreTab() throws Exception {
        HornbachActivity_ main = startMain();
        // The extras set the tab the page was opened from and the URL to show.
        Intent page = new Intent(main, WebViewActionBarActivity_.class)
                .putExtra(HornbachConstants.Extra.TAB_ID_PRESSED, R.id.tab_pdf)
                .putExtra(HornbachConstants.Extra.URL, main.getString(R.string.getUrlOnlineCatalog));
        WebViewActionBarActivity_ web = Robolectric.buildActivity(WebViewActionBarActivity_.class, page).setup().get();
        screenshot(web, "page_phone");
        assertTrue(shadowOf(web).clickMenuItem(R.id.menu_more));
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        // The result is delivered to main directly, because main did not start this page in this
        // test.
        shadowOf(main).callOnActivityResult(1, Activity.RESULT_OK, shadowOf(web).getResultIntent());
        assertEquals(View.VISIBLE, main.findViewById(R.id.container_mehr).getVisibility());
    }

    @Test
    public void webViewActivityEnablesBackAndForwardAsHistoryAllows() throws Exception {
        HornbachActivity_ main = startMain();
        ActivityStarter.startWebViewActivity(main.getString(R.string.url_agb), main);
        Intent start = shadowOf(main).getNextStartedActivity();
        // The start intent must resolve to WebViewActivity_ through the package manager.
        assertEquals(WebViewActivity_.class.getName(),
                main.getPackageManager().resolveActivity(start, 0).activityInfo.name);
        WebViewActivity_ screen = Robolectric.buildActivity(WebViewActivity_.class, start).setup().get();
        View back = screen.findViewById(R.id.btn_back);
        View forward = screen.findViewById(R.id.btn_forward);
        WebView web = (WebView) ((ViewGroup) screen.findViewById(R.id.layout_webview)).getChildAt(0);
        assertEquals(main.getString(R.string.url_agb), shadowOf(web).getLastLoadedUrl());
        // On the first load there is no history, so both buttons start disabled.
        assertFalse(back.isEnabled() || forward.isEnabled());

        // The first page is put into the shadow history so that the tapped link becomes a second
        // entry.
        shadowOf(web).pushEntryToHistory(main.getString(R.string.url_agb));
        tapLink(web, LINK);
        assertTrue(back.isEnabled() && !forward.isEnabled());
        screenshot(screen, "webview");
        back.performClick();
        assertTrue(!back.isEnabled() && forward.isEnabled());
        forward.performClick();
        assertTrue(back.isEnabled() && !forward.isEnabled());
        back.performClick();
        // A link opened here drops the page ahead.
        tapLink(web, LINK + "#neu");
        assertTrue(back.isEnabled() && !forward.isEnabled());

        // Tapping the logo closes the screen.
        screen.findViewById(R.id.icLogo).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void linkInOnlineCatalogOpensPopupWhoseHomeClosesIt() throws Exception {
        HornbachActivity_ main = startMain();
        main.findViewById(R.id.buttonOpenOnlineCatalog).performClick();
        ShadowLooper.idleMainLooper();
        WebView catalog = (WebView) ((ViewGroup) main.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container).getView()).getChildAt(0);
        // Returning true means the catalog's client takes the link itself, and it must start the
        // popup screen.
        assertTrue(shadowOf(catalog).getWebViewClient().shouldOverrideUrlLoading(catalog, LINK));
        Intent start = shadowOf(main).getNextStartedActivity();
        assertEquals(PopupOnlineKatActivity_.class.getName(), start.getComponent().getClassName());

        PopupOnlineKatActivity_ popup = Robolectric.buildActivity(PopupOnlineKatActivity_.class, start).setup().get();
        screenshot(popup, "popup_online");
        assertEquals(LINK, loadedUrl(popup.findViewById(R.id.web_container)));
        // The home item must close the popup.
        assertTrue(shadowOf(popup).clickMenuItem(android.R.id.home));
        assertTrue(popup.isFinishing());
    }

    @Test
    public void videoPlaysWithMediaControllerAfterWaitDialogAndBackClosesIt() throws Exception {
        Intent start = new Intent(startMain(), VideoActivity_.class)
                .putExtra("de.galvetix.hornbach.VIDEO_PATH", "/sdcard/katalog/video.mp4");
        VideoActivity_ screen = Robolectric.buildActivity(VideoActivity_.class, start).setup().get();
        // The newest dialog is the wait dialog shown while the screen was set up.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        VideoView video = (VideoView) screen.findViewById(R.id.videoView);
        assertEquals("/sdcard/katalog/video.mp4", shadowOf(video).getVideoURIString());
        // The media controller field is private, so reflection checks that one was attached.
        assertNotNull(ReflectionHelpers.getField(video, "mMediaController"));

        // Calling the prepared listener, with no player, must dismiss the wait dialog and start
        // playback.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertFalse(wait.isShowing());
        assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void barcodeTabHandsScanningToScannerAndPreviousTabComesBack() throws Exception {
        ActivityController<HornbachActivity_> controller = Robolectric.buildActivity(HornbachActivity_.class).setup();
        HornbachActivity_ main = controller.get();
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.tabs_menu);
        main.findViewById(R.id.tab_barcode).performClick();
        // The tab hands scanning to whichever app handles this SCAN action.
        assertEquals("com.google.zxing.client.android.SCAN", shadowOf(main).getNextStartedActivity().getAction());
        // Pausing and resuming acts as the return from the scanner, after which the catalog tab
        // must be checked again.
        controller.pause().resume();
        assertEquals(R.id.tab_pdf, tabs.getCheckedRadioButtonId());
        screenshot(main, "after_scanner");

        // No scanner installed: nothing comes up, and the tab comes back at once.
        shadowOf(main.getApplication()).checkActivities(true);
        main.findViewById(R.id.tab_barcode).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.tab_pdf, tabs.getCheckedRadioButtonId());
    }

    @Test
    public void analyticsEventsReachTheStandInUnderTheirPaths() throws Exception {
        HornbachActivity_ main = startMain();
        ((Spinner) main.findViewById(R.id.listCities)).setSelection(1);
        ShadowLooper.idleMainLooper();

        // The seeded issue, meta, page and chapter share the external id "k1", which the issue
        // screens read from their start intent.
        HornbachDatabaseHelper helper = OpenHelperManager.getHelper(main, HornbachDatabaseHelper.class);
        Issue issue = new Issue();
        issue.setExternalId("k1");
        helper.getIssueDao().create(issue);
        HornbachIssueMeta meta = new HornbachIssueMeta();
        meta.setExternalId("k1");
        helper.getHornbachIssueMetaDao().create(meta);
        Page page = new Page();
        page.setIssue(issue);
        // This text lets the search for "Rasen" below find this page and report result=1.
        page.setFullText("Rasenmäher");
        page.setBookmark(true);
        page.setBookmarkDate(new Date());
        helper.getPageDao().create(page);
        TableOfContentsEntry chapter = new TableOfContentsEntry();
        chapter.setIssue(issue);
        chapter.setTitle("Garten");
        helper.getTableOfContentsEntryDao().create(chapter);
        // Releasing here balances the getHelper call above.
        OpenHelperManager.releaseHelper();

        ViewGroup toc = (ViewGroup) startIssueScreen(HornbachTOCActivity_.class).findViewById(R.id.listView);
        // The contents list fills in after setup, so the test idles until a row exists before
        // clicking it.
        idleUntil(() -> toc.getChildCount() > 0);
        toc.getChildAt(0).performClick();
        Activity search = startIssueScreen(HornbachSearchActivity_.class);
        ((android.widget.EditText) search.findViewById(R.id.search_text)).setText("Rasen");
        ShadowLooper.idleMainLooper();
        click(startIssueScreen(HornbachBookmarksActivity_.class).findViewById(R.id.bookmarks), 0);

        List<String> events = new ArrayList<String>();
        // The events are compared as the log messages written under this tag. The assertion
        // message prints the full list when an event is missing.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WebtrendsDataCollector")) {
            events.add(item.msg);
        }
        assertTrue(events.toString(), events.contains(HornbachConstants.Webtrends.CUSTOM_EVENT_PATH
                + " Choose market {DCSext.hb_markt=104, WT.dl=99, DCSext.event_act=marktauswahl}"));
        assertTrue(events.toString(), events.contains(HornbachConstants.Webtrends.BUTTON_CLICK_EVENT_PATH
                + " Choose Content event click {WT.z_kap=Garten}"));
        assertTrue(events.toString(), events.contains(HornbachConstants.Webtrends.SEARCH_EVENT_PATH
                + " Search event search null phrase=Rasen result=1"));
        assertTrue(events.toString(), events.contains(HornbachConstants.Webtrends.SCREEN_VIEW_EVENT_PATH
                + " Seitenaufrufe view null contentGroup=Content group"));
    }

    private static HornbachActivity_ startMain() {
        HornbachActivity_ main = Robolectric.buildActivity(HornbachActivity_.class).setup().get();
        // Idling runs the work that the main screen posts during setup.
        ShadowLooper.idleMainLooper();
        return main;
    }

    private Activity startIssueScreen(Class<? extends Activity> screen) {
        // The extra hands the screen the external id of the issue seeded by the test.
        Intent start = new Intent(app, screen)
                .putExtra("de.galvetix.okm.EXTERNAL_ID", "k1");
        Activity activity = Robolectric.buildActivity(screen, start).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static ExpandableListView infoList(Activity activity) {
        // Idling first lets the fragment holding the info list attach before the view is looked
        // up.
        ShadowLooper.idleMainLooper();
        return (ExpandableListView) activity.findViewById(R.id.infoListView);
    }

    /** Taps the row at a list position. */
    private static void click(View list, int position) {
        // getChildAt takes the index among visible children, so it matches the list position only
        // while the list is scrolled to its top.
        AbsListView rows = (AbsListView) list;
        rows.performItemClick(rows.getChildAt(position), position, rows.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper();
    }

    /** The page a tapped link leads to: the client is asked, then the WebView loads it. */
    private static void tapLink(WebView web, String url) {
        // The client must let the WebView load the link (false). The URL is then pushed into
        // history as a real load would record it.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        shadowOf(web).pushEntryToHistory(url);
    }

    private static String loadedUrl(View container) {
        ViewGroup group = (ViewGroup) container;
        // The search follows each first child until it reaches a WebView, so the WebView must lie
        // on that first-child chain.
        while (!(group instanceof WebView)) {
            group = (ViewGroup) group.getChildAt(0);
        }
        return shadowOf((WebView) group).getLastLoadedUrl();
    }
}
