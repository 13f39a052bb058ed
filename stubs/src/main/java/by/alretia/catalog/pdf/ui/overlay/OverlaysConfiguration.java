// Stand-in for by.alretia.catalog.pdf.ui.overlay.OverlaysConfiguration of the PDF catalog viewer library
// (outside code, not on any registry): how the overlays of a shown page look.
package by.alretia.catalog.pdf.ui.overlay;

public class OverlaysConfiguration {

    private boolean overlaysHighlighted;
    private long showOverlaysTimeout;
    private boolean pageDiscolored;
    private int highlightingBackgroundRes;

    /**
     * Fill the overlays with the highlighting colour for the timeout after a page is shown.
     */
    public boolean isOverlaysHighlighted() {
        return overlaysHighlighted;
    }

    public void setOverlaysHighlighted(boolean overlaysHighlighted) {
        this.overlaysHighlighted = overlaysHighlighted;
    }

    public long getShowOverlaysTimeout() {
        return showOverlaysTimeout;
    }

    public void setShowOverlaysTimeout(long showOverlaysTimeout) {
        this.showOverlaysTimeout = showOverlaysTimeout;
    }

    /**
     * Grey the page while its overlays are highlighted.
     */
    public boolean isPageDiscolored() {
        return pageDiscolored;
    }

    public void setPageDiscolored(boolean pageDiscolored) {
        this.pageDiscolored = pageDiscolored;
    }

    public int getHighlightingBackgroundRes() {
        return highlightingBackgroundRes;
    }

    public void setHighlightingBackgroundRes(int highlightingBackgroundRes) {
        this.highlightingBackgroundRes = highlightingBackgroundRes;
    }
}
