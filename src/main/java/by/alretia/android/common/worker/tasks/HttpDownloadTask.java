package by.alretia.android.common.worker.tasks;

import android.util.Log;

import by.alretia.android.common.utils.FileUtils;
import by.alretia.android.common.utils.LogUtils;
import by.alretia.android.common.worker.ExecutionRuntimeException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file with HttpURLConnection (HTTPS before ICS, where the system DownloadManager does
 * not do it).
 */
public class HttpDownloadTask extends DownloadTask {

    private static final String TAG = LogUtils.makeLogTag(HttpDownloadTask.class);

    private final String remotePath;
    private final String localPath;
    private final String httpLogin;
    private final String httpPassword;

    public HttpDownloadTask(String remotePath, String localPath, String httpLogin, String httpPassword) {
        this.remotePath = remotePath;
        this.localPath = localPath;
        this.httpLogin = httpLogin;
        this.httpPassword = httpPassword;
    }

    @Override
    public void run() {
        File localFile = new File(localPath);
        localFile.getParentFile().mkdirs();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(remotePath).openConnection();
            if (httpLogin != null && httpLogin.length() > 0 && httpPassword != null && httpPassword.length() > 0) {
                connection.setRequestProperty("Authorization", "Basic " + encodeCredentials(httpLogin, httpPassword));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + remotePath);
            }
            int contentLength = connection.getContentLength();
            if (contentLength > 0) {
                getProgressTracker().setProgressMax(contentLength);
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(localFile);
            try {
                byte[] buffer = new byte[8192];
                long downloaded = 0;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    // A cancelled task stops and leaves no partial file, as DownloadManagerTask does.
                    if (Thread.currentThread().isInterrupted()) {
                        out.close();
                        FileUtils.deleteRecursively(localPath);
                        return;
                    }
                    out.write(buffer, 0, count);
                    downloaded += count;
                    if (downloaded <= contentLength) {
                        getProgressTracker().setProgress(downloaded);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            FileUtils.deleteRecursively(localPath);
            throw new ExecutionRuntimeException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static String encodeCredentials(String login, String password) {
        return DownloadManagerTask.encodeCredentials(login, password);
    }

}
