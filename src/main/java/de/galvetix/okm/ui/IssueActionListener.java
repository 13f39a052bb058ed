package de.galvetix.okm.ui;

/**
 * Actions the user can start on an issue from its view.
 */
public interface IssueActionListener {

    /**
     * Each callback gets the view, so it can reach the issue meta and refresh the view.
     */
    void onDownloadFull(IssueMetaView issueMetaView);

    void onDownloadPreview(IssueMetaView issueMetaView);

    void onDeleteIssue(IssueMetaView issueMetaView);

    void onCancelDownloading(IssueMetaView issueMetaView);

    void onOpenIssue(IssueMetaView issueMetaView);
}
