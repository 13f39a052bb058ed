/*
 * Concrete toolbar button DAO over BaseDaoImpl; IssueSettingsXmlHandler inserts each parsed button
 * through the helper's toolbar button DAO, after the settings row.
 */
package de.galvetix.okm.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import de.galvetix.okm.db.entities.ToolbarButton;

import java.sql.SQLException;

public class ToolbarButtonDaoImpl extends BaseDaoImpl<ToolbarButton, Integer> implements ToolbarButtonDao {

    public ToolbarButtonDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, ToolbarButton.class);
    }
}
