/*
 * Concrete Overlay DAO with no behaviour of its own; all queries and writes are inherited from
 * BaseDaoImpl over the given connection source.
 */
package de.galvetix.okm.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import de.galvetix.okm.db.entities.Overlay;

import java.sql.SQLException;

public class OverlayDaoImpl extends BaseDaoImpl<Overlay, Integer> implements OverlayDao {

    public OverlayDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Overlay.class);
    }
}
