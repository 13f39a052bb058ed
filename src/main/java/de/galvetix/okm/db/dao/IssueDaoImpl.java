/*
 * ORMLite DAO for Issue rows keyed by Integer. It adds a lookup by the externalId column and a
 * delete by meta data that removes the matching row, if any, and always removes the issue's
 * unzipped folder.
 */
package de.galvetix.okm.db.dao;

import by.alretia.android.common.utils.FileUtils;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;

import de.galvetix.okm.OKMConfiguration;
import de.galvetix.okm.db.entities.Issue;
import de.galvetix.okm.db.entities.IssueMeta;

import java.sql.SQLException;

public class IssueDaoImpl extends BaseDaoImpl<Issue, Integer> implements IssueDao {

    public IssueDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Issue.class);
    }

    @Override
    public Issue findByExtenalId(String externalId) throws SQLException {
        // SelectArg binds the id as a query parameter instead of splicing it into the SQL;
        // queryForFirst returns null when no row matches.
        return queryBuilder().where().eq("externalId", new SelectArg(externalId)).queryForFirst();
    }

    @Override
    public void deleteByIssueMeta(IssueMeta issueMeta, OKMConfiguration configuration) throws SQLException {
        Issue issue = findByExtenalId(issueMeta.getExternalId());
        if (issue != null) {
            delete(issue);
        }
        // Runs even when no row was found, so a folder left without an issue row is still removed.
        FileUtils.deleteRecursively(configuration.getIssueUnzipPath(issueMeta));
    }
}
