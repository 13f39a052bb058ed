/*
 * Lets the user choose a place from the local location database by zip or city text, then opens a
 * ListStoresFragment for that place's coordinates and the chosen radius. In init, if a current
 * location came in the arguments, SearchZIPByLocationTask looks up a location entity for those
 * coordinates in the background and pre-fills selectedLocation and the text field. While the user
 * types, ZIPCursorAdapter queries the geodata table for suggestions. Picking a suggestion or
 * pressing Done runs getListLocationsByZipCode, which rebuilds adapterResults, and a dialog over
 * that adapter sets selectedLocation. The find button stays disabled until selectedLocation is
 * set, and its click handler depends on that.
 */
package de.galvetix.hornbach.stores.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import by.alretia.android.common.utils.LogUtils;
import by.alretia.android.common.utils.UIUtils;

import de.galvetix.hornbach.HornbachConstants;
import de.galvetix.hornbach.R;
import de.galvetix.hornbach.db.LocationDatabaseHelper;
import de.galvetix.hornbach.db.dao.LocationDao;
import de.galvetix.hornbach.db.entities.LocationEntity;
import de.galvetix.hornbach.stores.LocationPoint;
import de.galvetix.hornbach.stores.activities.StoresMapActivity;
import de.galvetix.hornbach.stores.adapters.LocationsAdapter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Fragment Search Store
 * Shows the search panels for a store
 *
 */

@EFragment(R.layout.search_stores_fragment)
public class SearchStoresFragment extends Fragment {

    public static final String TAG = LogUtils.makeLogTag(SearchStoresFragment.class);

    @ViewById
    ProgressBar locationProgress;

    @ViewById
    AutoCompleteTextView zipCode;

    @ViewById
    Button findLocations;

    @ViewById
    Spinner distanceSpinner;

    @ViewById
    LinearLayout searchEmpty;

    @ViewById
    LinearLayout mainLayout;

    /**
     * Read from the arguments in init and null when none was passed; getZipCodes dereferences it
     * without a check.
     */
    private LocationPoint currentLocation;
    private LocationDatabaseHelper locationDatabaseHelper;

    /**
     * Set by the selection dialog or by the background lookup. Its toString is both the text
     * written into the field and the value compared against typed text.
     */
    private LocationEntity selectedLocation;
    /**
     * Parallel to the items_radius entries, so a spinner position indexes straight into it;
     * distance holds the value for the current position.
     */
    private int[] distanceValues;
    private int distance;
    /**
     * Kept so that onPause can cancel a lookup that is still running.
     */
    private SearchZIPByLocationTask searchZIPByLocationTask = null;

    private LocationDao locationDao;
    /**
     * Replaced on each lookup, and shared by the dialog and its click listener so that the
     * dialog's "which" index points into the same list.
     */
    private LocationsAdapter adapterResults;

    public static SearchStoresFragment newInstance(LocationPoint currentLocation) {
        SearchStoresFragment f = new SearchStoresFragment_();
        Bundle args = new Bundle();
        args.putSerializable(HornbachConstants.Extra.CURRENT_LOCATION, currentLocation);
        f.setArguments(args);
        return f;
    }

    @AfterViews
    void init() {
        // Casts the host, so this fragment works only inside StoresMapActivity; any other host
        // throws ClassCastException.
        locationDatabaseHelper = ((StoresMapActivity) getActivity()).getLocationDatabaseHelper();

        currentLocation = (LocationPoint) getArguments().getSerializable(HornbachConstants.Extra.CURRENT_LOCATION);

        // Without a location no lookup starts, and the field stays empty until the user types.
        if (currentLocation != null) {
            searchZIPByLocationTask = new SearchZIPByLocationTask(currentLocation.getLatitude(), currentLocation.getLongitude());
            searchZIPByLocationTask.execute();

        }

        findLocations.setOnClickListener(findLocationsListener);
        // On a fresh instance selectedLocation is still null here, so the button starts disabled
        // and the hint visible; the background lookup or the dialog enables the button later.
        findLocations.setEnabled(selectedLocation != null);
        searchEmpty.setVisibility(selectedLocation != null ? View.GONE : View.VISIBLE);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.items_radius, R.layout.textview_spinner_item);
        adapter.setDropDownViewResource(R.layout.textview_spinner_dropdown_item);
        distanceSpinner.setAdapter(adapter);

