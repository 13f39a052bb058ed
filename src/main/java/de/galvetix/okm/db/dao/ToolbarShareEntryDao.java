/*
 * ORMLite DAO type for toolbar share entry rows, keyed by an Integer id.
 */
package de.galvetix.okm.db.dao;

import com.j256.ormlite.dao.Dao;

import de.galvetix.okm.db.entities.ToolbarShareEntry;

public interface ToolbarShareEntryDao extends Dao<ToolbarShareEntry, Integer> {
}
