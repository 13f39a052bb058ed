/*
 * Factory that chooses the download step for a URL. It returns an HttpDownloadTask when
 * UIUtils.hasICS() is false and the scheme is https, compared without regard to case, and a
 * DownloadManagerTask otherwise.
 */
package by.alretia.android.common.worker.tasks;

import android.content.Context;
import android.util.Log;

import by.alretia.android.common.utils.LogUtils;
import by.alretia.android.common.utils.UIUtils;
import by.alretia.android.common.worker.BaseProgressRunnable;
import by.alretia.android.common.worker.ExecutionRuntimeException;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Wrapper for http download.
 * Before Android 4.0 https downloads are performed by a custom task
 * instead of the system DownloadManager.
 *
 * @see DownloadManagerTask
 * @see HttpDownloadTask
 */
public abstract class DownloadTask extends BaseProgressRunnable {

    public static final String TAG = LogUtils.makeLogTag(HttpDownloadTask.class);

    public static DownloadTask createTask(Context context, String remotePath, String localPath) {
        // Passes null for both the login and the password.
        return createTask(context, remotePath, localPath, null, null);
    }

    public static DownloadTask createTask(Context context, String remotePath, String localPath, String httpLogin, String httpPassword) {
        try {
            // new URL parses remotePath here. A malformed value is logged and rethrown to the
            // caller of createTask as the unchecked ExecutionRuntimeException.
            if (!UIUtils.hasICS() && new URL(remotePath).getProtocol().equalsIgnoreCase("https")) {
                return new HttpDownloadTask(remotePath, localPath, httpLogin, httpPassword);
            } else {
                return new DownloadManagerTask(context, remotePath, localPath, httpLogin, httpPassword);
            }
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage(), e);
            throw new ExecutionRuntimeException(e);
        }
    }

}
