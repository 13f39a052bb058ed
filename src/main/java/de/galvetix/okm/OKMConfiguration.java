/*
 * Declares the file paths, URLs and HTTP credentials that issue handling reads, so each
 * implementation decides where issue PDFs, thumbnails, plists and unzipped content live and which
 * server is contacted.
 */
package de.galvetix.okm;

import de.galvetix.okm.db.entities.Issue;
import de.galvetix.okm.db.entities.IssueMeta;

public interface OKMConfiguration {

    String getIssuePdfFolder(String zipPath);

    String getIssuePdfPath(Issue issue);

    String getIssueThumbnailsPath(Issue issue);

    /**
     * The page argument selects one thumbnail within the issue; the interface fixes no range or
     * numbering base for it.
     */
    String getThumbnailPath(Issue issue, int page);

    String getIssueDownloadPath(String zipFileName);

    String getIssuePlistPath(IssueMeta issueMeta);

    String getIssueSettingsPlistPath(IssueMeta issueMeta);

    String getIssueUnzipPath(IssueMeta issueMeta);

    String getIssueResPath(Issue issue);

    String getHttpAuthLogin();

    String getHttpAuthPassword();

    String getContentsPlistUrl();

    String getContentsRequestUrl();

    String getContentsPlistLocalPath();
}
