/*
 * Runs a store-radius query off the main thread for a support-library loader. The constructor
 * keeps the helper, location and radius, then calls forceLoad, so the query starts as soon as the
 * loader is built. loadInBackground passes the location's latitude and longitude with the radius
 * to findNearestStores.
 */
package de.galvetix.hornbach.stores.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import by.alretia.android.common.utils.LogUtils;

import de.galvetix.hornbach.db.StoresDatabaseHelper;
import de.galvetix.hornbach.db.dao.StoreDao;
import de.galvetix.hornbach.db.entities.StoreEntity;
import de.galvetix.hornbach.stores.LocationPoint;

import java.sql.SQLException;
import java.util.List;

public class NearestStoresEntityLoader extends AsyncTaskLoader<List<StoreEntity>> {
	public static final String TAG = LogUtils.makeLogTag(NearestStoresEntityLoader.class);
	private StoresDatabaseHelper helper;
	private LocationPoint selectedLocation;
	int radius;

	public NearestStoresEntityLoader(Context context, StoresDatabaseHelper helper,
			LocationPoint selectedLocation, int radius) {
		super(context);
		this.helper = helper;
		this.selectedLocation = selectedLocation;
		this.radius = radius;
		forceLoad();
	}

	@Override
	public List<StoreEntity> loadInBackground() {
		// Stays null when the DAO throws SQLException, so after logging the caller receives null
		// rather than an empty list.
		List<StoreEntity> list = null;
		try {
			StoreDao storeDao = helper.getStoresDao();
			list = storeDao.findNearestStores(selectedLocation.getLatitude(),
					selectedLocation.getLongitude(), radius);
		} catch (SQLException e) {
			LogUtils.LOGE(TAG, e.getMessage(), e);
		}
		return list;
	}

}
