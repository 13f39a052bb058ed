/*
 * ORMLite DAO type for IssueMeta rows, keyed by an Integer id.
 */
package de.galvetix.okm.db.dao;

import com.j256.ormlite.dao.Dao;

import de.galvetix.okm.db.entities.IssueMeta;

public interface IssueMetaDao extends Dao<IssueMeta, Integer> {
}
