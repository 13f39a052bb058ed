// Stand-in for by.alretia.catalog.pdf.ui.pdf.OnScaleChangedListener of the PDF catalog viewer library
// (outside code, not on any registry): the page scale relative to the whole page fitting the view.
package by.alretia.catalog.pdf.ui.pdf;

public interface OnScaleChangedListener {

    void onScaleChanged(float scale);
}
