package by.alretia.android.common.utils;

import java.io.File;

public class FileUtils {

    private FileUtils() {
    }

    /**
     * Deletes the file, or the folder with everything in it; a missing path is left alone.
     */
    public static void deleteRecursively(String path) {
        deleteRecursively(new File(path));
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

}
