/*
 * Concrete table of contents DAO inheriting all behaviour from BaseDaoImpl; TOCLoader builds its
 * issue-filtered, page-ordered query on the helper's table of contents DAO.
 */
package de.galvetix.okm.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import de.galvetix.okm.db.entities.TableOfContentsEntry;

import java.sql.SQLException;

public class TableOfContentsEntryDaoImpl extends BaseDaoImpl<TableOfContentsEntry, Integer> implements TableOfContentsEntryDao {

    public TableOfContentsEntryDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, TableOfContentsEntry.class);
    }
}
