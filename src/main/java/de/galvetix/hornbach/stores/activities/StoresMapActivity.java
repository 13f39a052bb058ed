/*
 * Adds SearchStoresFragment on first creation, passing it the location from the launching intent.
 * Lazily opens the location and store database helpers for its fragments and closes both in
 * onDestroy. showMapRoute runs RouteTask, which fetches directions JSON over HTTPS in the
 * background and flattens every step of every leg into text segments. On success the task pushes
 * InfoRouteFragment onto the back stack in container_search; on any failure it shows a toast.
 */
package de.galvetix.hornbach.stores.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.widget.Toast;

import by.alretia.android.common.utils.LogUtils;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.goolge.maps.Segment;

import de.galvetix.hornbach.HornbachConstants;
import de.galvetix.hornbach.R;
import de.galvetix.hornbach.db.LocationDatabaseHelper;
import de.galvetix.hornbach.db.StoresDatabaseHelper;
import de.galvetix.hornbach.stores.LocationPoint;
import de.galvetix.hornbach.stores.fragments.InfoRouteFragment;
import de.galvetix.hornbach.stores.fragments.SearchStoresFragment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hosts the store search: search panel, results list, store details and route steps, one at a
 * time in container_search.
 */
public class StoresMapActivity extends SherlockFragmentActivity {

    /**
     * Log tag used when a route request fails.
     */
    public static final String TAG = LogUtils.makeLogTag(StoresMapActivity.class);

    /**
     * Created on first use by its getter and closed in onDestroy; null while not open.
     */
    private LocationDatabaseHelper locationDatabaseHelper;
    private StoresDatabaseHelper storesDatabaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stores_map);

        // After a recreation the fragment manager restores the fragments itself.
        if (savedInstanceState == null) {
            // getSerializableExtra yields null when the intent carries no location, and that null
            // is passed on to the fragment unchanged.
            LocationPoint currentLocation = (LocationPoint) getIntent()
                    .getSerializableExtra(HornbachConstants.Extra.CURRENT_LOCATION);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container_search, SearchStoresFragment.newInstance(currentLocation),
                            SearchStoresFragment.TAG)
                    .commit();
        }
    }

    public LocationDatabaseHelper getLocationDatabaseHelper() {
        // The first call creates the helper, and later calls reuse it until onDestroy closes it
        // and clears the field.
        if (locationDatabaseHelper == null) {
            locationDatabaseHelper = new LocationDatabaseHelper(this);
        }
        return locationDatabaseHelper;
    }

    public StoresDatabaseHelper getStoresDatabaseHelper() {
        if (storesDatabaseHelper == null) {
            storesDatabaseHelper = new StoresDatabaseHelper(this);
        }
        return storesDatabaseHelper;
    }

    /**
     * @param latLon origin latitude and longitude, then destination latitude and longitude
     */
    public void showMapRoute(double[] latLon) {
        // latLon needs at least four values, read as indexes 0 to 3; a shorter array throws inside
        // the task, which is caught and reported with the route_not_found toast.
        new RouteTask(latLon).execute();
    }

    @Override
    protected void onDestroy() {
        // Setting the field to null after closing lets a later getter call open a fresh helper
        // instead of returning a closed one.
        if (locationDatabaseHelper != null) {
            locationDatabaseHelper.close();
            locationDatabaseHelper = null;
        }
        if (storesDatabaseHelper != null) {
            storesDatabaseHelper.close();
            storesDatabaseHelper = null;
        }
        super.onDestroy();
    }

    /**
     * Asks the directions service for the route off the UI thread and shows its steps.
     */
    class RouteTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Indexes 0 and 1 are the origin, 2 and 3 the destination.
         */
        private final double[] latLon;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes those writes
         * visible on the UI thread.
         */
        private String routeName;
        private final ArrayList<Segment> segments = new ArrayList<Segment>();

        RouteTask(double[] latLon) {
            this.latLon = latLon;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            HttpsURLConnection connection = null;
            try {
                // For {52.5, 13.4, 48.1, 11.6} this appends
                // ?origin=52.5,13.4&destination=48.1,11.6 to the directions_url string; each
                // double is printed with Double.toString.
                URL url = new URL(getString(R.string.directions_url)
                        + "?origin=" + latLon[0] + "," + latLon[1]
                        + "&destination=" + latLon[2] + "," + latLon[3]);
                connection = (HttpsURLConnection) url.openConnection();
                // An error status makes getInputStream throw, so it ends up in the catch and the
                // task returns false.
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(connection.getInputStream(), "UTF-8"));
                StringBuilder body = new StringBuilder();
                String line;
                // readLine drops line breaks, which the JSON parser does not need.
                while ((line = reader.readLine()) != null) {
                    body.append(line);
                }
                reader.close();

                // Only the first route is used; an empty routes array or a missing key throws
                // JSONException and is treated as not found.
                JSONObject route = new JSONObject(body.toString()).getJSONArray("routes").getJSONObject(0);
                routeName = route.getString("summary");
                JSONArray legs = route.getJSONArray("legs");
                // Segments keep leg order, then step order: two legs with 3 and 2 steps give 5
                // segments.
                for (int i = 0; i < legs.length(); i++) {
                    JSONArray steps = legs.getJSONObject(i).getJSONArray("steps");
                    for (int j = 0; j < steps.length(); j++) {
                        JSONObject step = steps.getJSONObject(j);
                        // The instructions come as HTML; the list shows plain text and the step's length.
                        segments.add(new Segment(Html.fromHtml(step.getString("html_instructions")).toString()
                                + " (" + step.getJSONObject("distance").getString("text") + ")"));
                    }
                }
                return true;
            } catch (Exception e) {
                LogUtils.LOGE(TAG, "Route request failed", e);
                return false;
            } finally {
                if (connection != null) {
                    // Runs on both success and failure, releasing the connection.
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean found) {
            // The request can outlast the activity; a finishing activity gets no fragment
            // transaction or toast.
            if (isFinishing()) {
                return;
            }
            // doInBackground only returns true or false, so unboxing never meets null.
            if (found) {
                // Replaces whatever panel container_search holds and adds the change to the back
                // stack, so Back returns to the previous panel.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container_search, InfoRouteFragment.newInstance(routeName, segments),
                                InfoRouteFragment.TAG)
                        .addToBackStack(null)
                        .commit();
            } else {
                Toast.makeText(StoresMapActivity.this, R.string.route_not_found, Toast.LENGTH_LONG).show();
            }
        }
    }
}
