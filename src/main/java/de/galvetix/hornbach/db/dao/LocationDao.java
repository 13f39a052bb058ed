/*
 * Location lookup contract: exact matches by city or zip, all rows, rows in a degree box around a
 * point, rows within a radius of it, or the single closest row.
 */
package de.galvetix.hornbach.db.dao;

import com.j256.ormlite.dao.Dao;

import de.galvetix.hornbach.db.entities.LocationEntity;

import java.sql.SQLException;
import java.util.List;

public interface LocationDao extends Dao<LocationEntity, Integer> {

	/**
	 * In LocationDaoImpl the radius is in kilometers and the result may be null when the box
	 * around the point is empty.
	 */
	public List<LocationEntity> findListLocationEntity(double latitude,
			double longitude, int radius) throws SQLException;
	
	public List<LocationEntity> getLocationsByBB(
			double latitude, double longitude) throws SQLException;
	
	public List<LocationEntity> findLocations() throws SQLException;

	public LocationEntity findLocationEntityByCoordinates(double latitude,
			double longitude) throws SQLException;

	public List<LocationEntity> findLocationsByCity(String cityName) throws SQLException;

	public List<LocationEntity> findLocationsByZip(String zip) throws SQLException;

}
