/*
 * Downloads remotePath to localPath through the system DownloadManager as one step of a
 * ComplexTask. run clears the destination, then enqueues a request, adding Basic authentication if
 * a login and password are given. It then polls the download's row every 100 ms, widening the
 * step's tracker to the total byte size and reporting the bytes received so far as progress. It
 * blocks until the download succeeds or fails, deletes the partial file on any outcome other than
 * success, and throws ExecutionRuntimeException on failure so the task ends with ERROR.
 */
package by.alretia.android.common.worker.tasks;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;

import by.alretia.android.common.utils.FileUtils;
import by.alretia.android.common.utils.UIUtils;
import by.alretia.android.common.worker.ExecutionRuntimeException;

import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * Download file via system DownloadManager service
 */
public class DownloadManagerTask extends DownloadTask {

    private final DownloadManager downloadManager;
    private final Context context;

    private final String remotePath;
    private final String localPath;
    private final String httpLogin;
    private final String httpPassword;
    /**
     * Set by enqueue. It is needed to query progress and to remove the download on interrupt.
     */
    private long downloadId;

    public DownloadManagerTask(Context context, String remotePath, String localPath) {
        this(context, remotePath, localPath, null, null);
    }

    public DownloadManagerTask(Context context, String remotePath, String localPath, String httpLogin, String httpPassword) {
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        this.context = context;
        this.remotePath = remotePath;
        this.localPath = localPath;
        this.httpLogin = httpLogin;
        this.httpPassword = httpPassword;
    }

    @Override
    public void run() {
        File localFile = new File(localPath);
        // Prepare temporary folder
        new File(localFile.getParent()).mkdirs();

        // Delete local temporary file if exists, otherwise it may happen that downloading will fail
        if (localFile.exists()) {
            localFile.delete();
        }

        Uri localUri = Uri.fromFile(localFile);
        Uri remoteUri = Uri.parse(remotePath);

        // getSystemService can return null, and in that case the step fails.
        if (downloadManager == null) {
            throw new ExecutionRuntimeException();
        }

        DownloadManager.Request request = new DownloadManager.Request(remoteUri);
        request.setDestinationUri(localUri);
        request.setVisibleInDownloadsUi(false);

        // Hiding the notification is only requested when that permission is held; otherwise the
        // request keeps its default visibility.
        if (checkPermission("android.permission.DOWNLOAD_WITHOUT_NOTIFICATION")) {
            if (UIUtils.hasHoneycomb()) {
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            } else {
                request.setShowRunningNotification(false);
            }
        }

        // The header is only added when both the login and the password are non-empty.
        if (httpLogin != null && httpLogin.length() > 0 &&
                httpPassword != null && httpPassword.length() > 0) {

            String encodedAuth = "Basic " + encodeCredentials(httpLogin, httpPassword);
            request.addRequestHeader("Authorization", encodedAuth);
        }

        downloadId = downloadManager.enqueue(request);

        boolean finish = false;
        int status = DownloadManager.STATUS_PENDING;
        float totalSize = 0;
        float downloadedBytes;
        try {
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
            do {
                Thread.sleep(100);
                Cursor cursor = downloadManager.query(query);
                if (cursor.moveToFirst()) {
                    //get the status of the download
                    status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // The total size may be unknown in early polls, so it is read again until it
                    // is positive. Once it is known, the tracker's max becomes the byte count: for
                    // example, 500 of 2000 bytes in a slot of [0,0.5] lifts the parent to 0.125.
                    if (totalSize <= 0) {
                        totalSize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        if (totalSize > 0) {
                            getProgressTracker().setProgressMax(totalSize);
                        }
                    }
                    downloadedBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    // Only values strictly between 0 and the total are reported. Before the size
                    // is known, totalSize is 0, so nothing is reported.
                    if (downloadedBytes > 0 && downloadedBytes < totalSize) {
                        getProgressTracker().setProgress(downloadedBytes);
                    }
                }
                cursor.close();
                if (status == DownloadManager.STATUS_FAILED || status == DownloadManager.STATUS_SUCCESSFUL) {
                    finish = true;
                }
            } while (!finish);
        } catch (InterruptedException e) {
            // An interrupt removes the system download. status keeps its last polled value, so the
            // file is then rolled back, and no exception is thrown unless that value was FAILED.
            downloadManager.remove(downloadId);
        }

        // If not successful, rollback: delete temporary file
        if (status != DownloadManager.STATUS_SUCCESSFUL) {
            rollback();
        }

        if (status == DownloadManager.STATUS_FAILED) {
            throw new ExecutionRuntimeException();
        }
    }

    public void rollback() {
        FileUtils.deleteRecursively(localPath);
    }

    public static String encodeCredentials(String login, String password) {
        String encodedAuth = "";
        try {
            // Encodes login and password joined by a colon as UTF-8 in Base64 without line breaks,
            // the form a Basic Authorization header uses. If UTF-8 were unsupported, the result
            // would stay empty.
            encodedAuth = Base64.encodeToString((login + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException uee) {
            // ignore
        }
        return encodedAuth;
    }

    private boolean checkPermission(String permission) {
        // Checks whether the permission is held by the calling process or by this app.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

}
