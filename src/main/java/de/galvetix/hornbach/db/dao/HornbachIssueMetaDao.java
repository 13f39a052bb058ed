/*
 * Query contract for issue metadata records with Integer ids, adding four single-row lookups by
 * state, region and external id to the generic DAO operations.
 */
package de.galvetix.hornbach.db.dao;

import com.j256.ormlite.dao.Dao;

import de.galvetix.hornbach.db.entities.HornbachIssueMeta;

import java.sql.SQLException;

public interface HornbachIssueMetaDao extends Dao<HornbachIssueMeta, Integer> {

	HornbachIssueMeta findDownloadingIssue() throws SQLException;

	HornbachIssueMeta findByRegion(String region) throws SQLException;
	
	HornbachIssueMeta findDownloadedIssue() throws SQLException;

	HornbachIssueMeta findByExternalId(String externalId) throws SQLException;
}
