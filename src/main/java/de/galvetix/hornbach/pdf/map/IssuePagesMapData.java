/*
 * Plain result holder that the loader fills. When isPdfExists is false, issue, pagesMap and toc
 * are left null.
 */
package de.galvetix.hornbach.pdf.map;

import by.alretia.catalog.pdf.map.PagesMap;

import de.galvetix.okm.db.entities.Issue;
import de.galvetix.okm.db.entities.TableOfContentsEntry;

import java.util.List;

public class IssuePagesMapData {

    public Issue issue;

    public PagesMap pagesMap;

    public List<TableOfContentsEntry> toc;

    public boolean isPdfExists;
}
