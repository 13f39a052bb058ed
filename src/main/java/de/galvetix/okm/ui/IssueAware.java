package de.galvetix.okm.ui;

import de.galvetix.okm.db.entities.Issue;
import de.galvetix.okm.db.entities.IssueMeta;

/**
 * Implemented by activities that show one issue, so their fragments can reach it.
 */
public interface IssueAware {

    /**
     * Fragments cast their activity to this, so the host activity must implement it.
     */
    Issue getIssue();

    IssueMeta getIssueMeta();
}
