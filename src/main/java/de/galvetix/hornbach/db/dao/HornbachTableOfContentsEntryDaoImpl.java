/*
 * Binds the generic ORMLite DAO to the table-of-contents entry class; every operation comes from
 * BaseDaoImpl unchanged.
 */
package de.galvetix.hornbach.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import de.galvetix.hornbach.db.entities.HornbachTableOfContentsEntry;

import java.sql.SQLException;

public class HornbachTableOfContentsEntryDaoImpl extends
		BaseDaoImpl<HornbachTableOfContentsEntry, Integer> implements
		HornbachTableOfContentsEntryDao {

	public HornbachTableOfContentsEntryDaoImpl(ConnectionSource cs) throws SQLException {
		super(cs, HornbachTableOfContentsEntry.class);
	}
}
