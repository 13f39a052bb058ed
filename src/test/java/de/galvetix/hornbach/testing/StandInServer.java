package de.galvetix.hornbach.testing;

import android.content.Context;

import de.galvetix.hornbach.HornbachConfiguration_;
import de.galvetix.stubs.server.ContentServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The device's part for the content server stand-in: trust its certificate as a device trusts a
 * real server's, and start it with the credentials the app's configuration sends.
 */
public final class StandInServer {

    private StandInServer() {
    }

    /** Makes HttpsURLConnection trust the stand-in's certificate (its SAN names localhost). */
    private static void trust() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ContentServer.KEYSTORE)) {
            keyStore.load(in, ContentServer.STORE_PASSWORD);
        }
        // The trust store is a new, empty keystore holding only the server's certificate. Without
        // load(null, null), setCertificateEntry would throw KeyStoreException.
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("localhost", keyStore.getCertificate("localhost"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        // This is JVM-wide: every HttpsURLConnection opened later uses it and trusts only this
        // certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
    }

    /** Trusts and starts the stand-in on its port, serving folder; stop it when done. */
    public static ContentServer start(Context context, File folder) throws Exception {
        trust();
        HornbachConfiguration_ configuration = HornbachConfiguration_.getInstance_(context);
        // The Basic auth credentials come from the app's configuration, so the header the app
        // sends matches.
        ContentServer server = new ContentServer(folder, ContentServer.PORT,
                configuration.getHttpAuthLogin(), configuration.getHttpAuthPassword());
        server.start();
        return server;
    }
}
