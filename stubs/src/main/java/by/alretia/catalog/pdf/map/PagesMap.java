// Stand-in for by.alretia.catalog.pdf.map.PagesMap of the PDF catalog viewer library (outside code, not on
// any registry): the pages the viewer shows, by index (position in the catalog) and by page id.
package by.alretia.catalog.pdf.map;

import java.util.Collection;

public interface PagesMap {

    PageMapEntity getPageEntityByIndex(int index);

    PageMapEntity getPageEntityById(long pageId);

    int getPageIndexById(long pageId);

    int getPageIndexByName(String pageName);

    int getPagesCount();

    Collection<PageMapEntity> getAllPages();
}
