/*
 * Reads store rows and fills in their opening hours. findNearestStores narrows candidates with the
 * degree box of getLocationsByBB, keeps those closer than the radius, and for each runs
 * getStoreEntityWithShopHours, which issues raw SQL per weekday column pair and writes formatted
 * hour strings onto the entity.
 */
package de.galvetix.hornbach.db.dao;

import android.location.Location;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import de.galvetix.hornbach.db.entities.StoreEntity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class StoreDaoImpl extends BaseDaoImpl<StoreEntity, Integer>
		implements StoreDao {

	public StoreDaoImpl(ConnectionSource connectionSource)
			throws SQLException {
		super(connectionSource, StoreEntity.class);
	}
	
	// Bounding box of +/- one degree around the given coordinates
	public List<StoreEntity> getLocationsByBB(double latitude, double longitude)
			throws SQLException {
		QueryBuilder<StoreEntity, Integer> queryBuilder = this
				.queryBuilder();

		// Same strict one-degree box as the location lookup, over the store table's lat and long
		// columns.
		queryBuilder.where().gt("lat", latitude - 1d).and()
				.lt("lat", latitude + 1d).and().gt("long", longitude - 1d)
				.and().lt("long", longitude + 1d);
		queryBuilder.orderBy("plz", true);
		PreparedQuery<StoreEntity> preparedQuery = queryBuilder.prepare();
		List<StoreEntity> results = this.query(preparedQuery);
		return results;
	}

	@Override
	public List<StoreEntity> findStores() throws SQLException {
		QueryBuilder<StoreEntity, Integer> builder = queryBuilder();
		builder.orderBy("stadt", true);
		PreparedQuery<StoreEntity> preparedQuery = builder.prepare();
		List<StoreEntity> results = this.query(preparedQuery);
		return results;
	}

	@Override
	public List<StoreEntity> findNearestStores(double latitude, double longitude, int radius)
			throws SQLException {
		List<StoreEntity> storeEntities = getLocationsByBB(latitude, longitude);
		List<StoreEntity> returnEntities = new ArrayList<StoreEntity>();
		// Unlike the location lookup, an empty box yields an empty list, never null.
		if (storeEntities != null && !storeEntities.isEmpty()) {
			// radius is given in kilometers, distances are in meters
			double maxDistance = radius * 1000;
			for (StoreEntity storeEntity : storeEntities) {
				float[] results = new float[1];
				Location.distanceBetween(storeEntity.getLatitude(),
						storeEntity.getLongitude(), latitude, longitude, results);
				if ((results[0] < maxDistance) || (maxDistance == -1)) {
					// Each kept store costs six raw queries, two per weekday group, and the same
					// entity object is updated in place.
					storeEntity = getStoreEntityWithShopHours(storeEntity);
					// Meters become kilometers as a float, so 2500 m is stored as 2.5.
					storeEntity.setDistance(results[0]/1000);
					returnEntities.add(storeEntity);
				}
			}
		}
		return returnEntities;
	}
	
	// Returns "HH:MM-HH:MM", dropping the seconds part of both stored times
	private String getShopHoursForStore(StoreEntity currentStore, String vonColumn,
			String bisColumn) throws SQLException {
		// Only the id is a bound parameter; the column name is part of the SQL text, and callers
		// pass fixed names such as mo_von.
		String vonQuery = "select " + vonColumn +" from store where id = ?";
		String bisQuery = "select " + bisColumn +" from store where id = ?";
		// getFirstResult()[0] is the first column of the first row, the time string for this
		// store.
		String vonTime = queryRaw(vonQuery, String.valueOf(currentStore.getId()))
				.getFirstResult()[0];
		String bisTime = queryRaw(bisQuery, String.valueOf(currentStore.getId()))
				.getFirstResult()[0];
		// Cutting the last three characters needs at least three of them; 09:00:00 and 20:00:00
		// give 09:00-20:00.
		bisTime = bisTime.substring(0, bisTime.length()-3);
		vonTime = vonTime.substring(0, vonTime.length()-3);
		return vonTime + "-" + bisTime;
	}
	
	@Override
	public StoreEntity getStoreEntityWithShopHours(
			StoreEntity storeEntity) throws SQLException {
		// mo_ columns fill the Monday-Friday value and fr_ columns a separate Friday value; the
		// passed entity itself is changed and returned.
		storeEntity.setTimeMondayFriday(getShopHoursForStore(storeEntity, "mo_von", "mo_bis"));
		storeEntity.setTimeSaturday(getShopHoursForStore(storeEntity, "sa_von", "sa_bis"));
		storeEntity.setTimeFriday(getShopHoursForStore(storeEntity, "fr_von", "fr_bis"));
		return storeEntity;
	}
}
