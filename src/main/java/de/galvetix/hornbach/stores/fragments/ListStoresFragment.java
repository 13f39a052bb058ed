/*
 * Lists the stores near a location within a given radius, sorted from nearest to farthest, and
 * opens a store's details when a row is tapped. The arguments carry latitude, longitude and
 * radius, and init reads them and takes the database helper from the host, which must be a
 * StoresMapActivity. onActivityCreated then shows a progress dialog and starts a loader that
 * queries the stores. When loading finishes, the shared list is refilled, sorted by distance and
 * the adapter refreshed, then the dialog is hidden on the UI thread. The adapter holds the same
 * list instance as the fragment.
 */
package de.galvetix.hornbach.stores.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import by.alretia.android.common.fonts.CustomFontTextView;
import by.alretia.android.common.utils.LogUtils;
import by.alretia.android.common.utils.UIUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.galvetix.hornbach.HornbachConstants;
import de.galvetix.hornbach.R;
import de.galvetix.hornbach.db.StoresDatabaseHelper;
import de.galvetix.hornbach.db.entities.StoreEntity;
import de.galvetix.hornbach.stores.LocationPoint;
import de.galvetix.hornbach.stores.activities.StoresMapActivity;
import de.galvetix.hornbach.stores.loader.NearestStoresEntityLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * The fragment displays information about nearest stores.
 */
@EFragment(R.layout.stores_search_result_listview)
public class ListStoresFragment extends DialogProgressFragment implements
        LoaderManager.LoaderCallbacks<List<StoreEntity>>, AdapterView.OnItemClickListener {

    public static final String TAG = LogUtils.makeLogTag(ListStoresFragment.class);
    @ViewById(R.id.empty_list)
    TextView emptyListView;
    @ViewById
    LinearLayout mainLayout;
    @ViewById
    ListView listView;
    private StoresFoundListAdapter adapter;
    /**
     * Shared with the adapter by reference, so it is cleared and refilled, never reassigned, and
     * the adapter keeps seeing its contents.
     */
    private List<StoreEntity> listStores = new ArrayList<StoreEntity>();
    private int radius;
    private LocationPoint selectedLocation;
    private StoresDatabaseHelper databaseHelper;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The loader is started here because AfterViews init runs earlier, in onViewCreated, and
        // has already set the radius, location and helper that onCreateLoader reads.
        super.onActivityCreated(savedInstanceState);

        // show progress dialog while data is fetching from db
        showProgressDialog();

        // init the loader
        getLoaderManager().initLoader(0, null, this);
    }

    public static ListStoresFragment newInstance(double lat, double lon, int radius) {
        ListStoresFragment f = new ListStoresFragment_();
        Bundle args = new Bundle();
        args.putDouble(HornbachConstants.Extra.LOCATION_LAT, lat);
        args.putDouble(HornbachConstants.Extra.LOCATION_LON, lon);
        args.putInt(HornbachConstants.Extra.LOCATION_RADIUS, radius);
        f.setArguments(args);
        return f;
    }

    @AfterViews
    protected void init() {
        /**
         * Get the radius for searching and selected location.
         */
        Bundle args = getArguments();
        radius = args.getInt(HornbachConstants.Extra.LOCATION_RADIUS);
        selectedLocation = new LocationPoint(args.getDouble(HornbachConstants.Extra.LOCATION_LAT), args
                .getDouble(HornbachConstants.Extra.LOCATION_LON));

        /**
         * get database helper instance
         */
        databaseHelper = ((StoresMapActivity) getActivity()).getStoresDatabaseHelper();

        adapter = new StoresFoundListAdapter(getActivity(), listStores);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setEmptyView(emptyListView);
        mainLayout.setBackgroundResource(UIUtils.isHoneycombTablet(getActivity()) ? R.drawable.bg_search_tablet : android.R.color.white);
    }

    @Override
    public Loader<List<StoreEntity>> onCreateLoader(int id, Bundle args) {
        // Receives the helper, location and radius set in init; initLoader with id 0 reuses an
        // existing loader across configuration changes instead of calling this method again.
        return new NearestStoresEntityLoader(getActivity(), databaseHelper,
                selectedLocation, radius);
    }

    @Override
    public void onLoadFinished(Loader<List<StoreEntity>> loader, List<StoreEntity> data) {
        listStores.clear();
        // Clearing first keeps stores from being duplicated if the loader delivers results more
        // than once.
        listStores.addAll(data);

        /**
         * sort the listView using distance from user to a store
         */
        sortListByDistance();
        adapter.notifyDataSetChanged();

        // The @UiThread wrapper makes sure the dialog is hidden on the main thread, whatever
        // thread this callback arrives on.
        refreshProgressDialog();
    }

    @UiThread
    void refreshProgressDialog() {
        hideProgressDialog();
    }

    @Override
    public void onLoaderReset(Loader<List<StoreEntity>> loader) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // replace plus addToBackStack lets Back return from the details to this list; the store is
        // taken from the sorted list, whose order matches the adapter's rows.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(
                        R.id.container_search,
                        StoreDetailsFragment.newInstance(listStores.get(position),
                                selectedLocation), StoreDetailsFragment.TAG)
                .addToBackStack(null).commit();
    }

    private void sortListByDistance() {

        Collections.sort(listStores, new Comparator<StoreEntity>() {

            @Override
            public int compare(StoreEntity lhs, StoreEntity rhs) {
                // Sorts ascending by distance: 2.5, 0.8, 1.2 become 0.8, 1.2, 2.5, and equal
                // distances compare as 0. Explicit comparisons are used because casting a
                // fractional difference to int would make 0.3 apart compare as equal.
                return lhs.getDistance() < rhs.getDistance() ? -1 :
                        (lhs.getDistance() == rhs.getDistance() ? 0 : 1);
            }
        });

    }

    public class StoresFoundListAdapter extends BaseAdapter {
        protected ImageLoader imageLoader = ImageLoader.getInstance();
        private Context context;
        private List<StoreEntity> items;

        public StoresFoundListAdapter(Context context, List<StoreEntity> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public StoreEntity getItem(int index) {
            return items.get(index);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            // Holder pattern: views are looked up once per inflated row and are reused through the
            // tag when a row is recycled.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.store_list_item, parent,
                        false);
                ViewHolder holder = new ViewHolder();
                holder.name = (CustomFontTextView) convertView.findViewById(R.id.store_name);
                holder.distance = (CustomFontTextView) convertView
                        .findViewById(R.id.store_distance);
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();

            /**
             * Show the brand name in the store name in upper case
             */
            String nameStore = items.get(index).getName().replace("Hornbach", "HORNBACH");
            holder.name.setText(nameStore);
            // The distance is formatted to one decimal and then placed into the store_distance
            // string resource, so 3.456 becomes "3.5"; %.1f uses the default locale, so a decimal
            // comma can appear.
            String distanceStr = String.format(getString(R.string.store_distance), String.format(
                    "%.1f", items.get(index).getDistance()));
            holder.distance.setText(distanceStr);

            return convertView;
        }

        private class ViewHolder {
            public CustomFontTextView name;
            public CustomFontTextView distance;
        }
    }
}
