/*
 * Stand-in for the cloud's public web site, which publishes the list of data centres at
 * https://cloud.oracle.com/datacenters.xml. It serves the XML it is given over HTTPS on
 * 127.0.0.1 with the key store it is given; the JVM that reads it resolves the site's host to
 * this machine (jdk.net.hosts.file) and trusts that key (javax.net.ssl.trustStore).
 */
package cloud.stubs.tas;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class CloudSiteServer {

    private final HttpsServer server;

    private CloudSiteServer(final HttpsServer server) {
        this.server = server;
    }

    public static CloudSiteServer start(final int port, final String keyStore, final String password, final String dataCentersXml) throws Exception {
        final KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            store.load(in, password.toCharArray());
        }
        final KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password.toCharArray());
        final SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        final HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/datacenters.xml", exchange -> {
            final byte[] body = dataCentersXml.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/xml");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return new CloudSiteServer(server);
    }

    public void stop() {
        server.stop(0);
    }
}
