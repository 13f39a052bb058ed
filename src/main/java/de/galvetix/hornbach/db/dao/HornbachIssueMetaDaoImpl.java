/*
 * Answers issue metadata lookups with ORMLite query builders, each filtering on one column and
 * returning only the first matching row.
 */
package de.galvetix.hornbach.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import de.galvetix.hornbach.db.entities.HornbachIssueMeta;
import de.galvetix.okm.db.masterdata.IssueState;

import java.sql.SQLException;

public class HornbachIssueMetaDaoImpl extends
		BaseDaoImpl<HornbachIssueMeta, Integer> implements
		HornbachIssueMetaDao {

	public HornbachIssueMetaDaoImpl(ConnectionSource cs) throws SQLException {
		super(cs, HornbachIssueMeta.class);
	}
	
	@Override
	public HornbachIssueMeta findByRegion(String region) throws SQLException {
		// queryForFirst yields null when nothing matches; if several rows share the region, which
		// comes first is up to the database, since no order is set.
		QueryBuilder<HornbachIssueMeta, Integer> query = queryBuilder();
		query.where().eq("region", region);
		
		return query.queryForFirst();
	}
	
	@Override
	public HornbachIssueMeta findByExternalId(String externalId)
			throws SQLException {
		QueryBuilder<HornbachIssueMeta, Integer> query = queryBuilder();
		query.where().eq("externalId", externalId);
		
		return query.queryForFirst();
	}

	@Override
	public HornbachIssueMeta findDownloadingIssue() throws SQLException {
		// Matches rows still downloading the full issue or already holding it, so a finished
		// FULL_VERSION issue is returned here too.
		QueryBuilder<HornbachIssueMeta, Integer> query = queryBuilder();
		Where<HornbachIssueMeta, Integer> where = query.where();
		
		where.eq("state", IssueState.DOWNLOADING_FULL)
		.or()
		.eq("state", IssueState.FULL_VERSION);
		
		return query.queryForFirst();
	}
	
	@Override
	public HornbachIssueMeta findDownloadedIssue() throws SQLException {
		// FULL_VERSION rows satisfy both this lookup and findDownloadingIssue, while
		// PREVIEW_VERSION rows match only this one.
		QueryBuilder<HornbachIssueMeta, Integer> query = queryBuilder();
		Where<HornbachIssueMeta, Integer> where = query.where();
		
		where.eq("state", IssueState.FULL_VERSION)
		.or()
		.eq("state", IssueState.PREVIEW_VERSION);
		
		return query.queryForFirst();
	}

}
