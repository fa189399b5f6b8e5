/*
 * Stand-in for the crash-report service: the https://<host>/exception/... API that
 * xcrash.report.ReportClient talks to. Serves HTTPS on 127.0.0.1 with the self-signed certificate
 * in stubs/stub/crash/crash-server.p12 (made once with keytool, SAN ip:127.0.0.1; password below).
 * The init answer comes from the public settings, which tests may change at any time; report bodies
 * are kept in public lists.
 */
package stub.crash;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class CrashReportServer {
    /** Keystore file, relative to the project root (the working directory of Maven tests). */
    public static final String DEFAULT_KEYSTORE = "stubs/stub/crash/crash-server.p12";
    public static final String KEYSTORE_PASSWORD = "crash-stub";

    // --- /exception/init settings ---
    /** "code" of the init answer; 0 = OK, 8001 = reports switched off. */
    public volatile int initCode = 0;
    public volatile long timeInterval = 60;
    /** Sent as is; 0 means not allowed, any other value allowed. */
    public volatile int isAllowErrorReport = 1;
    public volatile int isAllowCrashReport = 1;
    public volatile int isAllowAnrReport = 1;
    /** When not null, /exception/init answers this text (e.g. non-JSON) instead of the JSON. */
    public volatile String initRawBody = null;

    // --- /exception/crash-report and /exception/error-report ---
    /** "code" of the report answers. */
    public volatile int reportCode = 0;
    /** Bodies received on /exception/crash-report, in arrival order. */
    public final List<String> crashReports = new CopyOnWriteArrayList<String>();
    /** Bodies received on /exception/error-report, in arrival order. */
    public final List<String> errorReports = new CopyOnWriteArrayList<String>();

    private final String keystorePath;
    private HttpsServer server;

    public CrashReportServer() {
        this(DEFAULT_KEYSTORE);
    }

    public CrashReportServer(String keystorePath) {
        this.keystorePath = keystorePath;
    }

    /** Starts listening on 127.0.0.1:port; port 0 picks a free port (see host()). */
    public synchronized void start(int port) throws IOException {
        if (server != null) {
            throw new IllegalStateException("already started");
        }
        SSLContext sslContext;
        try {
            KeyStore keyStore = loadKeyStore();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(kmf.getKeyManagers(), null, null);
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot use keystore " + keystorePath, e);
        }
        HttpsServer started = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        started.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        started.createContext("/exception/init", new Handler("/exception/init") {
            @Override
            String answer(String body) {
                String raw = initRawBody;
                if (raw != null) {
                    return raw;
                }
                return "{\"code\":" + initCode + ",\"data\":{"
                        + "\"time_interval\":" + timeInterval
                        + ",\"is_allow_error_report\":" + isAllowErrorReport
                        + ",\"is_allow_crash_report\":" + isAllowCrashReport
                        + ",\"is_allow_anr_report\":" + isAllowAnrReport + "}}";
            }
        });
        started.createContext("/exception/crash-report", new Handler("/exception/crash-report") {
            @Override
            String answer(String body) {
                crashReports.add(body);
                return "{\"code\":" + reportCode + "}";
            }
        });
        started.createContext("/exception/error-report", new Handler("/exception/error-report") {
            @Override
            String answer(String body) {
                errorReports.add(body);
                return "{\"code\":" + reportCode + "}";
            }
        });
        started.start();
        server = started;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** "127.0.0.1:<port>", the value ReportClient.setHost takes. */
    public synchronized String host() {
        if (server == null) {
            throw new IllegalStateException("not started");
        }
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** An SSLContext whose only trusted certificate is this server's (for test clients). */
    public SSLContext sslContextForClients() throws IOException {
        try {
            KeyStore keyStore = loadKeyStore();
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                Certificate cert = keyStore.getCertificate(alias);
                if (cert != null) {
                    trustStore.setCertificateEntry(alias, cert);
                }
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trustStore);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot use keystore " + keystorePath, e);
        }
    }

    private KeyStore loadKeyStore() throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keystorePath);
        try {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        } finally {
            in.close();
        }
        return keyStore;
    }

    /** POST on exactly the given path → 200 with answer(body) as JSON; else 405 / 404. */
    private abstract static class Handler implements HttpHandler {
        private final String path;

        Handler(String path) {
            this.path = path;
        }

        abstract String answer(String body);

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                byte[] requestBytes = exchange.getRequestBody().readAllBytes();
                int status;
                String text;
                if (!path.equals(exchange.getRequestURI().getPath())) {
                    status = HttpURLConnection.HTTP_NOT_FOUND;
                    text = "not found";
                } else if (!"POST".equals(exchange.getRequestMethod())) {
                    status = HttpURLConnection.HTTP_BAD_METHOD;
                    text = "method not allowed";
                } else {
                    status = HttpURLConnection.HTTP_OK;
                    text = answer(new String(requestBytes, StandardCharsets.UTF_8));
                }
                byte[] responseBytes = text.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type",
                        status == HttpURLConnection.HTTP_OK
                                ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
                exchange.sendResponseHeaders(status, responseBytes.length == 0 ? -1 : responseBytes.length);
                if (responseBytes.length > 0) {
                    OutputStream os = exchange.getResponseBody();
                    os.write(responseBytes);
                    os.close();
                }
            } finally {
                exchange.close();
            }
        }
    }
}
