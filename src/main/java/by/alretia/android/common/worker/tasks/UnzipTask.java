package by.alretia.android.common.worker.tasks;

import android.util.Log;

import by.alretia.android.common.utils.LogUtils;
import by.alretia.android.common.worker.BaseProgressRunnable;
import by.alretia.android.common.worker.ExecutionRuntimeException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extracts every entry of a zip under a folder, reporting progress 0..1 by entries.
 */
public class UnzipTask extends BaseProgressRunnable {

    private static final String TAG = LogUtils.makeLogTag(UnzipTask.class);

    private final String zipPath;
    private final String destDir;
    private final boolean deleteZip;

    public UnzipTask(String zipPath, String destDir, boolean deleteZip) {
        this.zipPath = zipPath;
        this.destDir = destDir;
        this.deleteZip = deleteZip;
    }

    @Override
    public void run() {
        try {
            ZipFile zipFile = new ZipFile(zipPath);
            try {
                int total = zipFile.size();
                int done = 0;
                byte[] buffer = new byte[8192];
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    File target = new File(destDir, entry.getName());
                    if (entry.isDirectory()) {
                        target.mkdirs();
                    } else {
                        target.getParentFile().mkdirs();
                        InputStream in = zipFile.getInputStream(entry);
                        OutputStream out = new FileOutputStream(target);
                        try {
                            int count;
                            while ((count = in.read(buffer)) != -1) {
                                out.write(buffer, 0, count);
                            }
                        } finally {
                            out.close();
                            in.close();
                        }
                    }
                    getProgressTracker().setProgress((float) ++done / total);
                }
            } finally {
                zipFile.close();
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            throw new ExecutionRuntimeException(e);
        }
        if (deleteZip) {
            new File(zipPath).delete();
        }
    }

}
