/*
 * Typed DAO for table-of-contents entries with Integer ids; declares no extra queries.
 */
package de.galvetix.hornbach.db.dao;

import com.j256.ormlite.dao.Dao;

import de.galvetix.hornbach.db.entities.HornbachTableOfContentsEntry;

public interface HornbachTableOfContentsEntryDao extends Dao<HornbachTableOfContentsEntry, Integer> {
}
