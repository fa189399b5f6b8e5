/*
 * Sends POST requests for the report client from a shared pool of two daemon threads. postParams
 * form-encodes its map on the calling thread, and postJson takes its JSON as given. Both queue a
 * task that calls post, which opens the connection and writes the body with a fixed length. post
 * then reads the reply on HTTP 200, or turns any other status or exception into a single failure
 * message for the callback. The pool is the only state shared between calls.
 */
package xcrash.report;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Small POST client of the report client. Requests run on a background thread; the callback is
 * called on that thread: onSuccess with the body for HTTP 200, onFailure with a message for any
 * other status or an I/O error. HTTPS uses the default trust of HttpsURLConnection.
 */
public class HttpClient {
    /**
     * Applies separately to connecting and to reading the reply.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * At most two requests run at once and the rest wait in the queue; daemon threads do not keep
     * the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "report-http");
            thread.setDaemon(true);
            return thread;
        }
    });

    public interface HttpCallback {
        void onFailure(String err);

        void onSuccess(String resp);
    }

    private HttpClient() {
    }

    /** POSTs the map as an application/x-www-form-urlencoded body (UTF-8). */
    static void postParams(final String url, Map<?, ?> params, final HttpCallback cb) {
        // Encoded before queuing, so the request carries the map's contents as they were at the
        // time of the call.
        final String body = formEncode(params);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                post(url, "application/x-www-form-urlencoded; charset=UTF-8", body, cb);
            }
        });
    }

    /** POSTs the string as an application/json body (UTF-8). */
    static void postJson(final String url, final String json, final HttpCallback cb) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // A null JSON string is sent as an empty body.
                post(url, "application/json; charset=UTF-8", json == null ? "" : json, cb);
            }
        });
    }

    /**
     * Entries with a null key are skipped and null values become empty, in the map's iteration
     * order; for example, {a=x y, b=null} gives a=x+y&b=.
     */
    private static String formEncode(Map<?, ?> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<?, ?> entry : params.entrySet()) {
                if (entry.getKey() == null) {
                    continue;
                }
                // The separator goes only between pairs, never before the first one.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8"));
                sb.append('=');
                Object value = entry.getValue();
                sb.append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
        }
        return sb.toString();
    }

    private static void post(String url, String contentType, String body, HttpCallback cb) {
        String response = null;
        String error = null;
        HttpURLConnection conn = null;
        try {
            // An https url gives an HttpsURLConnection with the default socket factory and hostname
            // verifier.
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", contentType);
            byte[] bytes = body.getBytes("UTF-8");
            // Sends a Content-Length header with the exact byte count instead of buffering or
            // chunking the body.
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            int status = conn.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                response = readAll(conn.getInputStream());
            } else {
                // The error body is read and dropped; the failure message carries only the status,
                // such as HTTP 500.
                InputStream errorStream = conn.getErrorStream();
                if (errorStream != null) {
                    readAll(errorStream);
                }
                error = "HTTP " + status;
            }
        } catch (IOException e) {
            // Some I/O exceptions have no message, and toString is used for those.
            error = e.getMessage() == null ? e.toString() : e.getMessage();
        } catch (RuntimeException e) {
            // e.g. a malformed host given to setHost
            error = e.toString();
        } finally {
            if (conn != null) {
                // Disconnect runs before the callback, on success and failure alike.
                conn.disconnect();
            }
        }
        // A null callback makes the request fire-and-forget.
        if (cb == null) {
            return;
        }
        if (error != null) {
            cb.onFailure(error);
        } else {
            // This is the body read on HTTP 200, which may be empty.
            cb.onSuccess(response);
        }
    }

    /**
     * Decodes the whole stream as UTF-8 whatever charset the server names, and closes it even when
     * a read fails.
     */
    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
