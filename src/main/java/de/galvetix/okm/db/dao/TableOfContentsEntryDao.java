/*
 * ORMLite DAO type for table of contents rows, keyed by an Integer id.
 */
package de.galvetix.okm.db.dao;

import com.j256.ormlite.dao.Dao;

import de.galvetix.okm.db.entities.TableOfContentsEntry;

public interface TableOfContentsEntryDao extends Dao<TableOfContentsEntry, Integer> {
}
