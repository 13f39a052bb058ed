/*
 * Holds one ORMLite row of issue metadata: external id, title, short description, the URLs of the
 * full and preview archives and of the cover thumbnail, publication date, version and edition
 * strings, and the download state. The state is the only field with behaviour attached. The four
 * checks at the end turn it into answers about whether some version is downloaded, whether a
 * download is running, whether the full version is there and whether an update is due.
 */
package de.galvetix.okm.db.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.galvetix.okm.db.masterdata.IssueState;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable
public class IssueMeta implements Serializable {

    private static final long serialVersionUID = 306704563084015255L;

    /**
     * ORMLite fills this when the row is created; with no setter it stays 0 on a new object until
     * then.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String externalId;

    @DatabaseField
    private String title;

    @DatabaseField
    private String shortDescription;

    @DatabaseField
    private String fullZipUrl;

    @DatabaseField
    private String previewZipUrl;

    @DatabaseField
    private String coverThumbnailUrl;

    /**
     * Stored as the constant's name, so renaming an IssueState constant no longer matches existing
     * rows; the column default is NONE.
     */
    @DatabaseField(defaultValue = "NONE", dataType = DataType.ENUM_STRING)
    private IssueState state;

    /**
     * Kept as a long of epoch milliseconds rather than as a date string.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date dateOfPublication;

    @DatabaseField
    private String issueVersion;

    @DatabaseField
    private String issueEdition;

    public int getId() {
        return id;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getFullZipUrl() {
        return fullZipUrl;
    }

    public void setFullZipUrl(String fullZipUrl) {
        this.fullZipUrl = fullZipUrl;
    }

    public String getPreviewZipUrl() {
        return previewZipUrl;
    }

    public void setPreviewZipUrl(String previewZipUrl) {
        this.previewZipUrl = previewZipUrl;
    }

    public String getCoverThumbnailUrl() {
        return coverThumbnailUrl;
    }

    public void setCoverThumbnailUrl(String coverThumbnailUrl) {
        this.coverThumbnailUrl = coverThumbnailUrl;
    }

    public IssueState getState() {
        return state;
    }

    public void setState(IssueState state) {
        this.state = state;
    }

    public Date getDateOfPublication() {
        return dateOfPublication;
    }

    public void setDateOfPublication(Date dateOfPublication) {
        this.dateOfPublication = dateOfPublication;
    }

    public String getIssueVersion() {
        return issueVersion;
    }

    public void setIssueVersion(String issueVersion) {
        this.issueVersion = issueVersion;
    }

    public String getIssueEdition() {
        return issueEdition;
    }

    public void setIssueEdition(String issueEdition) {
        this.issueEdition = issueEdition;
    }

    /**
     * True for PREVIEW_VERSION, FULL_VERSION and NEED_UPDATE; NONE, either downloading state and a
     * null state give false.
     */
    public boolean isDownloaded() {
        return (IssueState.FULL_VERSION == state || IssueState.PREVIEW_VERSION == state || IssueState.NEED_UPDATE == state);
    }

    /**
     * IssueXmlHandler moves these two states to PREVIEW_VERSION or FULL_VERSION once parsing
     * finishes.
     */
    public boolean isDownloading() {
        return (IssueState.DOWNLOADING_FULL == state || IssueState.DOWNLOADING_PREVIEW == state);
    }

    /**
     * Narrower than isDownloaded: a preview copy or NEED_UPDATE gives false here.
     */
    public boolean isFullDownloaded() {
        return (IssueState.FULL_VERSION == state);
    }

    public boolean isNeedUpdate() {
        return (IssueState.NEED_UPDATE == state);
    }
}
