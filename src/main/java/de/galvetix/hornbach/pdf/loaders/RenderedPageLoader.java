/*
 * Renders one PDF page, or two side by side, into a bitmap through the core PDF wrapper. It writes
 * the bitmap as a PNG to a fixed file in the configured temp folder and returns that file's URI
 * with the given share type. A failed render or save yields Uri.EMPTY, so callers should check the
 * URI before sharing. Every load reuses the same file name, so a newer result replaces the file
 * behind an older URI.
 */
package de.galvetix.hornbach.pdf.loaders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;

import by.alretia.android.common.utils.LogUtils;
import by.alretia.catalog.pdf.core.CorePageEntity;
import by.alretia.catalog.pdf.core.PDFCoreWrapper;

import de.galvetix.hornbach.HornbachConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class RenderedPageLoader extends OneTimeLoader<RenderedPageLoader.BitmapResult> {

    private static final String TAG = RenderedPageLoader.class.getSimpleName();

    /**
     * Handed to Bitmap.compress, but PNG is lossless, so this value does not change the output.
     */
    private static final int DEFAULT_COMPRESS_QUALITY = 85;
    private static final String TMP_FILE_NAME = "page.png";

    private final Point size;
    private final boolean doublePageMode;
    private final HornbachConfiguration configuration;
    private final CorePageEntity entity1;
    private final CorePageEntity entity2;
    private final String shareType;

    public RenderedPageLoader(Context context, CorePageEntity entity, int width, int height, HornbachConfiguration configuration, String shareType) {
        this(context, entity, null, width, height, configuration, shareType);
    }

    public RenderedPageLoader(Context context, CorePageEntity entity1, CorePageEntity entity2, int width, int height, HornbachConfiguration configuration, String shareType) {
        super(context);
        // If only the second page is given, it moves into entity1, so entity1 is null only when
        // both arguments are null.
        this.entity1 = entity1 != null ? entity1 : entity2;
        this.entity2 = entity1 != null ? entity2 : null;
        // Both pages must be present for double-page mode, which doubles the target width; for
        // example, width 600 and height 800 render at 1200x800.
        doublePageMode = entity1 != null && entity2 != null;
        size = new Point(
                doublePageMode ? width * 2 : width,
                height
        );
        this.configuration = configuration;
        this.shareType = shareType;
    }

    @Override
    public BitmapResult loadInBackground() {
        // Stays empty when no page was supplied, so the result still carries the share type.
        Uri uri = Uri.EMPTY;
        if (entity1 != null) {
            Bitmap bitmap = PDFCoreWrapper.getInstance(getContext()).drawPage(entity1, entity2, size, new Point(0, 0), size, doublePageMode);
            uri = saveBitmapForSharing(bitmap);
        }
        return new BitmapResult(uri, shareType);
    }

    /**
     * Returns Uri.EMPTY for a null bitmap, when an existing file cannot be deleted, or when
     * opening or writing the stream throws.
     */
    private Uri saveBitmapForSharing(Bitmap bitmap) {
        Uri uri = Uri.EMPTY;
        if (bitmap != null) {
            String tmp = configuration.getTempLocalPath();
            File dir = new File(tmp);
            // Only the last folder level is created here, and if the folder is still missing,
            // opening the stream below throws and the catch logs it.
            if (!dir.exists()) {
                //noinspection ResultOfMethodCallIgnored
                dir.mkdir();
            }
            File file = new File(tmp, TMP_FILE_NAME);
            // An existing page.png is deleted first; if that deletion fails, nothing is written
            // and the bitmap is not recycled.
            if (!file.exists() || file.delete()) {
                FileOutputStream fos = null;
                try {
                    try {
                        fos = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, DEFAULT_COMPRESS_QUALITY, fos);
                        // Set only after compress returns, so an exception leaves the URI empty.
                        uri = Uri.fromFile(file);
                    } catch (Exception e) {
                        LogUtils.LOGE(TAG, "Error while saving bitmap for sharing");
                    }
                } finally {
                    // Once a write has been attempted, the bitmap is recycled whether it succeeded
                    // or not, so callers must not use it afterwards.
                    bitmap.recycle();
                    if (fos != null) {
                        try {
                            fos.flush();
                            fos.close();
                        } catch (IOException e) {
                            LogUtils.LOGE(TAG, "Error while closing FileOutputStream");
                        }
                    }
                }
            }
        }
        return uri;
    }

    /**
     * As a non-static inner class, each result keeps a reference to the loader that created it.
     */
    public class BitmapResult {

        public Uri uri;
        public String shareType;

        public BitmapResult(Uri uri, String shareType) {
            this.uri = uri;
            this.shareType = shareType;
        }

    }

}
