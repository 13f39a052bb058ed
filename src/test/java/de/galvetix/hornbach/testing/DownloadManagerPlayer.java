package de.galvetix.hornbach.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Does the transfer that Robolectric's DownloadManager leaves out: each request that has not ended is
 * fetched from its URI (any URL scheme, with the request's headers) into its destination file, and
 * then marked SUCCESSFUL with its sizes, or FAILED.
 */
public class DownloadManagerPlayer {

    private final DownloadManager downloadManager;

    public DownloadManagerPlayer(Context context) {
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /** The requests that have not ended yet. */
    public List<DownloadManager.Request> pending() {
        List<DownloadManager.Request> pending = new ArrayList<DownloadManager.Request>();
        try (Cursor cursor = downloadManager.query(new DownloadManager.Query())) {
            for (boolean row = cursor.moveToFirst(); row; row = cursor.moveToNext()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                // Anything not yet SUCCESSFUL or FAILED counts as pending, so pending, running and
                // paused rows are all played.
                if (status != DownloadManager.STATUS_SUCCESSFUL && status != DownloadManager.STATUS_FAILED) {
                    pending.add(shadowOf(downloadManager).getRequest(
                            cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID))));
                }
            }
        }
        return pending;
    }

    /** Plays the requests that have not ended yet; returns how many. */
    public int play() {
        List<DownloadManager.Request> pending = pending();
        for (DownloadManager.Request request : pending) {
            play(request);
        }
        return pending.size();
    }

    /**
     * Waits until at least one request is pending, then plays all pending ones; returns how many
     * (0 when none came within the timeout).
     */
    public int playPending(long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        int played;
        // play() runs before the deadline check, so there is always at least one attempt, even
        // with a timeout of zero or less. After that it retries every 20 ms.
        while ((played = play()) == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        return played;
    }

    private void play(DownloadManager.Request request) {
        ShadowDownloadManager.ShadowRequest shadowRequest = shadowOf(request);
        // Stays SUCCESSFUL unless an IOException occurs. An unknown URL scheme throws
        // MalformedURLException, which is an IOException, so it also ends FAILED.
        int status = DownloadManager.STATUS_SUCCESSFUL;
        // Counts the bytes written so far, so a transfer that breaks midway records the partial
        // size.
        long size = 0;
        try {
            URLConnection connection = new URL(shadowRequest.getUri().toString()).openConnection();
            // Headers must be set before getResponseCode, which connects; setting them afterwards
            // throws IllegalStateException.
            for (Pair<String, String> header : shadowRequest.getRequestHeaders()) {
                connection.setRequestProperty(header.first, header.second);
            }
            if (connection instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) connection).getResponseCode();
                // Any non-2xx code, such as 401 or 404, marks the request FAILED and writes no
                // file.
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code);
                }
            }
            File destination = new File(shadowRequest.getDestination().getPath());
            destination.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(destination);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    size += count;
                }
            } finally {
                out.close();
                in.close();
            }
        } catch (IOException e) {
            status = DownloadManager.STATUS_FAILED;
        }
        // The shadow's queries lock on its class, so a polling task sees these values whole.
        synchronized (ShadowDownloadManager.class) {
            shadowRequest.setTotalSize(size);
            shadowRequest.setBytesSoFar(size);
            shadowRequest.setStatus(status);
        }
    }

}
