/*
 * These Robolectric tests drive the stores screen from place lookup through radius search, the
 * store list, store details, the route and back navigation. The helpers chain together: located
 * sets a location fix and builds the main screen, fromMainScreen turns the stores tab's intent
 * into a StoresMapActivity, and open builds that activity with no location. From there search
 * confirms a place, picks a match and searches, details opens the first list row, and route opens
 * the route. Every screen change happens asynchronously, so each step polls with idleUntil until
 * shown reports the expected fragment as visible. Store data comes from the app's databases, plus
 * rows that addStore inserts before the screen opens.
 */
package de.galvetix.hornbach.stores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import de.galvetix.hornbach.HornbachActivity_;
import de.galvetix.hornbach.R;
import de.galvetix.hornbach.db.LocationDatabaseHelper;
import de.galvetix.hornbach.db.StoresDatabaseHelper;
import de.galvetix.hornbach.db.entities.StoreEntity;
import de.galvetix.hornbach.mainscreen.MainHornbachFragment;
import de.galvetix.hornbach.stores.activities.StoresMapActivity;
import de.galvetix.hornbach.stores.fragments.InfoRouteFragment;
import de.galvetix.hornbach.stores.fragments.ListStoresFragment;
import de.galvetix.hornbach.stores.fragments.SearchStoresFragment;
import de.galvetix.hornbach.stores.fragments.StoreDetailsFragment;
import de.galvetix.hornbach.testing.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

/** Finding a store, from the main screen's stores tab on. */
public class StoresSearchTest extends AppTestBase {

    /** Radius spinner positions (items_radius). */
    private static final int KM_10 = 1, KM_25 = 2;

