/*
 * Main screen that lets the user pick a store from a spinner, optionally preselects the store
 * nearest to the device, and downloads, opens, updates or cancels the catalog issue for that
 * store's region. After the views are bound, init starts the store loader, and onLoadFinished
 * fills listStoreEntities, rebuilds the spinner and runs the location check, which may ask the
 * user through a dialog first. The download button checks connectivity and starts a worker task
 * directly on Wi-Fi, or shows a size dialog on other networks. Download state lives in two places:
 * the meta row's state and the preference holding the downloaded issue's external id. Worker
 * progress and completion callbacks redraw the views, and cancel events received over EventBus
 * between onStart and onStop delete the issue's files in the background.
 */
package de.galvetix.hornbach.mainscreen;

import static by.alretia.android.common.utils.LogUtils.LOGE;
import static by.alretia.android.common.utils.LogUtils.LOGI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import by.alretia.android.common.fonts.CustomFontTextView;
import by.alretia.android.common.utils.FileUtils;
import by.alretia.android.common.utils.LogUtils;
import by.alretia.android.common.utils.UIUtils;
import by.alretia.android.common.worker.ExecutionRuntimeException;
import by.alretia.android.common.worker.ProgressTracker;
import by.alretia.android.common.worker.TaskResult;
import by.alretia.android.common.worker.WorkerServiceAware;
import by.alretia.android.common.worker.events.TaskCanceledEvent;
import by.alretia.android.common.worker.tasks.HttpDownloadTask;

import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;

import de.greenrobot.event.EventBus;
import de.galvetix.hornbach.HornbachActivity;
import de.galvetix.hornbach.HornbachConfiguration;
import de.galvetix.hornbach.HornbachConstants;
import de.galvetix.hornbach.HornbachPreferences_;
import de.galvetix.hornbach.R;
import de.galvetix.hornbach.db.HornbachDatabaseHelper;
import de.galvetix.hornbach.db.dao.HornbachIssueMetaDao;
import de.galvetix.hornbach.db.entities.HornbachIssueMeta;
import de.galvetix.hornbach.db.entities.StoreEntity;
import de.galvetix.hornbach.info.WebViewActionBarActivity_;
import de.galvetix.hornbach.pdf.HornbachBrowseIssueActivity_;
import de.galvetix.hornbach.stores.LocationPoint;
import de.galvetix.hornbach.utils.AlertDialogClickListener;
import de.galvetix.hornbach.utils.AlertDialogResultFragment;
import de.galvetix.hornbach.utils.NetworkUtils;
import de.galvetix.hornbach.utils.WebtrendsUtil;
import de.galvetix.hornbach.website.WebViewFragment;
import de.galvetix.okm.db.dao.IssueDao;
import de.galvetix.okm.db.entities.Issue;
import de.galvetix.okm.db.masterdata.IssueState;
import de.galvetix.okm.ui.fragments.KioskIssuesFragment;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.api.BackgroundExecutor;

/**
 * Acts as the store loader's callback, the listener for its own alert dialogs and the spinner's
 * selection listener, so all three feed the same fields.
 */
