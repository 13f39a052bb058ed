// Stand-in for by.alretia.catalog.pdf.overlay.Overlayable of the PDF catalog viewer library (outside code,
// not on any registry): a tappable region of a page, as fractions (0..1) of the page's width and height.
package by.alretia.catalog.pdf.overlay;

import android.graphics.PointF;

import java.util.List;

public interface Overlayable {

    float getX1();

    float getY1();

    float getX2();

    float getY2();

    /**
     * Polygon corners, or null for the rectangle (the stand-in always uses the rectangle).
     */
    List<PointF> getAngles();

    String getIconPath();

    PageOverlayType getOverlayType();
}
