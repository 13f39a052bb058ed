package de.galvetix.okm.db.dao;

import com.j256.ormlite.dao.Dao;

import de.galvetix.okm.OKMConfiguration;
import de.galvetix.okm.db.entities.Issue;
import de.galvetix.okm.db.entities.IssueMeta;

import java.sql.SQLException;

/**
 * DAO for Issue rows keyed by Integer id, with lookup by external id and deletion by meta data.
 */
public interface IssueDao extends Dao<Issue, Integer> {

    /**
     * Returns the issue with the given external id, or null when none was parsed.
     */
    Issue findByExtenalId(String externalId) throws SQLException;

    /**
     * Deletes the issue of the given meta data (the triggers remove its pages, table of contents
     * and settings) and its unzipped folder.
     */
    void deleteByIssueMeta(IssueMeta issueMeta, OKMConfiguration configuration) throws SQLException;
}
