/*
 * Opens a downloaded sample catalog in HornbachBrowseIssueActivity_ and uses the viewer as a user
 * would: turning pages, the landscape double page, sending, thumbnails, contents, search,
 * bookmarks, hotspots, tabs and a link from another app. Before each test the catalog is served
 * and downloaded; open and start then build the viewer and wait until its PDF fragment is ready or
 * an alert is shown. Screens that the viewer starts are built through started, which keeps the
 * starting intent in request, and returnResult hands their results back using that intent, so
 * started, or an explicit assignment to request, must come first. The recursive views search
 * underlies click, menu, look and hotspots.
 */
package de.galvetix.hornbach.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.galvetix.hornbach.HornbachActivity_;
import de.galvetix.hornbach.R;
import de.galvetix.hornbach.db.HornbachDatabaseHelper;
import de.galvetix.hornbach.db.entities.HornbachIssueMeta;
import de.galvetix.hornbach.pdf.bookmarks.HornbachBookmarksActivity_;
import de.galvetix.hornbach.pdf.search.HornbachSearchActivity_;
import de.galvetix.hornbach.pdf.toc.HornbachTOCActivity_;
import de.galvetix.hornbach.pdf.video.VideoActivity_;
import de.galvetix.hornbach.stores.activities.StoresMapActivity;
import de.galvetix.hornbach.testing.AppTestBase;
import de.galvetix.hornbach.testing.SampleCatalog;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Every test starts from the first sample catalog, fully downloaded.
 */
public class CatalogViewerTest extends AppTestBase {

    private static final String ID = SampleCatalog.IDS[0];
    /**
     * The stored metadata of that downloaded catalog; intent takes its id and title from it.
     */
    private HornbachIssueMeta meta;
    /**
     * The last intent handed to a started screen; returnResult needs it to match the result to the
     * request.
     */
    private Intent request;
    /**
     * Controls the viewer built last, so a test can end it and open the catalog again.
     */
    private ActivityController<HornbachBrowseIssueActivity_> controller;

    @Before
    public void serveAndDownload() throws Exception {
        serve(SampleCatalog.write(temp.newFolder("server")));
        meta = downloadCatalog(ID);
    }

    /** What the main screen's open button starts. */
    private Intent intent() {
        return new Intent(app, HornbachBrowseIssueActivity_.class).putExtra("de.galvetix.okm.EXTERNAL_ID", meta.getExternalId())
                .putExtra("de.galvetix.hornbach.TAB_ID_PRESSED", R.id.tab_pdf)
                .putExtra("de.galvetix.hornbach.CATALOG_TITLE", meta.getTitle());
    }

    private HornbachBrowseIssueActivity_ open() throws Exception {
        return start(intent());
    }

