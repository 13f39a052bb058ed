package de.galvetix.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the maker's content server: HTTPS on localhost, Basic auth with the login/password
 * the app sends, the files of a folder (path -> file under the folder), and
 * {@code /directions?origin=lat,lon&destination=lat,lon} answering a straight-line route in the
 * Google-Directions-like shape the store route code parses.
 */
public class ContentServer {

    /**
     * The stand-in's own self-signed test certificate for localhost (not a real server's), made with
     * keytool; the path is relative to the project folder, where Maven and the runs start.
     */
    public static final String KEYSTORE = "stubs/server/localhost.p12";
    public static final char[] STORE_PASSWORD = "standin".toCharArray();
    public static final int PORT = 18080;

    private static final String[] DIRECTIONS = {"Norden", "Nordosten", "Osten", "Südosten",
            "Süden", "Südwesten", "Westen", "Nordwesten"};

    private final Path root;
    private final int port;
    private final String expectedAuth;
    private HttpsServer server;
    private ExecutorService executor;

    public ContentServer(File folder, int port, String login, String password) {
        this.root = folder.toPath();
        this.port = port;
        this.expectedAuth = "Basic " + Base64.getEncoder()
                .encodeToString((login + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    public void start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, STORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handleFile);
        server.createContext("/directions", this::handleDirections);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handleFile(HttpExchange exchange) throws IOException {
        try {
            if (!expectedAuth.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"content\"");
                send(exchange, HttpURLConnection.HTTP_UNAUTHORIZED, "text/plain", "Unauthorized");
                return;
            }
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1));
            if (!Files.isRegularFile(file)) {
                send(exchange, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", "Not found");
                return;
            }
            long length = Files.size(file);
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, length == 0 ? -1 : length);
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file, out);
            }
        } finally {
            exchange.close();
        }
    }

    /** Answers {@code ?origin=lat,lon&destination=lat,lon}, the query the app sends. */
    private void handleDirections(HttpExchange exchange) throws IOException {
        try {
            String[] params = exchange.getRequestURI().getQuery().split("[=,&]");
            double[] from = {Double.parseDouble(params[1]), Double.parseDouble(params[2])};
            double[] to = {Double.parseDouble(params[4]), Double.parseDouble(params[5])};
            send(exchange, HttpURLConnection.HTTP_OK, "application/json; charset=UTF-8", route(from, to));
        } finally {
            exchange.close();
        }
    }

    /**
     * One leg with one step from origin to destination (great-circle distance and initial bearing), with
     * the fields the app reads.
     */
    private static String route(double[] from, double[] to) {
        double lat1 = Math.toRadians(from[0]);
        double lat2 = Math.toRadians(to[0]);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(to[1] - from[1]);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        long meters = Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
        double bearing = (Math.toDegrees(Math.atan2(Math.sin(dLon) * Math.cos(lat2),
                Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon))) + 360) % 360;
        String distance = meters < 1000 ? meters + " m" : String.format(Locale.GERMAN, "%.1f km", meters / 1000.0);
        String instruction = String.format(Locale.ROOT, "Luftlinie Richtung %s (%d°)",
                DIRECTIONS[(int) Math.round(bearing / 45) % 8], Math.round(bearing) % 360);
        // Google's Directions API follows roads and returns more per route (durations, locations,
        // polylines, other statuses). This stub always answers OK with one straight-line step
        // carrying only summary, html_instructions and distance text.
        return "{\"status\":\"OK\",\"routes\":[{\"summary\":\"Luftlinie\",\"legs\":[{\"steps\":[{"
                + "\"html_instructions\":\"" + instruction + "\",\"distance\":{\"text\":\"" + distance + "\"}}]}]}]}";
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Arguments: folder port login password. */
    public static void main(String[] args) throws Exception {
        if (args.length != 4) {
            System.err.println("usage: ContentServer <folder> <port> <login> <password>");
            System.exit(2);
        }
        new ContentServer(new File(args[0]), Integer.parseInt(args[1]), args[2], args[3]).start();
        System.out.println("Content server stand-in on https://localhost:" + args[1] + "/ serving " + args[0]);
    }
}
