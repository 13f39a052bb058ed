/*
 * Builds an in-memory index of an issue's pages for the PDF viewer. The constructor walks the
 * issue's pages once and makes one page map entry per page, holding its position,
 * table-of-contents title, one-based label, thumbnail and overlays. Each entry is stored both in a
 * list ordered by position and in a sparse array keyed by page database id. Lookups by position
 * read the list, and lookups by id read the sparse array, which also gives the position.
 */
package de.galvetix.hornbach.pdf.map;

import android.content.Context;
import android.util.SparseArray;

import by.alretia.catalog.pdf.map.PageMapEntity;
import by.alretia.catalog.pdf.map.PagesMap;

import de.galvetix.hornbach.HornbachConfiguration;
import de.galvetix.hornbach.HornbachConfiguration_;
import de.galvetix.hornbach.utils.TOCUtil;
import de.galvetix.okm.db.entities.Issue;
import de.galvetix.okm.db.entities.Page;
import de.galvetix.okm.db.entities.TableOfContentsEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IssuePagesMap implements PagesMap {

    private List<TableOfContentsEntry> toc;

    private HornbachConfiguration configuration;

    private List<PageMapEntity> pageMapEntities = new ArrayList<>();
    /**
     * Keyed by the page id cast to int. Each value links the entry, the Page row and its
     * zero-based index.
     */
    private SparseArray<PageInfoContainer> pagesMap;


    public IssuePagesMap(Context context, Issue issue) {
        configuration = HornbachConfiguration_.getInstance_(context);
        // With a null issue nothing is built: the list stays empty, and pagesMap and toc stay
        // null.
        if (issue != null) {
            toc = new ArrayList<TableOfContentsEntry>(issue.getTableOfContents());
            pagesMap = new SparseArray<>();
            String iconPath = configuration.getIssueResPathForStaticOverlayIcon(issue);
            // Pages are copied into a list so they can be read by index, and their order here sets
            // every page index.
            List<Page> pages = new ArrayList<Page>(issue.getPages());
            for (int i = 0, count = pages.size(); i < count; i++) {
                HornbachPageMapEntity pageMapEntity = new HornbachPageMapEntity(pages.get(i).getId(), configuration.getIssuePdfPath(issue), i, iconPath);
                pageMapEntity.setForeignOverlays(pages.get(i).getOverlays());
                // Only the first page is marked as starting a chapter.
                pageMapEntity.setFirstInChapter(i == 0);
                String title = getTitleByPage(i);
                pageMapEntity.setPageName(title);
                // The label is one-based, so index 0 shows as "1".
                pageMapEntity.setPageTitle(String.valueOf(i + 1));
                pageMapEntity.setThumbnailPath(configuration.getThumbnailPath(issue, i));
                pageMapEntities.add(pageMapEntity);
                pagesMap.put(pages.get(i).getId(), new PageInfoContainer(pageMapEntity, pages.get(i), i));
            }
        }
    }

    @Override
    public PageMapEntity getPageEntityByIndex(int index) {
        // An index at or beyond the size gives null instead of throwing.
        return !pageMapEntities.isEmpty() && index < pageMapEntities.size() ? pageMapEntities.get(index) : null;
    }

    @Override
    public PageMapEntity getPageEntityById(long pageId) {
        PageInfoContainer pagesInfo = pagesMap.get((int) pageId);
        return pagesInfo != null ? pagesInfo.getPageMapEntity() : null;
    }

    @Override
    public int getPageIndexById(long pageId) {
        PageInfoContainer pagesInfo = pagesMap.get((int) pageId);
        // An unknown id maps to index 0, the same as the first page.
        return pagesInfo != null ? pagesInfo.getPageIndex() : 0;
    }

    @Override
    public int getPageIndexByName(String pageName) {
        return 0;
    }

    @Override
    public int getPagesCount() {
        return pageMapEntities.size();
    }

    @Override
    public Collection<PageMapEntity> getAllPages() {
        return pageMapEntities;
    }

    /**
     * Returns the title of the table-of-contents entry that TOCUtil finds for the zero-based
     * index. It returns an empty string when there is no table of contents or no match.
     */
    private String getTitleByPage(int i) {
        if (toc != null && !toc.isEmpty()) {
            TableOfContentsEntry tocEntry = TOCUtil.getTOCByPageNumber(toc, i);
            if (tocEntry != null) {
                return tocEntry.getTitle();
            }
        }
        return "";
    }

    class PageInfoContainer {

        private PageMapEntity pageMapEntity;
        private Page page;
        private int pageIndex;

        PageInfoContainer(PageMapEntity pageMapEntity, Page page, int pageIndex) {
            this.pageMapEntity = pageMapEntity;
            this.page = page;
            this.pageIndex = pageIndex;
        }

        public PageMapEntity getPageMapEntity() {
            return pageMapEntity;
        }

        public Page getPage() {
            return page;
        }

        public int getPageIndex() {
            return pageIndex;
        }
    }
}
