package de.galvetix.hornbach.db.entities;

/**
 * Only the type of HornbachTableOfContentsEntryDao, which nothing creates; the table of contents
 * itself is stored as TableOfContentsEntry.
 */
public class HornbachTableOfContentsEntry {
}