    @Test
    public void locationFillsNearestPlaceOrHintShows() throws Exception {
        // located must run before the main screen is built, because it stores the use-location
        // preference, the permissions and the last known fix that the screen reads on startup.
        StoresMapActivity stores = fromMainScreen(located(53.549, 10.02)).get();
        // The place field is filled after a lookup, not during setup, so the test polls rather
        // than asserting at once.
        idleUntil(() -> text(stores, R.id.zipCode).length() > 0);
        screenshot(stores, "stores-search-located");
        assertEquals("20097 Hamburg", text(stores, R.id.zipCode));
        assertTrue(stores.findViewById(R.id.findLocations).isEnabled());
        assertEquals(View.GONE, stores.findViewById(R.id.searchEmpty).getVisibility());

        // Location permission is never granted in this test and the intent carries no extras, so
        // the screen starts with no place.
        StoresMapActivity unknown = open();
        // One idle runs the posted startup work, so the empty field and the visible hint are
        // checked after it, not before.
        shadowOf(Looper.getMainLooper()).idle();
        screenshot(unknown, "stores-search-unknown");
        assertEquals("", text(unknown, R.id.zipCode));
        assertFalse(unknown.findViewById(R.id.findLocations).isEnabled());
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.searchEmpty).getVisibility());
    }

    @Test
    public void typingOffersPlacesAndChoosingEnablesSearch() throws Exception {
        StoresMapActivity stores = open();
        AutoCompleteTextView zipCode = (AutoCompleteTextView) stores.findViewById(R.id.zipCode);
        zipCode.requestFocus();
        // The text "Berl" gives one suggestion, and the test waits for the popup because the
        // adapter filters asynchronously.
        zipCode.setText("Berl");
        idleUntil(zipCode::isPopupShowing);
        screenshot(stores, "stores-search-offers");
        assertEquals(1, zipCode.getAdapter().getCount());
        // Choosing the suggestion does not fill the field directly; it opens a dialog listing two
        // matching places, and item 1 yields "10117 Berlin".
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, pick.getListView().getAdapter().getCount());
        shadowOf(pick).clickOnItem(1);
        assertEquals("10117 Berlin", zipCode.getText().toString());
        assertTrue(stores.findViewById(R.id.findLocations).isEnabled());

        // The prefix "200" matches two postcodes. Passing 0 as the id to text reads the adapter's
        // row view itself as the TextView.
        zipCode.setText("200");
        idleUntil(() -> zipCode.getAdapter().getCount() == 2);
        assertEquals("20095", text(zipCode.getAdapter().getView(0, null, (ViewGroup) zipCode.getParent()), 0));

        // A name with no match, confirmed with Done, leaves the search disabled and shows the hint
        // again.
        zipCode.setText("Atlantis");
        zipCode.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(stores.findViewById(R.id.findLocations).isEnabled());
        assertEquals(View.VISIBLE, stores.findViewById(R.id.searchEmpty).getVisibility());
    }

    @Test
    public void searchListsStoresInRadiusNearestFirst() throws Exception {
        // The Lüneburg store lies about 40 km from 53.549, 10.02, which is outside the 25 km
        // radius. Hammerbrook lies about 0.1 km away, so it sorts ahead of the Hamburg-Süd store.
        addStore("Markt Lüneburg", "21339", 53.25, 10.41);
        addStore("Markt Hammerbrook", "20537", 53.549, 10.019);
        StoresMapActivity stores = open();
        // Match 0 is the first place the dialog offers for "20097", and KM_25 is spinner position
        // 2.
        ListView list = search(stores, "20097", 0, KM_25);
        screenshot(stores, "stores-list");
        assertEquals(2, list.getCount());
        assertEquals("Markt Hammerbrook", ((StoreEntity) list.getItemAtPosition(0)).getName());
        assertEquals("Markt Hamburg-Süd", ((StoreEntity) list.getItemAtPosition(1)).getName());
        assertEquals("Markt Hammerbrook", text(list.getChildAt(0), R.id.store_name));
        // The row formats the distance with one decimal, followed by "km".
        assertEquals("Entfernung: 0.1 km", text(list.getChildAt(0), R.id.store_distance));

        // Back must return to the search fragment before a second search, because search reads
        // fields that exist only there.
        back(stores, SearchStoresFragment.TAG);
        // With a 10 km radius around Kiel the test expects no stores, so the list's empty view is
        // shown.
        ListView none = search(stores, "Kiel", 0, KM_10);
        assertEquals(0, none.getCount());
        assertEquals(View.VISIBLE, stores.findViewById(R.id.empty_list).getVisibility());
    }

    @Test
    public void detailsShowAddressPhonesAndHours() throws Exception {
        // Match 1 picks the second Hamburg place, and details then opens the first store in the
        // resulting list.
        StoresMapActivity stores = details(open(), "Hamburg", 1);
        screenshot(stores, "stores-details");
        assertEquals("Markt Hamburg-Süd", text(stores, R.id.storeName));
        assertEquals("Am Baumarkt 1", text(stores, R.id.storeStreet));
        assertEquals("20097 Hamburg", text(stores, R.id.storeCity));
        assertEquals("Tel.: 040 1234-0, Fax: 040 1234-199", text(stores, R.id.storePhone));
        assertEquals("Tel.: 040 1234-250, Fax: 040 1234-299", text(stores, R.id.storeFax));
        assertEquals("hamburg-sued@markt.example", text(stores, R.id.storeEmail));
        LinearLayout hours = (LinearLayout) stores.findViewById(R.id.storeShopHours);
        assertEquals("Mo.-Do. 07:00-20:00 Uhr", text(hours.getChildAt(0), 0));
        assertEquals("Fr. 07:00-21:00 Uhr", text(hours.getChildAt(1), 0));
        assertEquals("Sa. 08:00-20:00 Uhr", text(hours.getChildAt(2), 0));

        // The Bremen store's fax and email rows are hidden rather than left blank.
        StoresMapActivity bremen = details(open(), "Bremen", 0);
        assertEquals(View.GONE, bremen.findViewById(R.id.storeFax).getVisibility());
        assertEquals(View.GONE, bremen.findViewById(R.id.storeEmail).getVisibility());
    }

    @Test
    public void routeStepsComeFromDirectionsServiceOrAlertSaysWhy() throws Exception {
        // The server serves the empty temp folder. The test expects a single straight-line
        // ("Luftlinie") step from it.
        serve(temp.getRoot());
        StoresMapActivity stores = details(open(), "Hamburg", 1);
        InfoRouteFragment route = route(stores);
        screenshot(stores, "stores-route");
        assertEquals("Luftlinie", text(stores, R.id.routeName));
        ListView steps = (ListView) route.getView().findViewById(R.id.listView);
        assertEquals(1, steps.getCount());
        assertTrue(steps.getItemAtPosition(0).toString().startsWith("Luftlinie Richtung Südosten"));

        back(stores, StoreDetailsFragment.TAG);
        // Passing -1 clears the active network, so tapping the route button raises the no-internet
        // alert instead of opening the route.
        network(-1);
        stores.findViewById(R.id.storeRoute).performClick();
        assertEquals(app.getString(R.string.dialog_message_no_internet_connection),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A place without coordinates (0,0): the route takes that for no location.
        LocationDatabaseHelper places = new LocationDatabaseHelper(app);
        places.getWritableDatabase().execSQL(
                "insert into geodata (plz, stadt, lat, long) values (?, ?, 0, 0)", new Object[] {"00000", "Nullinsel"});
        places.close();
        addStore("Markt Nullinsel", "00000", 0.01, 0.01);
        // The store at 0.01, 0.01 has coordinates, but its place "00000" sits at 0,0, so the route
        // reports that no location is available.
        StoresMapActivity nowhere = details(open(), "Nullinsel", 0);
        nowhere.findViewById(R.id.storeRoute).performClick();
        assertEquals(app.getString(R.string.alert_message_gps_unavailable),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void backWalksRouteDetailsListSearchAndLeaves() throws Exception {
        serve(temp.getRoot());
        ActivityController<HornbachActivity_> main = located(53.549, 10.02);
        StoresMapActivity stores = fromMainScreen(main).get();
        // Pausing and stopping the main screen makes it behave as if the stores screen covers it,
        // which lets restart and resume later bring it back.
        main.pause().stop();
        // This builds a back stack of search, list, details and route, which the back presses
        // below then unwind one step at a time.
        route(details(stores, "Hamburg", 1));
        back(stores, StoreDetailsFragment.TAG);
        back(stores, ListStoresFragment.TAG);
        back(stores, SearchStoresFragment.TAG);
        // After the back presses the search fragment still shows the place filled in from the
        // location fix.
        assertEquals("20097 Hamburg", text(stores, R.id.zipCode));
        stores.onBackPressed();
        assertTrue(stores.isFinishing());
        // Once the stores screen finishes, the main screen returns with the tab_pdf tab checked,
        // not the stores tab.
        main.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        RadioGroup tabs = (RadioGroup) main.get().findViewById(R.id.tabs_menu);
        assertEquals(R.id.tab_pdf, tabs.getCheckedRadioButtonId());
        screenshot(main.get(), "stores-back-main");
    }

    /** Grants location, answers the app's location question yes and gives the device a fresh fix. */
    private ActivityController<HornbachActivity_> located(double lat, double lon) throws Exception {
        // With this preference already true, the main screen uses the current location without
        // asking first.
        app.getSharedPreferences(MainHornbachFragment.APP_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(MainHornbachFragment.APP_PREFERENCES_USE_CURRENT_LOCATION, true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The fix is set as the last known location, so it is available the moment the screen
        // starts rather than through a later listener update.
        locate(lat, lon, true);
        return Robolectric.buildActivity(HornbachActivity_.class).setup();
    }

    /** The main screen's stores tab: the stores screen with the intent it starts. */
    private ActivityController<StoresMapActivity> fromMainScreen(ActivityController<HornbachActivity_> main)
            throws Exception {
        // The city spinner leaves position 0 only once the location has been resolved, so the tab
        // is clicked only after that.
        idleUntil(() -> ((Spinner) main.get().findViewById(R.id.listCities)).getSelectedItemPosition() > 0);
        main.get().findViewById(R.id.tab_stores).performClick();
        // Robolectric records the started intent instead of launching it, so the stores activity
        // is built from that intent by hand.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(StoresMapActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(StoresMapActivity.class, intent).setup();
    }

    /** The stores screen as the stores tab starts it without a known location. */
    private StoresMapActivity open() {
        // The window is marked as focused, as it would be for a visible activity on a device.
        return Robolectric.buildActivity(StoresMapActivity.class, new Intent(app, StoresMapActivity.class)).setup()
                .windowFocusChanged(true).get();
    }

    /** Confirms place, picks match in the dialog, sets the radius, searches; returns the loaded list. */
    private ListView search(StoresMapActivity stores, String place, int match, int radius) throws Exception {
        AutoCompleteTextView zipCode = (AutoCompleteTextView) stores.findViewById(R.id.zipCode);
        zipCode.setText(place);
        // Done makes the screen look the place up and show a dialog of matches; clickOnItem then
        // picks the match at that index.
        zipCode.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(match);
        ((Spinner) stores.findViewById(R.id.distanceSpinner)).setSelection(radius);
        // Idling lets the spinner's selection reach the screen before the find button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        stores.findViewById(R.id.findLocations).performClick();
        // The method waits until the list fragment is visible and the latest dialog has closed,
        // meaning the list has finished loading.
        idleUntil(() -> shown(stores, ListStoresFragment.TAG) != null && !ShadowDialog.getLatestDialog().isShowing());
        return (ListView) stores.findViewById(R.id.listView);
    }

    private StoresMapActivity details(StoresMapActivity stores, String place, int match) throws Exception {
        // Position 0 is the nearest store, because the list is sorted nearest first.
        search(stores, place, match, KM_25).performItemClick(null, 0, 0);
        idleUntil(() -> shown(stores, StoreDetailsFragment.TAG) != null);
        return stores;
    }

    private InfoRouteFragment route(StoresMapActivity stores) throws Exception {
        stores.findViewById(R.id.storeRoute).performClick();
        idleUntil(() -> shown(stores, InfoRouteFragment.TAG) != null);
        return (InfoRouteFragment) shown(stores, InfoRouteFragment.TAG);
    }

    private void addStore(String name, String zip, double lat, double lon) {
        StoresDatabaseHelper helper = new StoresDatabaseHelper(app);
        // Only the name, postcode and coordinates vary between stores; extension and email are
        // inserted as empty strings.
        helper.getWritableDatabase().execSQL("insert into store (name, strasse, plz, stadt, lat, long, telefon,"
                + " telefax, durchwahl, email, region, marktnummer, mo_von, mo_bis, fr_von, fr_bis, sa_von, sa_bis)"
                + " values (?, 'Teststraße 1', ?, 'Testort', ?, ?, '040 1-0', '040 1-9', '', '', 'N', 999,"
                + " '07:00:00', '20:00:00', '07:00:00', '20:00:00', '08:00:00', '18:00:00')",
                new Object[] {name, zip, lat, lon});
        helper.close();
    }

    private static void back(StoresMapActivity stores, String tag) throws Exception {
        stores.onBackPressed();
        // onBackPressed pops the fragment asynchronously, so the method waits until the fragment
        // with the given tag is visible again.
        idleUntil(() -> shown(stores, tag) != null);
    }

    private static Fragment shown(StoresMapActivity stores, String tag) {
        Fragment fragment = stores.getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment that is present but not visible returns null, so a wait on it ends only once
        // it is actually on screen.
        return fragment != null && fragment.isVisible() ? fragment : null;
    }

    private static String text(StoresMapActivity stores, int id) {
        return ((TextView) stores.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        // An id of 0 means the row itself is the TextView to read.
        return ((TextView) (id == 0 ? row : row.findViewById(id))).getText().toString();
    }
}
