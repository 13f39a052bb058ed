/*
 * Runs a DownloadManagerTask against a local HttpServer bound to a free port. A
 * DownloadManagerPlayer carries out the download that the task queued. One endpoint serves the
 * body only when the Basic credentials match, and another breaks off mid-body. The task blocks on
 * its own thread while the player serves the one pending request, and any failure is rethrown to
 * the test. The tests check that the file's bytes arrive, or that a failed download throws
 * ExecutionRuntimeException and leaves no file behind.
 */
package by.alretia.android.common.worker.tasks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.Context;

import by.alretia.android.common.worker.ExecutionRuntimeException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import de.galvetix.hornbach.testing.DownloadManagerPlayer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTaskTest {

    private static final byte[] BODY = "catalog bytes".getBytes();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private String baseUrl;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, which is read back into baseUrl after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers only with the Basic credentials user:secret.
        server.createContext("/file.bin", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The expected header is built with the task's own encodeCredentials, so the match
                // depends on the header the task sends.
                boolean authorized = ("Basic " + DownloadManagerTask.encodeCredentials("user", "secret"))
                        .equals(exchange.getRequestHeaders().getFirst("Authorization"));
                // A length of -1 tells HttpServer there is no body, so an unauthorized request
                // gets a bare 401.
                exchange.sendResponseHeaders(authorized ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_UNAUTHORIZED, authorized ? BODY.length : -1);
                if (authorized) {
                    exchange.getResponseBody().write(BODY);
                }
                exchange.close();
            }
        });
        // Sends part of the body, then drops the connection.
        server.createContext("/broken.bin", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // A length of 0 selects chunked transfer. Throwing after the flush leaves the body
                // unterminated, so the download cannot complete.
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, 0);
                OutputStream out = exchange.getResponseBody();
                out.write(BODY);
                out.flush();
                throw new IOException("connection dropped");
            }
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Runs the task on its own thread while the player answers its request. */
    private void runPlayed(DownloadManagerTask task) throws Throwable {
        // FutureTask wraps the task as a Runnable with a null result. get() then surfaces anything
        // the task throws as an ExecutionException.
        FutureTask<Void> run = new FutureTask<Void>(task, null);
        new Thread(run).start();
        // The player must find and serve exactly one pending request within 5000 ms while the task
        // waits on its thread.
        assertEquals(1, new DownloadManagerPlayer(context).playPending(5000));
        try {
            run.get(5, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            // The cause is rethrown so that callers see the task's own exception type.
            throw e.getCause();
        }
    }

    @Test
    public void succeedsWhenTheDownloadSucceeds() throws Throwable {
        // The dl directory does not exist yet, but the read below expects the file inside it
        // afterwards.
        File local = new File(tmp.getRoot(), "dl/file.bin");
        runPlayed(new DownloadManagerTask(context, baseUrl + "/file.bin", local.getPath(), "user", "secret"));
        assertArrayEquals(BODY, Files.readAllBytes(local.toPath()));
    }

    @Test
    public void failedDownloadThrowsAndRemovesThePartialFile() throws Throwable {
        File local = new File(tmp.getRoot(), "dl/broken.bin");
        try {
            runPlayed(new DownloadManagerTask(context, baseUrl + "/broken.bin", local.getPath()));
            fail("expected ExecutionRuntimeException");
        } catch (ExecutionRuntimeException expected) {
            // After the failure, even the partly received bytes must be gone.
            assertFalse(local.exists());
        }
    }
}
