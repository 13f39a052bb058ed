/*
 * Concrete IssueMeta DAO: every query, create and update comes from ORMLite's BaseDaoImpl, bound
 * to the connection source passed to the constructor.
 */
package de.galvetix.okm.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import de.galvetix.okm.db.entities.IssueMeta;

import java.sql.SQLException;

public class IssueMetaDaoImpl extends BaseDaoImpl<IssueMeta, Integer> implements IssueMetaDao {

    public IssueMetaDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, IssueMeta.class);
    }
}
