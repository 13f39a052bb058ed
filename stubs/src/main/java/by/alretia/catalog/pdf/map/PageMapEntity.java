// Stand-in for by.alretia.catalog.pdf.map.PageMapEntity of the PDF catalog viewer library (outside code,
// not on any registry): one page of the PagesMap, with its overlays and the texts the viewer shows.
package by.alretia.catalog.pdf.map;

import by.alretia.catalog.pdf.core.CorePageEntity;
import by.alretia.catalog.pdf.overlay.Overlayable;

import java.util.List;

public class PageMapEntity implements CorePageEntity {

    private final int id;

    protected List<Overlayable> overlays;

    private boolean firstInChapter;
    private String pageName;
    private String pageTitle;
    private String thumbnailPath;

    /**
     * The stand-in draws no file and finds pages by their index in the PagesMap, so only the id is kept.
     */
    public PageMapEntity(int id, String filePath, int pageIndex) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public List<Overlayable> getOverlays() {
        return overlays;
    }

    /**
     * A page that opens a chapter stands alone on the right in double-page mode.
     */
    public boolean isFirstInChapter() {
        return firstInChapter;
    }

    public void setFirstInChapter(boolean firstInChapter) {
        this.firstInChapter = firstInChapter;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }
}
