/*
 * ORMLite DAO type for Overlay rows, keyed by an Integer id.
 */
package de.galvetix.okm.db.dao;

import com.j256.ormlite.dao.Dao;

import de.galvetix.okm.db.entities.Overlay;

public interface OverlayDao extends Dao<Overlay, Integer> {
}
