// Stand-in for by.alretia.catalog.pdf.ui.pdf.CatalogFragmentBuilder of the PDF catalog viewer library
// (outside code, not on any registry): what PDFCatalogFragment.build shows and whom it tells.
package by.alretia.catalog.pdf.ui.pdf;

import by.alretia.catalog.pdf.map.PagesMap;
import by.alretia.catalog.pdf.ui.overlay.OnOverlayClickListener;
import by.alretia.catalog.pdf.ui.overlay.OverlaysConfiguration;
import by.alretia.catalog.pdf.ui.thumbnails.ThumbnailsViewConfiguration;

public class CatalogFragmentBuilder {

    final PagesMap pagesMap;
    OnScaleChangedListener scaleChangedListener;
    OnOverlayClickListener overlayClickListener;
    OnPageChangeListener pageChangeListener;
    ThumbnailsListener thumbnailsListener;
    ThumbnailsViewConfiguration thumbnailsViewConfiguration;
    OverlaysConfiguration overlaysConfiguration;
    /** Keep the scale on page changes; otherwise each page change fits the page again. */
    boolean saveCurrentScale;
    boolean doublePageModeEnabled;

    public CatalogFragmentBuilder(PagesMap pagesMap) {
        this.pagesMap = pagesMap;
    }

    public CatalogFragmentBuilder onScaleChangedListener(OnScaleChangedListener listener) {
        scaleChangedListener = listener;
        return this;
    }

    public CatalogFragmentBuilder onOverlayClickListener(OnOverlayClickListener listener) {
        overlayClickListener = listener;
        return this;
    }

    public CatalogFragmentBuilder setPageChangeListener(OnPageChangeListener listener) {
        pageChangeListener = listener;
        return this;
    }

    public CatalogFragmentBuilder setThumbnailsListener(ThumbnailsListener listener) {
        thumbnailsListener = listener;
        return this;
    }

    public CatalogFragmentBuilder thumbnailsViewConfiguration(ThumbnailsViewConfiguration configuration) {
        thumbnailsViewConfiguration = configuration;
        return this;
    }

    public CatalogFragmentBuilder overlaysConfiguration(OverlaysConfiguration configuration) {
        overlaysConfiguration = configuration;
        return this;
    }

    /**
     * The stand-in keeps no page mode when the fragment is recreated, which is what the app asks (false).
     */
    public CatalogFragmentBuilder saveSelectedPageMode(boolean save) {
        return this;
    }

    public CatalogFragmentBuilder saveCurrentScale(boolean save) {
        saveCurrentScale = save;
        return this;
    }

    public CatalogFragmentBuilder setDoublePageModeEnabled(boolean enabled) {
        doublePageModeEnabled = enabled;
        return this;
    }
}
