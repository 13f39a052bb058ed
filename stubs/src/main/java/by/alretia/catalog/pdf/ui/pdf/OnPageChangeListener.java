// Stand-in for by.alretia.catalog.pdf.ui.pdf.OnPageChangeListener of the PDF catalog viewer library
// (outside code, not on any registry): the ids of the shown pages, -1 for an empty side.
package by.alretia.catalog.pdf.ui.pdf;

public interface OnPageChangeListener {

    void onPageChanged(long leftPageId, long rightPageId);
}
