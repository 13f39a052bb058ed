/*
 * Looks up location rows either by exact city or zip or by distance from a point. The distance
 * lookups first narrow candidates with the degree box of getLocationsByBB, sorted by zip, then
 * measure each one with Location.distanceBetween and either filter by radius or keep the closest.
 */
package de.galvetix.hornbach.db.dao;

import android.location.Location;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import de.galvetix.hornbach.db.entities.LocationEntity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LocationDaoImpl extends BaseDaoImpl<LocationEntity, Integer>
		implements LocationDao {

	public LocationDaoImpl(ConnectionSource connectionSource)
			throws SQLException {
		super(connectionSource, LocationEntity.class);
	}
	
	// Bounding box of +/- one degree around the given coordinates
	public List<LocationEntity> getLocationsByBB(double latitude, double longitude)
			throws SQLException {
		QueryBuilder<LocationEntity, Integer> queryBuilder = this
				.queryBuilder();

		// Bounds are strict, so a row exactly one degree away is left out; for latitude 50.0 only
		// rows with 49.0 < lat < 51.0 remain.
		queryBuilder.where().gt("lat", latitude - 1d).and()
				.lt("lat", latitude + 1d).and().gt("long", longitude - 1d)
				.and().lt("long", longitude + 1d);
		// Ascending zip order carries into both distance lookups, so on equal distances the lower
		// zip wins in findLocationEntityByCoordinates.
		queryBuilder.orderBy("plz", true);
		PreparedQuery<LocationEntity> preparedQuery = queryBuilder.prepare();
		List<LocationEntity> results = this.query(preparedQuery);
		return results;
	}
	
	@Override
	public List<LocationEntity> findListLocationEntity(double latitude, double longitude, int radius)
			throws SQLException {
		List<LocationEntity> locationEntities = getLocationsByBB(latitude, longitude);
		List<LocationEntity> temp = new ArrayList<LocationEntity>();
		// An empty box returns null, while a non-empty box with nothing inside the radius returns
		// an empty list.
		if (locationEntities != null && !locationEntities.isEmpty()) {
			// radius is given in kilometers, distances are in meters
			double maxDistance = radius * 1000;
			for (LocationEntity lEntity : locationEntities) {
				float[] results = new float[1];
				Location.distanceBetween(lEntity.getLatitude(),
						lEntity.getLongitude(), latitude, longitude, results);
				// results[0] is the distance in meters; with radius 5 only rows under 5000 m are
				// kept, and one at exactly 5000 m is dropped.
				if ((results[0] < maxDistance) || (maxDistance == -1)) {
					temp.add(lEntity);
				}
			}
		} else {
			temp = null;
		}

		return temp;
	}

	@Override
	public List<LocationEntity> findLocations() throws SQLException {
		// Returns every location row, with no filter or sort.
		QueryBuilder<LocationEntity, Integer> builder = queryBuilder();
		PreparedQuery<LocationEntity> preparedQuery = builder.prepare();
		List<LocationEntity> results = this.query(preparedQuery);
		return results;
	}

	@Override
	public LocationEntity findLocationEntityByCoordinates(double latitude,
			double longitude) throws SQLException {

		List<LocationEntity> locationEntities = getLocationsByBB(latitude, longitude);
		LocationEntity locationEntity = null;
		// -1 means no candidate yet, so the first row is always taken and later rows replace it
		// only when strictly closer; an empty box returns null.
		double shortestDistance = -1;
		if (locationEntities != null && !locationEntities.isEmpty()) {
			for (LocationEntity lEntity : locationEntities) {
				float[] results = new float[1];
				Location.distanceBetween(lEntity.getLatitude(),
						lEntity.getLongitude(), latitude, longitude, results);
				if ((results[0] < shortestDistance) || (shortestDistance == -1)) {
					shortestDistance = results[0];
					locationEntity = lEntity;
				}
			}
		}
		return locationEntity;
	}

	@Override
	public List<LocationEntity> findLocationsByCity(String cityName) throws SQLException {
		QueryBuilder<LocationEntity, Integer> builder = queryBuilder();
		// Exact equality on the stadt column, with no wildcards.
		builder.where().eq("stadt", cityName);
		PreparedQuery<LocationEntity> preparedQuery = builder.prepare();
		List<LocationEntity> results = this.query(preparedQuery);
		return results;
	}

	@Override
	public List<LocationEntity> findLocationsByZip(String zip) throws SQLException {
		QueryBuilder<LocationEntity, Integer> builder = queryBuilder();
		// The zip is compared as a string against plz, so the caller must pass the same text form
		// that is stored.
		builder.where().eq("plz", zip);
		PreparedQuery<LocationEntity> preparedQuery = builder.prepare();
		List<LocationEntity> results = this.query(preparedQuery);
		return results;
	}

}
