/*
 * ORMLite DAO type for IssueSettings rows, keyed by an Integer id.
 */
package de.galvetix.okm.db.dao;

import com.j256.ormlite.dao.Dao;

import de.galvetix.okm.db.entities.IssueSettings;

public interface IssueSettingsDao extends Dao<IssueSettings, Integer> {
}
