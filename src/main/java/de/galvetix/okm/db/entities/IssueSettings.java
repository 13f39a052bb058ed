package de.galvetix.okm.db.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Per-issue settings from issue_settings.plist; handed from the settings parse step to the issue
 * parse step inside the task Bundle.
 */
@DatabaseTable
public class IssueSettings implements Serializable {

    private static final long serialVersionUID = 7461832950873318544L;

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * The index of the page that is printed "1".
     */
    @DatabaseField
    private int pageOffset;

    /**
     * Set from the "deep_link_prefix" value of issue_settings.plist.
     */
    @DatabaseField
    private String deepLinkPrefix;

    public int getPageOffset() {
        return pageOffset;
    }

    /**
     * With a pageOffset of 2, page number 2 is printed "1", and printed page 5 is page number 6.
     */
    public void setPageOffset(int pageOffset) {
        this.pageOffset = pageOffset;
    }

    public String getDeepLinkPrefix() {
        return deepLinkPrefix;
    }

    public void setDeepLinkPrefix(String deepLinkPrefix) {
        this.deepLinkPrefix = deepLinkPrefix;
    }
}
