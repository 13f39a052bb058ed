/*
 * Saves a bitmap as a PNG under a fixed file name in the given folder and returns a file Uri for
 * it, suited to the stream argument of the email helper.
 */
package de.galvetix.okm.util;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileSystemUtil {

    private FileSystemUtil() {
    }

    public static Uri saveBitmapAndGetUri(Bitmap b, String btmPath) throws IOException {
        // Every call writes to the same file name, replacing the previous image.
        String pathToSave = btmPath + File.separator + "extra_stream.png";
        FileOutputStream fos = new FileOutputStream(pathToSave);
        if (b.compress(Bitmap.CompressFormat.PNG, 70, fos)) {
            fos.close();
        }
        return getUriByPath(pathToSave);
    }

    public static Uri getUriByPath(String path) {
        return Uri.fromFile(new File(path));
    }

}
