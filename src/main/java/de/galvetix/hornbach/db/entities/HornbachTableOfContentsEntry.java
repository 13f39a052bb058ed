package de.galvetix.hornbach.db.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Only the type of HornbachTableOfContentsEntryDao; the table of contents itself is stored as
 * TableOfContentsEntry.
 */
@DatabaseTable
public class HornbachTableOfContentsEntry {

    @DatabaseField(generatedId = true)
    private int id;
}
