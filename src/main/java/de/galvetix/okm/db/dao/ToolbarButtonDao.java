/*
 * ORMLite DAO type for toolbar button rows, keyed by an Integer id.
 */
package de.galvetix.okm.db.dao;

import com.j256.ormlite.dao.Dao;

import de.galvetix.okm.db.entities.ToolbarButton;

public interface ToolbarButtonDao extends Dao<ToolbarButton, Integer> {
}
