package de.galvetix.okm.db.entities;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * One page of an issue: its zero-based number, its texts for search, and its bookmark.
 */
@DatabaseTable
public class Page implements Serializable {

    private static final long serialVersionUID = 5218270516391843713L;

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Only the issue's id is stored; this column is what links the page into Issue.pages.
     */
    @DatabaseField(foreign = true)
    private Issue issue;

    /**
     * Zero-based; Issue orders its pages by this column.
     */
    @DatabaseField
    private int number;

    /**
     * The page text from the issue, replaced by the bookmark note when a bookmark is saved.
     */
    @DatabaseField
    private String text;

    @DatabaseField
    private String fullText;

    @DatabaseField
    private boolean bookmark;

    /**
     * Stored as epoch milliseconds, which the bookmark list reads with getLong.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date bookmarkDate;

    /**
     * Filled from the Overlay rows that point at this page; unordered, as no order column is
     * given.
     */
    @ForeignCollectionField
    private ForeignCollection<Overlay> overlays;

    public int getId() {
        return id;
    }

    public void setIssue(Issue issue) {
        this.issue = issue;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFullText() {
        return fullText;
    }

    public void setFullText(String fullText) {
        this.fullText = fullText;
    }

    public boolean isBookmark() {
        return bookmark;
    }

    public void setBookmark(boolean bookmark) {
        this.bookmark = bookmark;
    }

    public void setBookmarkDate(Date bookmarkDate) {
        this.bookmarkDate = bookmarkDate;
    }

    public ForeignCollection<Overlay> getOverlays() {
        return overlays;
    }
}
