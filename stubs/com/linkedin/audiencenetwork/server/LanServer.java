// Stand-in for the audience-network server that the com.linkedin SDK slice talks to: it answers the
// access-token, telemetry and tracking-event endpoints over HTTPS on 127.0.0.1 only. Its key is
// made at run time with the JDK's keytool (one per JVM, in a temporary directory) and the client
// trusts it through the JVM's trust-store settings (javax.net.ssl.trustStore*), set by start();
// the JVM's trust store then holds this key only.
package com.linkedin.audiencenetwork.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class LanServer implements AutoCloseable {
    /** One request as the server saw it. */
    public static final class Request {
        public final String method;
        /** Path and query, e.g. "/lanSdkAccessTokens?action=create". */
        public final String target;
        public final Map<String, List<String>> headers;
        public final String body;
        /** The status the server answered. */
        public final int status;

        Request(String method, String target, Map<String, List<String>> headers, String body, int status) {
            this.method = method;
            this.target = target;
            this.headers = headers;
            this.body = body;
            this.status = status;
        }

        public String path() {
            int q = target.indexOf('?');
            return q < 0 ? target : target.substring(0, q);
        }
    }

    private static final String KEYSTORE_PROPERTY = "lanserver.keystore";
    private static final String PASSWORD = "changeit";

    private final HttpsServer server;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());

    private LanServer(HttpsServer server) {
        this.server = server;
    }

    /** Starts a server on 127.0.0.1 at a free port and points the JVM's trust store at its key. */
    public static LanServer start() throws Exception {
        File keyStore = keyStore();
        System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // HttpsURLConnection keeps the factory of its first use: renew it from these settings.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        LanServer lan = new LanServer(https);
        https.createContext("/", lan::handle);
        https.start();
        return lan;
    }

    /** The key of this JVM: made on first use, then reused, because a JVM reads its trust store once. */
    private static synchronized File keyStore() throws Exception {
        String made = System.getProperty(KEYSTORE_PROPERTY);
        if (made != null && new File(made).isFile()) {
            return new File(made);
        }
        File dir = Files.createTempDirectory("lanserver").toFile();
        File file = new File(dir, "key.p12");
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "lanserver", "-keyalg", "EC",
                "-groupname", "secp256r1", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
                "-validity", "2", "-storetype", "PKCS12", "-keystore", file.getPath(),
                "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0 || !file.isFile()) {
            throw new IOException("keytool failed: " + out);
        }
        file.deleteOnExit();
        dir.deleteOnExit();
        System.setProperty(KEYSTORE_PROPERTY, file.getPath());
        return file;
    }

    /** "127.0.0.1:PORT", the value for Routes.LINKEDIN_HOST. */
    public String authority() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** Every request so far, in order. */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The requests so far to one path. */
    public List<Request> requests(String path) {
        List<Request> found = new ArrayList<>();
        for (Request r : requests()) {
            if (r.path().equals(path)) found.add(r);
        }
        return found;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String path = exchange.getRequestURI().getPath();
        int status;
        String answer;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            answer = "";
        } else if (path.equals("/lanSdkAccessTokens")) {
            if (clientSecret(body).isEmpty()) {
                status = 401;
                answer = "{\"message\":\"invalid client secret\"}";
            } else {
                status = 200;
                answer = "{\"value\":{\"token\":\"" + UUID.randomUUID() + "\",\"expiresInSeconds\":3600}}";
            }
        } else if (path.equals("/lanSdkTelemetryEvents") || path.equals("/event")) {
            status = 200;
            answer = "{}";
        } else {
            status = 404;
            answer = "";
        }
        requests.add(new Request(exchange.getRequestMethod(), exchange.getRequestURI().toString(),
                exchange.getRequestHeaders(), body, status));
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String clientSecret(String body) {
        try {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            return json.has("clientSecret") ? json.get("clientSecret").getAsString() : "";
        } catch (RuntimeException notJson) {
            return "";
        }
    }

    /** Runs the stand-in until the process ends and prints how a client reaches it. */
    public static void main(String[] args) throws Exception {
        LanServer lan = start();
        System.out.println("LINKEDIN_HOST=" + lan.authority());
        System.out.println("-Djavax.net.ssl.trustStore=" + System.getProperty("javax.net.ssl.trustStore")
                + " -Djavax.net.ssl.trustStorePassword=" + PASSWORD + " -Djavax.net.ssl.trustStoreType=PKCS12");
        Thread.currentThread().join();
    }
}
