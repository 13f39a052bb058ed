/*
 * Store DAO contract: generic operations on StoreEntity rows with Integer ids plus lookups for all
 * stores, stores in a degree box, and nearby stores with opening hours filled in.
 */
package de.galvetix.hornbach.db.dao;

import com.j256.ormlite.dao.Dao;

import de.galvetix.hornbach.db.entities.StoreEntity;

import java.sql.SQLException;
import java.util.List;

public interface StoreDao extends Dao<StoreEntity, Integer> {

	public List<StoreEntity> findNearestStores(double latitude,
			double longitude, int radius) throws SQLException;
	
	public List<StoreEntity> getLocationsByBB(
			double latitude, double longitude) throws SQLException;
	
	public List<StoreEntity> findStores() throws SQLException;

	public StoreEntity getStoreEntityWithShopHours(StoreEntity storeEntity) throws SQLException;

}
