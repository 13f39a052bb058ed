// Stand-in for by.alretia.catalog.pdf.overlay.PageOverlayType of the PDF catalog viewer library (outside
// code, not on any registry): a bordered area, or an icon (the overlay's icon file) in the area.
package by.alretia.catalog.pdf.overlay;

public enum PageOverlayType {
    Rectangle,
    IconNoScalable
}
