package de.galvetix.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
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

    /** Assumed average speed for the route's duration, since a straight line has no road. */
    private static final double SPEED_M_PER_S = 50 / 3.6;
    private static final String[] DIRECTIONS = {"Norden", "Nordosten", "Osten", "Südosten",
            "Süden", "Südwesten", "Westen", "Nordwesten"};

    private final Path root;
    private final int port;
    private final String expectedAuth;
    private HttpsServer server;
    private ExecutorService executor;

    public ContentServer(File folder, int port, String login, String password) {
        this.root = folder.toPath().toAbsolutePath().normalize();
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
                send(exchange, 401, "text/plain", "Unauthorized");
                return;
            }
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                send(exchange, 404, "text/plain", "Not found");
                return;
            }
            String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
            exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
            long length = Files.size(file);
            if ("HEAD".equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Content-Length", Long.toString(length));
                exchange.sendResponseHeaders(200, -1);
            } else {
                exchange.sendResponseHeaders(200, length == 0 ? -1 : length);
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file, out);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private void handleDirections(HttpExchange exchange) throws IOException {
        try {
            String query = exchange.getRequestURI().getQuery();
            double[] from = null;
            double[] to = null;
            if (query != null) {
                for (String param : query.split("&")) {
                    String[] pair = param.split("=", 2);
                    if (pair.length == 2 && pair[0].equals("origin")) {
                        from = parseLatLon(pair[1]);
                    } else if (pair.length == 2 && pair[0].equals("destination")) {
                        to = parseLatLon(pair[1]);
                    }
                }
            }
            if (from == null || to == null) {
                send(exchange, 400, "application/json", "{\"status\":\"INVALID_REQUEST\",\"routes\":[]}");
                return;
            }
            send(exchange, 200, "application/json; charset=UTF-8", route(from, to));
        } finally {
            exchange.close();
        }
    }

    private static double[] parseLatLon(String value) {
        String[] parts = value.split(",");
        try {
            return parts.length == 2
                    ? new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())}
                    : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** One leg with one step from origin to destination: great-circle distance and initial bearing. */
    static String route(double[] from, double[] to) {
        double lat1 = Math.toRadians(from[0]);
        double lat2 = Math.toRadians(to[0]);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(to[1] - from[1]);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        long meters = Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
        double bearing = (Math.toDegrees(Math.atan2(Math.sin(dLon) * Math.cos(lat2),
                Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon))) + 360) % 360;
        long seconds = Math.round(meters / SPEED_M_PER_S);

        String distance = String.format(Locale.ROOT, "{\"text\":\"%s\",\"value\":%d}",
                meters < 1000 ? meters + " m" : String.format(Locale.GERMAN, "%.1f km", meters / 1000.0), meters);
        String duration = String.format(Locale.ROOT, "{\"text\":\"%d Min.\",\"value\":%d}",
                Math.max(1, Math.round(seconds / 60.0)), seconds);
        String instruction = String.format(Locale.ROOT, "Luftlinie Richtung %s (%d°)",
                DIRECTIONS[(int) Math.round(bearing / 45) % 8], Math.round(bearing) % 360);
        String start = String.format(Locale.ROOT, "{\"lat\":%.6f,\"lng\":%.6f}", from[0], from[1]);
        String end = String.format(Locale.ROOT, "{\"lat\":%.6f,\"lng\":%.6f}", to[0], to[1]);
        return "{\"status\":\"OK\",\"routes\":[{\"summary\":\"Luftlinie\",\"legs\":[{"
                + "\"distance\":" + distance + ",\"duration\":" + duration
                + ",\"start_location\":" + start + ",\"end_location\":" + end
                + ",\"steps\":[{\"html_instructions\":\"" + instruction + "\""
                + ",\"distance\":" + distance + ",\"duration\":" + duration
                + ",\"start_location\":" + start + ",\"end_location\":" + end + "}]}]}]}";
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(code, head ? -1 : bytes.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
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
