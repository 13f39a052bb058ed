/*
 * Concrete share entry DAO over BaseDaoImpl; IssueSettingsXmlHandler inserts share entries through
 * the helper's share entry DAO last, once their buttons have ids.
 */
package de.galvetix.okm.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import de.galvetix.okm.db.entities.ToolbarShareEntry;

import java.sql.SQLException;

public class ToolbarShareEntryDaoImpl extends BaseDaoImpl<ToolbarShareEntry, Integer> implements ToolbarShareEntryDao {

    public ToolbarShareEntryDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, ToolbarShareEntry.class);
    }
}
