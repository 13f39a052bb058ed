/*
 * Resolves the file locations and server settings that the shared OKM layer asks for, all rooted
 * in one base directory. init() chooses that directory once, after injection, and every path
 * getter then concatenates onto it, so init must have run before any path is read. Issue data
 * nests under baseDir/Issues/<externalId>, with the issue plists, the PDF, res and thumbs inside
 * it. Server URLs and database names come from string resources through the injected context, and
 * the HTTP auth getters reuse the content-server credential getters.
 */
package de.galvetix.hornbach;

import android.content.Context;

import de.galvetix.okm.OKMConfiguration;
import de.galvetix.okm.db.entities.Issue;
import de.galvetix.okm.db.entities.IssueMeta;

import java.io.File;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class HornbachConfiguration implements OKMConfiguration, ExtendedConfiguration {

    @RootContext
    Context context;

    /**
     * Set only by init(); until then it is null, and every path built from it would begin with
     * "null".
     */
    String baseDir;

    @AfterInject
    void init() {
        // getExternalFilesDir returns null when shared storage is unavailable, so getAbsolutePath
        // throws and the catch falls back to internal storage.
        try {
            // try external storage
            baseDir = context.getExternalFilesDir(null).getAbsolutePath();
        } catch (Exception e) {
            // Without external storage the app's internal files dir is used.
            baseDir = context.getFilesDir().getAbsolutePath();
        }
    }

    private String getString(int stringId) {
        return this.context.getString(stringId);
    }

    @Override
    public String getContentsPlistUrl() {
        return getString(R.string.getContentsPlistUrl);
    }

    @Override
    public String getContentsRequestUrl() {
        return "";
    }

    @Override
    public String getHttpAuthLogin() {
        return getContentServerUsernameInfoPlistKey();
    }

    @Override
    public String getHttpAuthPassword() {
        return getContentServerPasswordInfoPlistKey();
    }

    @Override
    public String getContentsPlistLocalPath() {
        return baseDir + "/contents.plist";
    }

    @Override
    public String getIssueDownloadPath(String downloadUrl) {
        return baseDir + downloadUrl.substring(downloadUrl.lastIndexOf("/"));
    }

    @Override
    public String getIssueUnzipPath(IssueMeta issueMeta) {
        return baseDir + "/Issues/" + issueMeta.getExternalId();
    }

    @Override
    public String getIssuePlistPath(IssueMeta issueMeta) {
        return getIssueUnzipPath(issueMeta) + "/issue.plist";
    }

    @Override
    public String getIssueSettingsPlistPath(IssueMeta issueMeta) {
        return getIssueUnzipPath(issueMeta) + "/issue_settings.plist";
    }

    @Override
    public String getIssuePdfPath(Issue issue) {
        // Same folder that getIssuePdfFolder(issue.getExternalId()) returns, followed by the PDF
        // file name.
        return baseDir + "/Issues/" + issue.getExternalId() + "/" + issue.getPdfName();
    }

    @Override
    public String getIssuePdfFolder(String externalId) {
        return baseDir + "/Issues/" + externalId;
    }

    @Override
    public String getIssueResPath(Issue issue) {
        return baseDir + "/Issues/" + issue.getExternalId() + "/res";
    }

    @Override
    public String getIssueThumbnailsPath(Issue issue) {
        return baseDir + "/Issues/" + issue.getExternalId() + "/thumbs";
    }

    @Override
    public String getThumbnailPath(Issue issue, int pageNumber) {
        // Thumbnail files count from 1 and are padded to four digits: page 0 maps to "/0001.jpg"
        // and page 41 to "/0042.jpg".
        return getIssueThumbnailsPath(issue) + String.format("/%04d.jpg", pageNumber + 1);
    }

    public String getIssueResPathForStaticOverlayIcon(Issue issue) {
        return baseDir + "/Issues/" + issue.getExternalId() + "/res/weblink.png";
    }

    public String getAppServerBaseURLInfoPlistKey() {
        return getString(R.string.getAppServerBaseURLInfoPlistKey);
    }

    public String getContentServerStoresDB() {
        return getString(R.string.getContentServerStoresDB);
    }

    public String getContentServerGeodatenDB() {
        return getString(R.string.getContentServerGeodatenDB);
    }

    public String getContentServerPasswordInfoPlistKey() {
        return "YOUR_CONTENT_SERVER_PASSWORD";
    }

    public String getContentServerUsernameInfoPlistKey() {
        return "profi";
    }

    /**
     * Returns the base directory itself, not a file inside it.
     */
    public String getAppContentVersionPlistLocalPath() {
        return baseDir;
    }

    @Override
    public String getUpdatesPlistUrl() {
        return getString(R.string.updatesPlistUrl);
    }

    @Override
    public String getUpdatesPlistLocalPath() {
        return baseDir + File.separator + "updates.plist";
    }

    public String getTempLocalPath() {
        return baseDir + "/temp";
    }

}
