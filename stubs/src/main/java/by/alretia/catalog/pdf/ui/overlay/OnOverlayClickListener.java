// Stand-in for by.alretia.catalog.pdf.ui.overlay.OnOverlayClickListener of the PDF catalog viewer library
// (outside code, not on any registry).
package by.alretia.catalog.pdf.ui.overlay;

import by.alretia.catalog.pdf.overlay.Overlayable;

public interface OnOverlayClickListener {

    boolean onOverlayClick(Overlayable overlayable);
}
