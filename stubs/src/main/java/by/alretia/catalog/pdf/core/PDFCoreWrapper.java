// Stand-in for by.alretia.catalog.pdf.core.PDFCoreWrapper of the PDF catalog viewer library (outside code,
// not on any registry): the native renderer. The stand-in draws every page as a white sheet.
package by.alretia.catalog.pdf.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

public class PDFCoreWrapper {

    private static final PDFCoreWrapper INSTANCE = new PDFCoreWrapper();

    public static PDFCoreWrapper getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Draws the patch (patchOrigin, patchSize) of one page, or of two pages side by side, scaled to
     * pageSize; the result is a bitmap of patchSize.
     */
    public Bitmap drawPage(CorePageEntity page1, CorePageEntity page2, Point pageSize, Point patchOrigin, Point patchSize, boolean doublePageMode) {
        Bitmap bitmap = Bitmap.createBitmap(patchSize.x, patchSize.y, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }
}