@SuppressLint({"DefaultLocale"})
@EFragment(R.layout.main_fragment)
public class MainHornbachFragment extends KioskIssuesFragment implements LoaderManager.LoaderCallbacks<List<StoreEntity>>,
        AlertDialogClickListener, AdapterView.OnItemSelectedListener {

    public static final String TAG = LogUtils.makeLogTag(MainHornbachFragment.class);

    // Name of a private preferences file read through the application context, separate from the
    // generated hornbachPreferences.
    public static final String APP_PREFERENCES = "settings";

    // Key for the user's answer to the GPS dialog; while it is absent, checkUseCurrentLocation
    // keeps asking.
    public static final String APP_PREFERENCES_USE_CURRENT_LOCATION = "use_current_location";

    // Bundle key under which percents survives recreation of the fragment.
    private static final String KEY_PERCENTS = "percents";
    // Timeouts in milliseconds for the size request in getSizeFileByUrl: 10 s to read, 15 s to
    // connect.
    private static final int READ_TIME_OUT = 10000;
    private static final int CONNECTION_TIME_OUT = 15000;

    // Assigned only when useCurrentLocation is true and set back to null in onStop;
    // setCurrentLocationOrUpdate and stopLocationUpdates dereference it without a null check.
    private LocationManager locationManager;

    // Dialog registered under the shared dialog tag; while non-null, buildAlertMessageNoGps shows
    // no second GPS dialog. Both GPS buttons reset it to null.
    private AlertDialogResultFragment alertDialog;

    // Application context taken in init and used for preferences and strings, so those calls do
    // not depend on the current activity.
    private Context context;

    // Stores from the loader in loader order; spinner index i + 1 shows the city of store i.
    private List<StoreEntity> listStoreEntities = new ArrayList<StoreEntity>();

    // Last value read from preferences in checkUseCurrentLocation; onStop uses it to decide
    // whether updates must be removed.
    private boolean useCurrentLocation;

    @ViewById
    ProgressBar progressBar;

    @ViewById
    Button buttonDownloadCatalog;

    @ViewById
    ImageButton locationUpdate;

    @ViewById
    ImageButton cancelButton;

    @ViewById
    TextView percentage;

    @ViewById
    Button buttonOpenCatalog;

    @ViewById
    Button buttonOpenOnlineCatalog;

    @ViewById
    RelativeLayout downloadCatalogLayout;

    @ViewById
    RelativeLayout downloadingCatalogLayout;

    @ViewById
    CustomFontTextView catalogDescriptionFirst;

    @ViewById
    Spinner listCities;

    @ViewById
    TextView downloadedText;

    // Replaced with a new adapter on every refreshSpinner call.
    private ArrayAdapter<String> spinnerAdapter;

    @Bean(HornbachConfiguration.class)
    protected HornbachConfiguration configuration;

    @Pref
    HornbachPreferences_ hornbachPreferences;

    // Overall download progress in percent (0–100), written by updateProgressBarTextViews and kept
    // across recreation.
    int percents = 0;

    // Store index of the current choice: the spinner position minus one, so -1 means the default
    // label. getNearestStorePosition also writes it, and readers clamp it with Math.max(…, 0) to
    // fall back to the first store.
    private int selectedPosition;

    // Returns the generated subclass, which binds the annotated views, bean, preferences and click
    // handlers.
    public static MainHornbachFragment newInstance() {
        return new MainHornbachFragment_();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_PERCENTS, percents);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restored before super.onCreate so the value is in place before any later lifecycle
        // callback reads it.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_PERCENTS))
                percents = savedInstanceState.getInt(KEY_PERCENTS);
        }
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void init() {
        // A dialog that outlived a recreation is still in the fragment manager but holds its
        // listener weakly, so it is pointed at this new instance.
        alertDialog = (AlertDialogResultFragment) getActivity().getSupportFragmentManager().findFragmentByTag(
                AlertDialogResultFragment.TAG);
        if (alertDialog != null) {
            alertDialog.setOnClickListener(new WeakReference<AlertDialogClickListener>(this));
        }
        context = getActivity().getApplicationContext();
        // Loader id 0; the stores arrive in onLoadFinished, which also fills the spinner.
        getLoaderManager().initLoader(0, null, this);
        // A stored external id is written as soon as a download starts, so this branch covers
        // finished and running downloads alike and redraws from the stored meta row.
        if (isAnyCatalogDownloaded()) {
            String externalId = hornbachPreferences.getDownloadedIssueExternalId().get();
            HornbachIssueMeta hornbachIssueMeta = null;
            try {
                hornbachIssueMeta = ((HornbachDatabaseHelper) getHelper()).getHornbachIssueMetaDao().findByExternalId(
                        externalId);
            } catch (SQLException e) {
                LOGE(TAG, e.getMessage(), e);
            }
            // If the lookup failed, the meta is null, and refreshViews without the error flag
            // leaves the views as they are.
            refreshViews(hornbachIssueMeta);
        } else {
            downloadCatalogLayout.setVisibility(View.VISIBLE);
        }
    }

    // Builds the spinner labels: for stores A, B, C it returns [default label, A's city, B's city,
    // C's city], which gives the +1 offset used everywhere else.
    private List<String> getListCities() {
        List<String> listCities = new ArrayList<String>();
        for (StoreEntity storeEntity : listStoreEntities) {
            listCities.add(storeEntity.getCity());
        }
        listCities.add(0, getString(R.string.default_store_value));
        return listCities;
    }

    @Override
    public Loader<List<StoreEntity>> onCreateLoader(int id, Bundle args) {
        return new StoreEntityLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<StoreEntity>> loader, List<StoreEntity> data) {
        // The list is cleared first, so a reload replaces the stores instead of appending them;
        // the activity receives the same data, even when it is null.
        listStoreEntities.clear();
        ((HornbachActivity) getActivity()).setListStores(data);
        // On null data the list stays empty, the download button is not enabled here and the
        // spinner is not built.
        if (data != null) {
            listStoreEntities.addAll(data);
            buttonDownloadCatalog.setEnabled(true);
            // -1 selects spinner index 0, the default label, until a location fix picks a store.
            refreshSpinner(-1);
            // Runs only after the spinner exists, because a location fix rebuilds it with the
            // nearest store selected.
            checkUseCurrentLocation();
        }
    }

    private void refreshSpinner(int position) {
        spinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.textview_spinner_item, getListCities());
        spinnerAdapter.setDropDownViewResource(R.layout.textview_spinner_dropdown_item);
        listCities.setAdapter(spinnerAdapter);
        // Store index i sits at spinner index i + 1; -1 selects the default label at 0.
        listCities.setSelection(position + 1, true);
        listCities.setOnItemSelectedListener(this);
    }

    @Override
    public void onLoaderReset(Loader<List<StoreEntity>> loader) {
    }

    // Runs on the UI thread and does nothing once the fragment is detached.
    @UiThread
    void checkUseCurrentLocation() {
        if (isAdded()) {
            // getAll().get returns null only when the key was never written, which tells "not
            // answered yet" apart from a stored false. On the first run the dialog is shown, and
            // the read below yields false, so the location is not used until the positive button
            // stores true and calls this method again.
            if (context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE).getAll()
                    .get(APP_PREFERENCES_USE_CURRENT_LOCATION) == null) {
                buildAlertMessageNoGps();
            }
            useCurrentLocation = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE).getBoolean(
                    APP_PREFERENCES_USE_CURRENT_LOCATION, false);
            if (useCurrentLocation) {
                // Obtained only here, so location work happens only after the user agreed.
                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                setCurrentLocationOrUpdate(getLocationProvider());
            }
        }
    }

    // Shows the GPS question once at a time; it cannot be cancelled, so one of the two buttons
    // must answer it, and its id "GPS" routes the click in the button handlers.
    private void buildAlertMessageNoGps() {
        if (alertDialog == null) {
            alertDialog = AlertDialogResultFragment.newInstance("GPS", "", getString(R.string.dialog_message_no_gps),
                    getString(R.string.dialog_yes), getString(R.string.dialog_no), -1);
            alertDialog.setOnClickListener(new WeakReference<AlertDialogClickListener>(this));
            alertDialog.setCancelable(false);
            alertDialog.show(getActivity().getSupportFragmentManager(), AlertDialogResultFragment.TAG);
        }
    }

    private void buildAlertMessageWifi() {
        // Fetches the catalog size over the network off the UI thread, then builds the dialog on
        // it while the screen is still shown.
        final Handler handler = new Handler();
        // The handler was created on the calling (UI) thread, so the posted dialog code runs there
        // while the size request runs on the background executor.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String size = getSizeFileByUrl();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the dialog if the user left the screen while the size was being
                        // fetched.
                        if (!isResumed()) {
                            return;
                        }
                        // The size text is either one decimal in megabytes, such as "12.3", or the
                        // "--.-" placeholder.
                        String message = String.format(getString(R.string.dialog_message_wifi), size);
                        // Id "Wifi": its positive button opens the system settings in
                        // onPositiveButtonClick, and its negative button does nothing, so this
                        // path does not start a download.
                        AlertDialogResultFragment f = AlertDialogResultFragment.newInstance("Wifi", "Profibuch", message,
                                getString(R.string.dialog_yes), getString(R.string.dialog_no), -1);
                        f.setOnClickListener(new WeakReference<AlertDialogClickListener>(MainHornbachFragment.this));
                        f.show(getActivity().getSupportFragmentManager(), AlertDialogResultFragment.TAG);
                    }
                });
            }
        });
    }

    // Returns the catalog's zip size in megabytes with one decimal, or "--.-" when there are no
    // stores, no meta row for the region, an I/O error or a non-HTTPS URL.
    private String getSizeFileByUrl() {
        // Allows network access on the calling thread, which buildAlertMessageWifi keeps off the
        // UI thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        String s;
        if (listStoreEntities != null && listStoreEntities.size() != 0) {
            // The size is taken for the store on the spinner (the first while it shows its label).
            StoreEntity storeEntity = listStoreEntities.get(Math.max(selectedPosition, 0));
            HornbachIssueMeta hornbachIssueMeta = getHornbachIssueMetaBySelectedStore(storeEntity);
            if (hornbachIssueMeta == null) {
                s = "--.-";
            } else {
                String urlIssue = hornbachIssueMeta.getFullZipUrl();
                try {
                    URL url = new URL(urlIssue);
                    // An http URL gives a connection that is not an HttpsURLConnection; the
                    // ClassCastException is caught below and yields the placeholder.
                    HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
                    // Sends the configured login and password as a Basic authorization header, as
                    // the download task does.
                    https.setRequestProperty("Authorization", "Basic " + HttpDownloadTask
                            .encodeCredentials(configuration.getHttpAuthLogin(), configuration.getHttpAuthPassword()));
                    https.setConnectTimeout(CONNECTION_TIME_OUT);
                    https.setReadTimeout(READ_TIME_OUT);
                    // Reading the content length sends the request; the value is -1 when the
                    // server gives no length.
                    float sizeFile = https.getContentLength();
                    // Example: 52428800 bytes / 1024 / 1024 = 50.0, formatted as "50.0". The
                    // default locale is used, so the separator may be a comma.
                    return sizeFile < 0 ? "--.-" : String.format("%.1f", sizeFile / 1024 / 1024);
                } catch (MalformedURLException e) {
                    Log.e(TAG, e.getMessage(), e);
                    // A malformed URL is rethrown and leaves the background runnable, so no size
                    // dialog is posted in that case.
                    throw new ExecutionRuntimeException(e);
                } catch (IOException e) {
                    // Both this and the cast failure fall through to the placeholder below.
                    Log.e(TAG, e.getMessage(), e);
                } catch (ClassCastException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                s = "--.-";
            }
        } else {
            s = "--.-";
        }
        return s;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes updates so the listener does not fire after stop. The listener is kept, so a
        // later check can request updates again.
        if (useCurrentLocation && locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
            // Cleared so a later checkUseCurrentLocation fetches a fresh manager.
            locationManager = null;
        }
        // Pairs with the registration in onStart, so cancel events are received only while the
        // fragment is started.
        EventBus.getDefault().unregister(this);
    }

    // With a null provider nothing happens. A last fix younger than 30 s (1000 * 30 ms) is used at
    // once; an older or missing fix asks for updates with a minimum time of 1 ms and a distance of
    // 0. The listener then stops them and calls this method again, and the new fix passes the age
    // test.
    void setCurrentLocationOrUpdate(String provider) {
        if (provider != null) {
            Location lastKnownLocation = locationManager.getLastKnownLocation(provider);
            boolean suitable = lastKnownLocation != null
                    && (System.currentTimeMillis() - lastKnownLocation.getTime()) < 1000 * 30;
            if (suitable) {
                double lat = lastKnownLocation.getLatitude();
                double lon = lastKnownLocation.getLongitude();
                LOGI(TAG, "(Lat;Long): " + lat + " , " + lon);
                // The fix may come through the listener after the fragment has left its activity,
                // so the activity is checked first.
                if (getActivity() != null) {
                    ((HornbachActivity) getActivity()).setCurrentLocation(new LocationPoint(lat, lon));
                    // getNearestStorePosition also sets selectedPosition; the rebuilt spinner
                    // shows that store at index + 1.
                    refreshSpinner(getNearestStorePosition(lat, lon));
                }
            } else {
                if (locationListener != null) {
                    locationManager.requestLocationUpdates(provider, 1, 0, locationListener);
                }
            }
        }
    }

    // Linear scan for the store closest to the point by Location.distanceBetween (metres), with -1
    // as the "no minimum yet" marker. Ties keep the earlier store because the comparison is
    // strict: distances 1200, 800, 800 give index 1. An empty list returns -1, which selects the
    // default label.
    private int getNearestStorePosition(final double lat, final double lon) {
        double minDistance = -1;
        selectedPosition = -1;
        for (int i = 0; i < listStoreEntities.size(); i++) {
            StoreEntity storeEntity = listStoreEntities.get(i);
            float[] distance = new float[1];
            Location.distanceBetween(storeEntity.getLatitude(), storeEntity.getLongitude(), lat, lon, distance);
            if (distance[0] < minDistance || minDistance == -1) {
                minDistance = distance[0];
                selectedPosition = i;
            }
        }
        return selectedPosition;
    }

    // Called only from the listener, after checkUseCurrentLocation assigned locationManager.
    void stopLocationUpdates() {
        locationManager.removeUpdates(locationListener);
    }

    // Coarse accuracy and enabled providers only; the result is null when none fits, which
    // setCurrentLocationOrUpdate treats as "do nothing".
    protected String getLocationProvider() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        String provider = locationManager.getBestProvider(criteria, true);
        return provider;
    }

    // The first fix removes the updates and re-evaluates the best provider, which turns the
    // continuous request into a single lookup.
    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            stopLocationUpdates();
            setCurrentLocationOrUpdate(getLocationProvider());
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    public void onPositiveButtonClick(String id) {
        // "GPS" stores true and runs the check again at once; any other id, such as the Wi-Fi size
        // dialog, opens the system settings.
        if (id.equals("GPS")) {
            alertDialog = null;
            context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE).edit()
                    .putBoolean(APP_PREFERENCES_USE_CURRENT_LOCATION, true).commit();
            checkUseCurrentLocation();
        } else {
            startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }

    @Override
    public void onNegativeButtonClick(String id) {
        // Storing false means the GPS dialog is not shown again, and later checks skip location
        // work.
        if (id.equals("GPS")) {
            alertDialog = null;
            context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE).edit()
                    .putBoolean(APP_PREFERENCES_USE_CURRENT_LOCATION, false).commit();
        }
    }

    // Re-runs the location check; it uses the location only if the user earlier agreed.
    @Click
    void locationUpdate() {
        checkUseCurrentLocation();
    }

    // Order: no internet gives the info dialog; Wi-Fi starts the download; any other network only
    // shows the size dialog. A download is therefore queued from here only on Wi-Fi.
    @Click
    void buttonDownloadCatalog() {
        ConnectivityManager manager = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (!NetworkUtils.isInternetAvailable(getActivity())) {
            buildAlertMessageNoInternetConnection();
        } else {
            if (wifi.isConnected()) {
                downloadCatalogIfWifiConnection();
            } else {
                buildAlertMessageWifi();
            }
        }
    }

    // Single-button dialog whose listener reference holds null, so its click does not reach this
    // fragment.
    private void buildAlertMessageNoInternetConnection() {
        String message = getString(R.string.dialog_message_no_internet_connection);
        AlertDialogResultFragment f = AlertDialogResultFragment.newInstance("Wifi", "Profibuch", message,
                getString(R.string.dialog_yes), null, -1);
        f.setOnClickListener(new WeakReference<AlertDialogClickListener>(null));
        f.show(getActivity().getSupportFragmentManager(), AlertDialogResultFragment.TAG);
    }

    // The airplane setting is read from Settings.System below API 17 and from Settings.Global from
    // then on, with 0 (off) as the default.
    public static boolean isAirplaneModeOn(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        } else {
            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        }
    }

    private void downloadCatalogIfWifiConnection() {
        // Like the size check, the catalog is chosen from the region of the store on the spinner.
        // If no meta row matches, nothing starts.
        StoreEntity storeEntity = listStoreEntities.get(Math.max(selectedPosition, 0));
        HornbachIssueMeta hornbachIssueMeta = getHornbachIssueMetaBySelectedStore(storeEntity);
        if (hornbachIssueMeta != null) {
            // The download is queued first; the meta is then kept as the root view's tag.
            downloadCatalog(hornbachIssueMeta);
            getView().setTag(hornbachIssueMeta);

            // Analytics failures are only logged and do not affect the started download.
            try {
                Map<String, String> customData = new HashMap<String, String>();
                customData.put("DCSext.event_act", "download");
                customData.put("WT.dl", "99");
                WebtrendsUtil.onButtonClickEvent("Download button click event", customData);
            } catch (IllegalWebtrendsParameterValueException e) {
                LOGE(TAG, e.getMessage(), e);
            }
        }
    }

    // Opens the stored catalog, or re-downloads it when its meta says it needs an update. The
    // analytics event below is sent in both cases and also after a database error.
    @Click
    void buttonOpenCatalog() {
        String downloadedCatalogExternalId = hornbachPreferences.getDownloadedIssueExternalId().get();

        try {
            HornbachIssueMetaDao hornbachIssueMetaDao = ((HornbachDatabaseHelper) getHelper())
                    .getHornbachIssueMetaDao();
            HornbachIssueMeta hornbachIssueMeta = hornbachIssueMetaDao.findByExternalId(downloadedCatalogExternalId);

            // Check is catalog need to be updated?
            if (hornbachIssueMeta.isNeedUpdate()) {
                hornbachIssueMeta.setState(IssueState.DOWNLOADING_FULL);
                // Database failures here are only logged, so the download task below is still
                // queued.
                try {
                    ((HornbachDatabaseHelper) getHelper()).getHornbachIssueMetaDao().update(hornbachIssueMeta);

                    IssueDao issueDao = getHelper().getIssueDao();
                    // The stored Issue row is deleted before the new full download is queued.
                    Issue issue = issueDao.findByExtenalId(downloadedCatalogExternalId);
                    issueDao.delete(issue);
                } catch (SQLException e) {
                    Log.e(TAG, e.getMessage(), e);
                }

                // Start task to download Catalog
                final WorkerServiceAware workerActivity = (WorkerServiceAware) getActivity();
                workerActivity.getWorkerService().addTask(getTaskFactory().createDownloadFullIssueTask(hornbachIssueMeta));
                refreshViews(hornbachIssueMeta);
            } else {
                Intent intent = new Intent(getActivity(), HornbachBrowseIssueActivity_.class);
                intent.putExtra(HornbachConstants.Extra.EXTERNAL_ID, hornbachIssueMeta.getExternalId());
                intent.putExtra(HornbachConstants.Extra.TAB_ID_PRESSED, R.id.tab_pdf);
                intent.putExtra(HornbachConstants.Extra.CATALOG_TITLE, hornbachIssueMeta.getTitle());
                // Request code 1 is sent through the activity, so the result goes to the activity,
                // not to this fragment.
                getActivity().startActivityForResult(intent, 1);
            }

        } catch (SQLException e) {
            LOGE(TAG, e.getMessage(), e);
        }

        try {
            Map<String, String> customData = new HashMap<String, String>();
            customData.put("DCSext.event_act", "oeffnen");
            customData.put("WT.dl", "99");
            WebtrendsUtil.onButtonClickEvent("Open button click event", customData);
        } catch (IllegalWebtrendsParameterValueException e) {
            LOGE(TAG, e.getMessage(), e);
        }
    }

    @Click
    void buttonOpenOnlineCatalog() {
        // Tablets get the online catalog in a popup activity; other devices swap a WebViewFragment
        // into the container and add it to the back stack, so Back returns here.
        if (UIUtils.isHoneycombTablet(getActivity())) {
            Intent intent = new Intent(getActivity(), WebViewActionBarActivity_.class);
            intent.putExtra(HornbachConstants.Extra.TAB_ID_PRESSED, R.id.tab_pdf);
            intent.putExtra(HornbachConstants.Extra.URL, getString(R.string.getUrlOnlineCatalog));
            intent.putExtra(HornbachConstants.Extra.IS_POPUP, true);
            getActivity().startActivityForResult(intent, 1);
        } else {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, WebViewFragment.newInstance(getString(R.string.getUrlOnlineCatalog), true), WebViewFragment.TAG).addToBackStack(null)
                    .commit();
        }
    }

    // Start download catalog task
    private void downloadCatalog(HornbachIssueMeta hornbachIssueMeta) {
        // Order: the state is saved as downloading, the preference id is written (which open,
        // cancel and the next init read), the task is queued and then the views are redrawn.
        hornbachIssueMeta.setState(IssueState.DOWNLOADING_FULL);
        try {
            ((HornbachDatabaseHelper) getHelper()).getHornbachIssueMetaDao().update(hornbachIssueMeta);
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        // apply() writes the preference asynchronously; the in-memory value is already updated for
        // the reads that follow.
        hornbachPreferences.edit().getDownloadedIssueExternalId().put(hornbachIssueMeta.getExternalId()).apply();
        WorkerServiceAware workerActivity = (WorkerServiceAware) getActivity();
        workerActivity.getWorkerService().addTask(getTaskFactory().createDownloadFullIssueTask(hornbachIssueMeta));
        refreshViews(hornbachIssueMeta);
    }

    // Normal redraw, without the error layout.
    private void refreshViews(HornbachIssueMeta hornbachIssueMeta) {
        refreshViews(hornbachIssueMeta, false);
    }

    // Three outcomes: the error flag shows the downloading layout with error text; a catalog not
    // yet downloaded switches between the download and downloading layouts by isDownloading; a
    // downloaded one shows the open button labelled "actualize" or "open" by isNeedUpdate. A null
    // meta without the error flag changes nothing.
    private void refreshViews(HornbachIssueMeta hornbachIssueMeta, boolean error) {
        if (error) {
            downloadedText.setText(R.string.downloaded_error);
            percentage.setVisibility(View.GONE);
            downloadCatalogLayout.setVisibility(View.GONE);
            downloadingCatalogLayout.setVisibility(View.VISIBLE);
        } else if (hornbachIssueMeta != null) {
            if (!hornbachIssueMeta.isDownloaded()) {
                convertBytesToMegabytes(0f);
                downloadedText.setText(context.getString(R.string.downloaded_wait));
                percentage.setVisibility(View.GONE);
                downloadCatalogLayout.setVisibility(hornbachIssueMeta.isDownloading() ? View.GONE : View.VISIBLE);
                downloadingCatalogLayout
                        .setVisibility(hornbachIssueMeta.isDownloading() ? View.VISIBLE : View.GONE);
                // The progress bar is tagged with the issue's external id.
                progressBar.setTag(hornbachIssueMeta.getExternalId());
                // Indeterminate while the issue is not yet downloading, and determinate once bytes
                // are flowing.
                progressBar.setIndeterminate(hornbachIssueMeta.isDownloading() ? false : true);
                buttonOpenCatalog.setVisibility(View.GONE);
            } else {

                buttonOpenCatalog.setVisibility(View.VISIBLE);
                if (hornbachIssueMeta.isNeedUpdate()) {
                    buttonOpenCatalog.setText(getString(R.string.btn_actualize_catalog));
                } else {
                    buttonOpenCatalog.setText(getString(R.string.btn_open_catalog));
                }
                downloadingCatalogLayout.setVisibility(View.GONE);
                catalogDescriptionFirst.setText(getString(R.string.main_screen_text3));
            }
        }
    }

    // Region lookup for a store; a database error is logged and gives null, which callers treat as
    // "no catalog".
    private HornbachIssueMeta getHornbachIssueMetaBySelectedStore(StoreEntity storeEntity) {
        HornbachIssueMeta hornbachIssueMeta = null;
        try {
            HornbachIssueMetaDao hornbachIssueMetaDao = ((HornbachDatabaseHelper) getHelper())
                    .getHornbachIssueMetaDao();
            hornbachIssueMeta = hornbachIssueMetaDao.findByRegion(storeEntity.getRegion());
        } catch (SQLException e) {
            LOGE(TAG, e.getMessage(), e);
        }
        return hornbachIssueMeta;
    }

    // Meta row that the DAO reports as downloading, or null when there is none or the query
    // failed.
    private HornbachIssueMeta getHornbachIssueMetaDownloading() {
        HornbachIssueMeta hornbachIssueMeta = null;
        try {
            HornbachIssueMetaDao hornbachIssueMetaDao = ((HornbachDatabaseHelper) getHelper())
                    .getHornbachIssueMetaDao();
            hornbachIssueMeta = hornbachIssueMetaDao.findDownloadingIssue();
        } catch (SQLException e) {
            LOGE(TAG, e.getMessage(), e);
        }
        return hornbachIssueMeta;
    }

    // Lookup by external id; null on error, which deleteArchiveAndFiles treats as nothing to
    // delete.
    private HornbachIssueMeta getHornbachIssueMetaById(String externalId) {
        HornbachIssueMeta hornbachIssueMeta = null;
        try {
            HornbachIssueMetaDao hornbachIssueMetaDao = ((HornbachDatabaseHelper) getHelper())
                    .getHornbachIssueMetaDao();
            hornbachIssueMeta = hornbachIssueMetaDao.findByExternalId(externalId);
        } catch (SQLException e) {
            LOGE(TAG, e.getMessage(), e);
        }
        return hornbachIssueMeta;
    }

    // Called through the base class and on a finished task. Once the downloading meta reports as
    // downloaded, its id is stored again so the open button finds it, and the views are redrawn.
    @Override
    protected void refreshIssues() {
        HornbachIssueMeta hornbachIssueMeta = getHornbachIssueMetaDownloading();

        if (hornbachIssueMeta != null) {
            if (hornbachIssueMeta.isDownloaded()) {
                hornbachPreferences.edit().getDownloadedIssueExternalId().put(hornbachIssueMeta.getExternalId())
                        .apply();
            }
            refreshViews(hornbachIssueMeta);
        }
    }

    @Click
    void cancelButtonClicked() {

        // Cancels first; the analytics event follows and its failure is only logged.
        onCancelDownloading();

        try {
            Map<String, String> customData = new HashMap<String, String>();

            customData.put("DCSext.event_act", "abbruch");
            customData.put("WT.dl", "99");
            WebtrendsUtil.onButtonClickEvent("Cancel button click event", customData);
        } catch (IllegalWebtrendsParameterValueException e) {
            LOGE(TAG, e.getMessage(), e);
        }
    }

    // Order: the state is reset to NONE and saved, the stored id is removed (so init shows the
    // download layout next time), the views are redrawn as "not downloading", and then the worker
    // task with the issue's external id is cancelled.
    public void onCancelDownloading() {
        String externalId = hornbachPreferences.getDownloadedIssueExternalId().get();
        HornbachIssueMeta hornbachIssueMeta = null;
        try {
            HornbachIssueMetaDao hornbachIssueMetaDao = ((HornbachDatabaseHelper) getHelper())
                    .getHornbachIssueMetaDao();
            hornbachIssueMeta = hornbachIssueMetaDao.findByExternalId(externalId);
            hornbachIssueMeta.setState(IssueState.NONE);

            hornbachIssueMetaDao.update(hornbachIssueMeta);
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        hornbachPreferences.edit().getDownloadedIssueExternalId().remove();

        refreshViews(hornbachIssueMeta);

        WorkerServiceAware workerActivity = (WorkerServiceAware) getActivity();
        workerActivity.getWorkerService().cancelTask(hornbachIssueMeta.getExternalId());
    }

    @Override
    public void taskProgressUpdated(ProgressTracker progressTracker) {
        // The base class handles the progress first; this screen's text views are updated
        // afterwards.
        super.taskProgressUpdated(progressTracker);
        updateProgressBarTextViews(progressTracker);
    }

    // Child tracker 0 supplies the byte counts, and the overall progress (a fraction) gives
    // percents. Example: overall 0.456 → 45, and child 12582912 of 52428800 bytes → "12.00" of
    // "50.00". From 99 on, the wait text replaces the byte counts; the percentage view is hidden
    // in both branches.
    private void updateProgressBarTextViews(ProgressTracker progressTracker) {
        ProgressTracker downloadCatalogProgressTracker = progressTracker.getChildTracker(0);
        String downloadProgress = convertBytesToMegabytes(downloadCatalogProgressTracker.getProgress());
        String downloadProgressMax = convertBytesToMegabytes(downloadCatalogProgressTracker.getProgressMax());
        percents = (int) (progressTracker.getProgress() * 100);
        percentage.setText(String.format(getString(R.string.downloaded_percent), percents));
        Log.d("percent", "update percents :" + percents);
        if (percents < 99) {
            downloadedText.setText(String.format(getString(R.string.downloaded_text), downloadProgress,
                    downloadProgressMax));
            percentage.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else if (percents >= 99) {
            downloadedText.setText(context.getString(R.string.downloaded_wait));
            percentage.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    // A non-empty stored id counts as a catalog, whether its download is finished or still
    // running.
    private boolean isAnyCatalogDownloaded() {
        return hornbachPreferences.getDownloadedIssueExternalId().get().length() > 0 ? true : false;
    }

    // Example: 5242880 bytes / 1024 / 1024 = 5.0, formatted as "5.00" in the default locale.
    private static String convertBytesToMegabytes(float byteSize) {
        return roundToTwoDigits(byteSize / 1024f / 1024f);
    }

    private static String roundToTwoDigits(float catalogSize) {
        return String.format("%.2f", catalogSize);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the default label, which gives -1 and sends no analytics event; position p
        // maps to store p − 1.
        selectedPosition = position - 1;
        if (position != 0) {
            StoreEntity storeEntity = listStoreEntities.get(position - 1);
            Map<String, String> customData = new HashMap<String, String>();
            customData.put("DCSext.hb_markt", String.valueOf(storeEntity.getMarktnummer()));
            customData.put("DCSext.event_act", "marktauswahl");
            customData.put("WT.dl", "99");
            try {
                WebtrendsUtil.onCustomEvent("Choose market", customData);
            } catch (IllegalWebtrendsParameterValueException e) {
                LOGE(TAG, e.getMessage(), e);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void taskCompleted(TaskResult result) {
        super.taskCompleted(result);
        HornbachIssueMeta fullIssue = getHornbachIssueMetaDownloading();
        switch (result.getStatus()) {
            case FINISHED:
                // Success only redraws through refreshIssues, which also stores the finished
                // issue's id.
                refreshIssues();
                break;
            default:
                // if catalog downloaded with error (its task has the catalog's id).
                if (fullIssue != null && fullIssue.getExternalId().equals(result.getTaskId())) {
                    // On failure the state is reset and saved, and the error view is shown.
                    fullIssue.setState(IssueState.NONE);
                    try {
                        ((HornbachDatabaseHelper) getHelper()).getHornbachIssueMetaDao().update(fullIssue);
                    } catch (SQLException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                    refreshViews(fullIssue, true);
                }
        }
    }

    // Delivered by EventBus while the fragment is registered; the task id is the issue's external
    // id, so the matching files are removed.
    public void onEvent(TaskCanceledEvent e) {
        String externalId = (String) e.taskId;
        deleteArchiveAndFiles(externalId);
    }

    // Runs on a background thread; it deletes the unzipped folder and the downloaded zip for the
    // issue, and does nothing if no meta row matches.
    @Background
    public void deleteArchiveAndFiles(String externalId) {
        HornbachIssueMeta issueMeta = getHornbachIssueMetaById(externalId);
        if (issueMeta != null) {
            FileUtils.deleteRecursively(configuration.getIssueUnzipPath(issueMeta));
            FileUtils.deleteRecursively(configuration.getIssueDownloadPath(issueMeta.getFullZipUrl()));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with the unregistration in onStop.
        EventBus.getDefault().register(this);
    }

}
