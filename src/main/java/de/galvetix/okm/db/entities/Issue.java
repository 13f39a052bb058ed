/*
 * Maps one issue row with a generated id, the external id, PDF name and title, and a foreign key
 * to its IssueSettings row. Its pages and table of contents are ORMLite foreign collections filled
 * from the Page and TableOfContentsEntry rows that point back at this issue, ordered by their
 * number and pageNumber columns.
 */
package de.galvetix.okm.db.entities;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The parsed content of a downloaded issue, linked to its IssueMeta by external id.
 */
@DatabaseTable
public class Issue implements Serializable {

    private static final long serialVersionUID = -2319645307612245126L;

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String externalId;

    @DatabaseField
    private String pdfName;

    @DatabaseField
    private String title;

    /**
     * Only the settings id is stored in the issue row; a loaded Issue holds an IssueSettings with
     * just that id set until it is refreshed through its DAO.
     */
    @DatabaseField(foreign = true)
    private IssueSettings issueSettings;

    /**
     * Not eager, so iterating it runs a query against the database.
     */
    @ForeignCollectionField(orderColumnName = "number")
    private ForeignCollection<Page> pages;

    /**
     * Only the top-level entries carry the issue; nested ones hang on their parent.
     */
    @ForeignCollectionField(orderColumnName = "pageNumber")
    private ForeignCollection<TableOfContentsEntry> tableOfContents;

    public int getId() {
        return id;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getPdfName() {
        return pdfName;
    }

    public void setPdfName(String pdfName) {
        this.pdfName = pdfName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public IssueSettings getIssueSettings() {
        return issueSettings;
    }

    public void setIssueSettings(IssueSettings issueSettings) {
        this.issueSettings = issueSettings;
    }

    public ForeignCollection<Page> getPages() {
        return pages;
    }

    public ForeignCollection<TableOfContentsEntry> getTableOfContents() {
        return tableOfContents;
    }
}
