/*
 * Concrete IssueSettings DAO built on BaseDaoImpl; the settings parse step stores each parsed
 * settings row through the helper's settings DAO.
 */
package de.galvetix.okm.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import de.galvetix.okm.db.entities.IssueSettings;

import java.sql.SQLException;

public class IssueSettingsDaoImpl extends BaseDaoImpl<IssueSettings, Integer> implements IssueSettingsDao {

    public IssueSettingsDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, IssueSettings.class);
    }
}