        zipCode.setAdapter(new ZIPCursorAdapter());
        zipCode.setOnItemClickListener(zipSelectedListener);
        zipCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false lets the default Done handling continue, so the keyboard still
                // closes.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (zipCode.getText().length() != 0) {
                        // Skips a new lookup when the text still equals the current selection
                        // ignoring case, for example right after the pre-fill from the background
                        // task.
                        if (selectedLocation == null || !selectedLocation.toString().equalsIgnoreCase(zipCode.getText().toString())) {
                            getListLocationsByZipCode(zipCode.getText().toString());
                            // getListLocationsByZipCode replaces adapterResults for any zip or city
                            // text; a SQLException gives an empty list.
                            if (adapterResults.getCount() == 0) {
                                selectedLocation = null;
                                searchEmpty.setVisibility(View.VISIBLE);
                                findLocations.setEnabled(false);
                            } else {
                                // Called directly with the arguments bundle, which onCreateDialog
                                // ignores; the dialog lists the adapterResults that were just
                                // built.
                                onCreateDialog(getArguments()).show();
                            }
                        }
                    } else {
                        // Empty text only shows the hint and leaves selectedLocation and the
                        // button as they were.
                        searchEmpty.setVisibility(View.VISIBLE);
                    }
                }
                return false;
            }
        });

        zipCode.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                // Runs on every edit, so the progress bar disappears as soon as the user starts
                // typing.
                locationProgress.setVisibility(View.INVISIBLE);
                Log.i("Text change", s + "; start: " + start + ", count:" + count);
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });

        // Must be at least as long as items_radius, or selecting a later spinner entry throws
        // ArrayIndexOutOfBoundsException.
        distanceValues = getResources().getIntArray(R.array.items_radius_values);

        distanceSpinner.setOnItemSelectedListener(distanceSelectListener);
        // Preselects the fourth radius; distance becomes distanceValues[3] once the listener
        // receives this selection, and stays 0 until then.
        distanceSpinner.setSelection(3);

        mainLayout.setBackgroundResource(UIUtils.isHoneycombTablet(getActivity()) ? R.drawable.bg_search_tablet : android.R.color.white);
    }

    /**
     * Needs selectedLocation to be non-null, which the button's enabled state enforces. It
     * rewrites the field to the selection's full text before swapping in the result list.
     * addToBackStack lets Back return to this search screen.
     */
    private View.OnClickListener findLocationsListener = new View.OnClickListener() {
        public void onClick(View view) {
            zipCode.setText(selectedLocation.toString());
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(zipCode.getWindowToken(), 0);
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container_search, ListStoresFragment.newInstance(
                            selectedLocation.getLatitude(),
                            selectedLocation.getLongitude(),
                            distance
                    ), ListStoresFragment.TAG)
                    .addToBackStack(null)
                    .commit();
        }
    };

    /**
     * The field already holds the chosen suggestion's convertToString text (zip or city alone), so
     * the full lookup runs on that value and the dialog then asks for the exact place.
     */
    private AdapterView.OnItemClickListener zipSelectedListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(zipCode.getWindowToken(), 0);
            getListLocationsByZipCode(zipCode.getText().toString());
            onCreateDialog(getArguments()).show();
        }
    };

    private AdapterView.OnItemSelectedListener distanceSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the parallel array, for example position 3 gives
            // distanceValues[3].
            distance = distanceValues[position];
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * "which" is a position in adapterResults, the same adapter the dialog was built over, so the
     * item read back matches the row that was tapped.
     */
    private DialogInterface.OnClickListener listenerSelectLocationDialog = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog,
                            int which) {
            zipCode.setText(getItem(which).toString());
            selectedLocation = getItem(which);
            searchEmpty.setVisibility(View.GONE);
            findLocations.setEnabled(true);
        }

        private LocationEntity getItem(int which) {
            return adapterResults.getItem(which);
        }
    };

    /**
     * Builds a new list dialog over the current adapterResults on each call. The bundle parameter
     * is ignored.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder
                .setTitle(R.string.title_app_name)
                .setAdapter(adapterResults, listenerSelectLocationDialog);

        return builder.create();
    }

    @Override
    public void onPause() {
        super.onPause();

        // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so a late result
        // cannot touch the views; the isCancelled check there covers the same case.
        if (searchZIPByLocationTask != null) {
            searchZIPByLocationTask.cancel(true);
        }
    }

    /**
     * Supplies autocomplete rows from the geodata table. It starts on an empty MatrixCursor with
     * the query's column names, and the from/to arrays are empty because bindView sets the text
     * itself.
     */
    public class ZIPCursorAdapter extends SimpleCursorAdapter implements Filterable {
        /**
         * Written by the background query and read by convertToString, so each row's text follows
         * whichever kind of search ran last.
         */
        private boolean displayZip; // is zip displayed or city

        public ZIPCursorAdapter() {
            super(getActivity(), R.layout.search_list_item,
                    new MatrixCursor(new String[] {
                            BaseColumns._ID,
                            "plz",
                            "stadt",
                            "lat",
                            "long"
                    }), new String[] {}, new int[] {}, 0);
        }

        @Override
        public CharSequence convertToString(Cursor cursor) {
            int ortCol = cursor.getColumnIndex("stadt");
            int plzCol = cursor.getColumnIndex("plz");
            String plz = cursor.getString(plzCol);
            String ort = cursor.getString(ortCol);
            SpannableString result = new SpannableString(plz + " " + ort);
            result.setSpan(new StyleSpan(Typeface.BOLD), 0,
                    plz.length(), 0);
            // Returns a single column: for a row with plz "12345" and stadt "Springfield", a zip
            // search yields "12345" and a city search yields "Springfield".
            return displayZip ? cursor.getString(plzCol) : cursor.getString(ortCol);
        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            Cursor cursor = null;

            // A null constraint returns a null cursor, which the adapter treats as no suggestions.
            if (constraint != null) {
                if (getFilterQueryProvider() != null) {
                    cursor = getFilterQueryProvider().runQuery(constraint);
                } else {
                    // Text counts as a zip only when all of it is 2 to 5 digits. For example,
                    // "123" searches plz LIKE '123%', while "12a" searches stadt LIKE '12a%'.
                    String zip = extractZipFromText(constraint.toString());
                    String city = constraint.toString();
                    SQLiteDatabase db = locationDatabaseHelper.getReadableDatabase();

                    String selection = "";
                    String[] selectionArgs = null;
                    String orderBy = "plz ASC, stadt ASC";

                    // When neither branch applies (empty constraint), the selection stays empty
                    // and every geodata row is returned, ordered by plz and then stadt.
                    if (zip != null && zip.length() > 0) {
                        // The GROUP BY is appended to the WHERE text because the groupBy argument
                        // below is null, which gives one row per plz.
                        selection += "plz LIKE ? GROUP BY plz";
                        selectionArgs = new String[] { zip + "%" };
                        orderBy = "plz ASC";
                        displayZip = true;
                    } else if (city != null && city.length() > 0) {
                        selection += "stadt LIKE ? GROUP BY stadt";
                        selectionArgs = new String[] { city + "%" };
                        orderBy = "stadt ASC";
                        displayZip = false;
                    }
                    // The aliases match the MatrixCursor's column names, and "_id" is the column
                    // CursorAdapter requires.
                    cursor = db.query(
                            "geodata",
                            new String[] {
                                    "id as _id",
                                    "plz",
                                    "stadt as stadt",
                                    "lat as lat",
                                    "long as long"
                            },
                            selection, selectionArgs, null, null,
                            orderBy
                    );
                }
            }
            return cursor;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ((TextView) view).setText(convertToString(cursor));
            // Tags each row with its coordinates, read from the aliased lat and long columns.
            view.setTag(new LocationPoint(
                    cursor.getDouble(cursor.getColumnIndex("lat")),
                    cursor.getDouble(cursor.getColumnIndex("long"))
            ));
        }

    }

    /**
     * The pattern is anchored at both ends, so the result is either the whole text or null. For
     * example, "12" gives "12", while "123456" and "12 Main" give null.
     */
    protected static String extractZipFromText(String text) {
        Pattern pattern = Pattern.compile("^[0-9]{2,5}$");
        Matcher matcher = pattern.matcher(text);
        return matcher.find() ? text.substring(matcher.start(), matcher.end()) : null;
    }

    /**
     * Fills adapterResults from the DAO, using the same zip-or-city split as the suggestions
     * query. It returns nothing, so callers read adapterResults afterwards.
     */
    protected void getListLocationsByZipCode(String searchText) {
        List<LocationEntity> listLocation = null;
        try {
            locationDao = locationDatabaseHelper.getLocationDao();

            String zip = extractZipFromText(searchText);
            String city = searchText;

            if ((zip != null) && (zip.length() > 0)) {
                listLocation = locationDao.findLocationsByZip(zip);
            } else if ((city != null) && (city.length() > 0)) {
                listLocation = locationDao.findLocationsByCity(city);
            }

        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
            listLocation = new ArrayList<LocationEntity>();
        }

        // listLocation is null only for empty text, where neither branch ran; in that case
        // adapterResults is left as it was.
        if (listLocation != null) {

            String lastZipCode = "";
            String lastCity = "";

            List<LocationEntity> tempList = new ArrayList<LocationEntity>();

            // skips consecutive entries with the same zip code and city
            for(LocationEntity lc : listLocation){
                // Removes only adjacent duplicates, so it depends on the DAO's ordering. For
                // example, zip/city pairs A/X, A/X, B/X, A/X keep entries 1, 3 and 4. getZipCode
                // and getCity must not return null.
                if (lc.getZipCode().equalsIgnoreCase(lastZipCode) 
                	&&  lc.getCity().equalsIgnoreCase(lastCity)){
                    continue;
                }
                else{
                	tempList.add(lc);
                	lastZipCode = lc.getZipCode();
                	lastCity = lc.getCity();
                }
            }

            listLocation = tempList;

            // Built for any zip or city text, empty after a failed query. Otherwise
            // adapterResults keeps its previous value.
            adapterResults = new LocationsAdapter(getActivity(), listLocation);
        }

    }

    /**
     * Joins the distinct zip codes found within distance of currentLocation with "-". For example,
     * zips 1, 2, 1 give "1-2". A SQLException leaves the list empty, so the result is "".
     */
    protected String getZipCodes(int distance) {
        List<LocationEntity> listZipCode = new ArrayList<LocationEntity>();
        try {
            LocationDao locationDao = locationDatabaseHelper.getLocationDao();
            listZipCode = locationDao.findListLocationEntity(
                    currentLocation.getLatitude(),
                    currentLocation.getLongitude(),
                    distance
            );
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        // removes duplicate zip codes
        for (int i = 0; i < listZipCode.size() - 1; i++) {
            LocationEntity tempLocation = listZipCode.get(i);

            int j = i + 1;
            while (j < listZipCode.size()) {
                if (tempLocation.getZipCode().equals(listZipCode.get(j).getZipCode())) {

                    listZipCode.remove(j);
                } else {
                    j++;
                }
            }
        }

        String result = "";
        for (LocationEntity locationEntity : listZipCode) {
            result += locationEntity.getZipCode() + "-";
        }
        // Drops the trailing "-", for example "1-2-" becomes "1-2"; an empty string is returned
        // unchanged.
        return result.isEmpty() ? result : result.substring(0, result.length() - 1);
    }


    /**
     * Looks up a location entity for fixed coordinates off the UI thread and fills in the form
     * when one is found.
     */
    class SearchZIPByLocationTask extends AsyncTask<Void, Void, LocationEntity> {

        private double lat;
        private double lon;

        public SearchZIPByLocationTask(double lat, double lon) {
            this.lat = lat;
            this.lon = lon;
        }

        /**
         * A SQLException is logged and turns into a null result, so onPostExecute leaves the form
         * as it is.
         */
        protected LocationEntity doInBackground(Void... params) {
            LocationEntity locationEntity = null;

            try {
                locationEntity = locationDatabaseHelper.getLocationDao().findLocationEntityByCoordinates(lat, lon);
            } catch (SQLException e) {
                Log.e(TAG, e.getMessage(), e);
            }

            return locationEntity;
        }

        protected void onPostExecute(LocationEntity result) {
            // Hides the progress bar whether or not a match came back.
            locationProgress.setVisibility(View.INVISIBLE);

            // Runs on the UI thread. The form is filled only when the task was not cancelled and a
            // match exists; setting the text also fires the TextWatcher.
            if (!isCancelled() && result != null) {
                selectedLocation = result;
                zipCode.setText(selectedLocation.toString());
                searchEmpty.setVisibility(View.GONE);
                findLocations.setEnabled(true);
            }
        }
    }
}
