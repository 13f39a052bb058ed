// Stand-in for by.alretia.catalog.pdf.ui.pdf.ThumbnailsListener of the PDF catalog viewer library (outside
// code, not on any registry).
package by.alretia.catalog.pdf.ui.pdf;

public interface ThumbnailsListener {

    void onThumbnailsClosed();

    void onThumbnailsOpen();
}