    private HornbachBrowseIssueActivity_ start(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(HornbachBrowseIssueActivity_.class, intent).setup();
        HornbachBrowseIssueActivity_ viewer = controller.get();
        // An alert also ends the wait, so the missing-PDF test gets its dialog instead of running
        // into the time limit.
        runUntil(() -> viewer.getPdfFragment().isInited() || ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        return viewer;
    }

    /**
     * Saves the screen with the views that slide out ended, as the frames a device draws end them (the host's
     * drawing time stands still).
     */
    private static void look(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap is drawn into only to make the views draw once and is then dropped.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        for (View group : views(root, ViewGroup.class, null)) {
            ((ViewGroup) group).clearDisappearingChildren();
        }
        screenshot(activity, name);
    }

    private static String label(Activity viewer) {
        return ((TextView) viewer.findViewById(R.id.page_number)).getText().toString();
    }

    /** The views under root of type (exactly, or a subclass with any), with text if given. */
    private static List<View> views(View root, Class<?> type, String text) {
        List<View> found = new ArrayList<View>();
        // When text is given, a matching view is cast to TextView, so text may only be passed with
        // a TextView type.
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            found.add(root);
        }
        // The search is depth-first, parent before children in child order; hotspots keep their
        // order from this.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) root).getChildAt(i), type, text));
        }
        return found;
    }

    private static void click(View root, String text) {
        // The first match is clicked; without any match, get(0) throws.
        views(root, TextView.class, text).get(0).performClick();
    }

    private void turn(HornbachBrowseIssueActivity_ viewer) {
        // Turns one page forward with the fragment's arrow-labelled button.
        click(viewer.getPdfFragment().getView(), "\u203A");
        ShadowLooper.idleMainLooper();
    }

    /** Chooses the action bar item with this title. */
    private void menu(Activity activity, int title) {
        ShadowLooper.idleMainLooper();
        // Uses the first action menu view in the window; performItemAction runs an item the way a
        // tap on it would.
        Menu menu = ((ActionMenuView) views(activity.getWindow().getDecorView(), ActionMenuView.class, null).get(0)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Every item whose title matches is run, not only the first one.
            if (menu.getItem(i).getTitle().toString().equals(activity.getString(title))) {
                ((MenuBuilder) menu).performItemAction(menu.getItem(i), 0);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Starts the activity the viewer asked for, as the system would. */
    private <T extends Activity> T started(Activity from, Class<T> type) {
        // The intent is kept in request so that returnResult can hand the answer back for it.
        request = shadowOf(from).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(type, request).setup().get();
    }

    /** Hands the result of the activity started last back to the one that asked for it. */
    private void returnResult(Activity from, Activity to) {
        // The result code and data come from the finished screen and go to the one that asked.
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void opensAtFirstPageThenAtLastPageSeen() throws Exception {
        HornbachBrowseIssueActivity_ viewer = open();
        look(viewer, "viewer-open");
        assertEquals("1", label(viewer));
        turn(viewer);
        assertEquals("2", label(viewer));
        controller.pause().stop().destroy();
        // Opened again after being destroyed, the viewer shows the page it last showed.
        assertEquals("2", label(open()));
    }

    @Test
    @Config(qualifiers = "land")
    public void sendsBothPagesShownInLandscape() throws Exception {
        HornbachBrowseIssueActivity_ viewer = open();
        turn(viewer);
        look(viewer, "viewer-double");
        // In landscape the label names both pages shown, here 2 and 3.
        assertEquals("2/3", label(viewer));
        menu(viewer, R.string.ab_title_send_page);
        // The send intent is started from the application, so the app's shadow is checked for it.
        runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 5000);
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Seite 2 "));
        Bitmap page = BitmapFactory.decodeStream(new FileInputStream(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
        // The sent image's doubled width shows that it holds both pages.
        assertEquals(2 * 709, page.getWidth());
    }

    @Test
    public void missingPdfSaysSoAndCloses() throws Exception {
        // Without the PDF the viewer cannot open the catalog and must show the error.
        File pdf = new File(app.getExternalFilesDir(null), "Issues/" + ID + "/" + ID + ".pdf");
        assertTrue(pdf.delete());
        HornbachBrowseIssueActivity_ viewer = open();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        look(viewer, "viewer-no-pdf");
        assertEquals(app.getString(R.string.error_open_pdf_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog finishes the viewer.
        runUntil(viewer::isFinishing, 2000);
    }

    @Test
    public void thumbnailsJumpToAPage() throws Exception {
        HornbachBrowseIssueActivity_ viewer = open();
        View pdf = viewer.getPdfFragment().getView();
        click(pdf, app.getString(R.string.ab_title_thumbnails));
        ShadowLooper.idleMainLooper();
        // The page number is hidden while the thumbnails show.
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.page_number).getVisibility());
        look(viewer, "viewer-thumbnails");
        ((View) views(pdf, TextView.class, "3").get(0).getParent()).performClick();
        // Pressing the button again closes the thumbnails, and the page number shows once more.
        click(pdf, app.getString(R.string.ab_title_thumbnails));
        runUntil(() -> viewer.findViewById(R.id.page_number).getVisibility() == View.VISIBLE, 5000);
        assertEquals("3", label(viewer));
    }

    @Test
    public void contentsShowChosenChapter() throws Exception {
        HornbachBrowseIssueActivity_ viewer = open();
        // The sample names the icon "garten.png" without the file; give it one to look at.
        File res = new File(app.getExternalFilesDir(null), "Issues/" + ID + "/res");
        Files.copy(new File(res, "weblink.png").toPath(), new File(res, "garten.png").toPath());
        menu(viewer, R.string.ab_title_toc);
        HornbachTOCActivity_ toc = started(viewer, HornbachTOCActivity_.class);
        // The wait ends only when both the chapter rows and the icon's image have loaded.
        runUntil(() -> views(toc.getWindow().getDecorView(), TextView.class, "Werkzeug").size() > 0
                && ((ImageView) toc.findViewById(R.id.tocIcon)).getDrawable() != null, 5000);
        look(toc, "toc");
        ((View) views(toc.getWindow().getDecorView(), TextView.class, "Werkzeug").get(0).getParent()).performClick();
        // Choosing a chapter finishes the contents screen at once.
        assertTrue(toc.isFinishing());
        returnResult(toc, viewer);
        runUntil(() -> label(viewer).equals("3"), 5000);
        // The page where a chapter starts carries that chapter's title.
        assertEquals(1, views(viewer.getPdfFragment().getView(), TextView.class, "3\nWerkzeug").size());
    }

    @Test
    public void searchShowsChosenPage() throws Exception {
        HornbachBrowseIssueActivity_ viewer = open();
        menu(viewer, R.string.ab_title_search);
        HornbachSearchActivity_ search = started(viewer, HornbachSearchActivity_.class);
        ((EditText) search.findViewById(R.id.search_text)).setText("Seite 3");
        ListView list = (ListView) search.findViewById(R.id.searchResults);
        // Both the adapter count and a laid-out row are awaited, so the row can be read and
        // clicked.
        runUntil(() -> list.getCount() == 1 && list.getChildCount() == 1, 5000);
        look(search, "search");
        assertEquals("Seite 1", ((TextView) search.findViewById(R.id.item_search_page_number_text)).getText().toString());
        list.getChildAt(0).performClick();
        returnResult(search, viewer);
        runUntil(() -> label(viewer).equals("3"), 5000);
    }

    /** Adds the page shown as a bookmark, checking the text it starts with, and saves it with text if given. */
    private void addBookmark(Activity marks, String hint, String text) {
        // The first press opens the edit field filled with the page's name; the second saves the
        // bookmark.
        menu(marks, R.string.menu_add_bookmark);
        EditText edit = (EditText) marks.findViewById(R.id.text);
        assertEquals(hint, edit.getText().toString());
        if (text != null) {
            edit.setText(text);
        }
        menu(marks, R.string.menu_add_bookmark);
    }

    /** Waits until the bookmark rows show these texts. */
    private ListView bookmarks(Activity marks, String... texts) throws Exception {
        ListView list = (ListView) marks.findViewById(R.id.bookmarks);
        // The texts must match the rows exactly and in order, so no texts means no rows at all.
        runUntil(() -> {
            List<String> shown = new ArrayList<String>();
            for (int i = 0; i < list.getChildCount(); i++) {
                shown.add(((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString());
            }
            return shown.equals(Arrays.asList(texts));
        }, 5000);
        return list;
    }

    /** Long-presses the row and chooses the context menu item with this title. */
    private void context(View row, int title) {
        // A long press opens the context dialog, and the item whose title matches is chosen.
        row.performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(app.getString(title))) {
                shadowOf(dialog).clickOnItem(i);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void bookmarksAddFilterAndShowAPage() throws Exception {
        HornbachBrowseIssueActivity_ viewer = open();
        turn(viewer);
        menu(viewer, R.string.ab_title_bookmarks);
        Activity marks = started(viewer, HornbachBookmarksActivity_.class);
        addBookmark(marks, "Seite 2", "Garten");
        bookmarks(marks, "Garten");
        // The bookmark screen is closed and opened again so the second bookmark is added from page
        // 3.
        marks.finish();
        turn(viewer);
        menu(viewer, R.string.ab_title_bookmarks);
        marks = started(viewer, HornbachBookmarksActivity_.class);
        addBookmark(marks, "Seite 3", "Werkzeug");
        ListView list = bookmarks(marks, "Garten", "Werkzeug");
        look(marks, "bookmarks");
        EditText filter = (EditText) marks.findViewById(R.id.search_text);
        // The filter "1" leaves Werkzeug, whose row reads "Seite 1", while "Gar" below matches the
        // bookmark's text.
        filter.setText("1");
        bookmarks(marks, "Werkzeug");
        assertEquals("Seite 1", ((TextView) marks.findViewById(R.id.page_number_text)).getText().toString());
        filter.setText("Gar");
        bookmarks(marks, "Garten");
        // Choosing the row returns its page, and the viewer moves to label "2".
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        returnResult(marks, viewer);
        runUntil(() -> label(viewer).equals("2"), 5000);
    }

    @Test
    public void bookmarkEditAndDelete() throws Exception {
        HornbachBrowseIssueActivity_ viewer = open();
        menu(viewer, R.string.ab_title_bookmarks);
        Activity marks = started(viewer, HornbachBookmarksActivity_.class);
        addBookmark(marks, "Seite 1", null);
        context(bookmarks(marks, "Seite 1").getChildAt(0), R.string.menu_edit_bookmark);
        EditText text = (EditText) marks.findViewById(R.id.text);
        look(marks, "bookmark-edit");
        assertEquals("Seite 1", text.getText().toString());
        text.setText("Werkzeug");
        // Saving the edited text replaces the row's text with "Werkzeug".
        menu(marks, R.string.menu_save_bookmark);
        context(bookmarks(marks, "Werkzeug").getChildAt(0), R.string.menu_delete_bookmark);
        yes();
        bookmarks(marks);
        addBookmark(marks, "Seite 1", null);
        context(bookmarks(marks, "Seite 1").getChildAt(0), R.string.menu_edit_bookmark);
        // This time the bookmark is deleted from the edit screen's menu, not from the context
        // menu.
        menu(marks, R.string.menu_delete_bookmark);
        yes();
        bookmarks(marks);
    }

    @Test
    public void hotspotsOpenTheirTargets() throws Exception {
        // After opening, the SQL sets url to '0' for overlays whose target is _onlinekatpage; the
        // test ends with such a hotspot taking the viewer to label "1".
        HornbachBrowseIssueActivity_ viewer = open();
        ((HornbachDatabaseHelper) OpenHelperManager.getHelper(app)).getWritableDatabase()
                .execSQL("UPDATE overlay SET url = '0' WHERE target = '_onlinekatpage'");
        List<View> hotspots = hotspots(viewer);
        hotspots.get(0).performClick();
        // The first hotspot starts a mail to the address that the sample catalog gives.
        assertEquals("info@markt.example", shadowOf(app).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        hotspots.get(1).performClick();
        assertWebView(viewer, SampleCatalog.BASE + "info/impressum.html");
        hotspots.get(2).performClick();
        Intent video = shadowOf(app).getNextStartedActivity();
        // Video hotspots start the video screen with the clip's address.
        assertEquals(VideoActivity_.class.getName(), video.getComponent().getClassName());
        assertEquals(SampleCatalog.BASE + "video/clip.mp4", video.getStringExtra("de.galvetix.hornbach.VIDEO_PATH"));
        turn(viewer);
        hotspots = hotspots(viewer);
        hotspots.get(0).performClick();
        assertWebView(viewer, SampleCatalog.BASE + "info/agb.html");
        hotspots.get(1).performClick();
        assertWebView(viewer, SampleCatalog.BASE + "deeplink/produkt/4711");
        turn(viewer);
        hotspots = hotspots(viewer);
        hotspots.get(0).performClick();
        assertWebView(viewer, SampleCatalog.BASE + "suche?q=Farbe");
        hotspots.get(1).performClick();
        runUntil(() -> label(viewer).equals("1"), 2000);
    }

    /** The tappable areas of the shown page, in the catalog's order. */
    private static List<View> hotspots(HornbachBrowseIssueActivity_ viewer) {
        List<View> found = new ArrayList<View>();
        for (View view : views(viewer.getPdfFragment().getView(), View.class, null)) {
            // Only plain View and ImageView instances count, checked by exact class, so buttons
            // and text views with click listeners are left out.
            if (view.hasOnClickListeners() && (view.getClass() == View.class || view.getClass() == ImageView.class)) {
                found.add(view);
            }
        }
        return found;
    }

    private static void assertWebView(Activity viewer, String url) {
        Intent intent = shadowOf(viewer).getNextStartedActivityForResult().intent;
        // Web pages are started by action name, not by class, with the address as an extra.
        assertEquals("de.galvetix.okm.WebViewActivity", intent.getAction());
        assertEquals(url, intent.getStringExtra("de.galvetix.okm.URL"));
    }

    @Test
    public void anotherTabLeavesTheViewerForTheMainScreen() throws Exception {
        // The main screen starts the viewer for a result, so the viewer can report the chosen tab
        // back to it.
        HornbachActivity_ main = Robolectric.buildActivity(HornbachActivity_.class).setup().get();
        main.startActivityForResult(request = intent(), 1);
        HornbachBrowseIssueActivity_ viewer = start(request);
        viewer.findViewById(R.id.tab_stores).performClick();
        // Another tab finishes the viewer; once the result is handed back, the main screen selects
        // that tab and starts the stores map.
        assertTrue(viewer.isFinishing());
        returnResult(viewer, main);
        look(main, "main-after-tab");
        assertEquals(R.id.tab_stores, ((RadioGroup) main.findViewById(R.id.tabs_menu)).getCheckedRadioButtonId());
        assertEquals(StoresMapActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherAppOpensAPage() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("de.galvetix.hornbach://page/2"));
        // The activity is resolved from the manifest and set on the intent by class, so
        // Robolectric builds the screen that handles the link.
        ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
        HornbachBrowseIssueActivity_ viewer = start(view.setClassName(app, target.activityInfo.name));
        runUntil(() -> label(viewer).equals("3"), 2000);
        look(viewer, "viewer-view");
        // Opened from a link, the viewer still takes its title from the stored catalog.
        assertEquals(meta.getTitle(), viewer.getSupportActionBar().getTitle());
        viewer.findViewById(R.id.tab_stores).performClick();
        // With no main screen that asked, the tab starts the main activity itself and passes the
        // tab in an extra.
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(HornbachActivity_.class.getName(), main.getComponent().getClassName());
        assertEquals(R.id.tab_stores, main.getIntExtra("de.galvetix.hornbach.TAB_ID_PRESSED", 0));
    }
}
