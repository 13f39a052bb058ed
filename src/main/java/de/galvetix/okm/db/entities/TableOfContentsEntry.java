/*
 * Maps one table of contents row with a title, target page, background image and icon, linked
 * either to its issue or to a parent entry. The parent link and the children collection are two
 * sides of the same parent column, which gives a tree of sections and subsections.
 */
package de.galvetix.okm.db.entities;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A chapter of the table of contents; top-level entries point to the issue, subsections to their
 * parent entry.
 */
@DatabaseTable
public class TableOfContentsEntry {

    /**
     * Generated on insert; TOCAdapter uses it as the stable group and child id, so it means
     * something only once the entry is stored.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(foreign = true)
    private Issue issue;

    @DatabaseField(foreign = true)
    private TableOfContentsEntry parent;

    @DatabaseField
    private String title;

    /**
     * Zero-based, like Page.number.
     */
    @DatabaseField
    private int pageNumber;

    @DatabaseField
    private String backgroundImage;

    @DatabaseField
    private String icon;

    /**
     * foreignFieldName ties this collection to the parent column rather than to issue; the
     * children come out sorted by pageNumber and are read lazily.
     */
    @ForeignCollectionField(foreignFieldName = "parent", orderColumnName = "pageNumber")
    private ForeignCollection<TableOfContentsEntry> children;

    public int getId() {
        return id;
    }

    public void setIssue(Issue issue) {
        this.issue = issue;
    }

    public void setParent(TableOfContentsEntry parent) {
        this.parent = parent;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public ForeignCollection<TableOfContentsEntry> getChildren() {
        return children;
    }
}
