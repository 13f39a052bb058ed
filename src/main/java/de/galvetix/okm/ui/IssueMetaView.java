package de.galvetix.okm.ui;

import de.galvetix.okm.db.entities.IssueMeta;

/**
 * A view showing one issue meta, redrawn on demand after its state changed.
 */
public interface IssueMetaView {

    IssueMeta getIssueMeta();

    void forceRefresh();
}
