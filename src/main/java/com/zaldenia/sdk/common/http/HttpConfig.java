/*
 * Singleton HTTP client. post copies the caller's params, adds app_id, device_id and login_token,
 * and sends the JSON on a background thread. request does the blocking POST and returns the body
 * text. post parses that text and hands code, msg and data to the callback on the main looper. A
 * thrown exception, a status other than 200, or an answer with no code all end in onFailure with
 * the exception's message.
 */
package com.zaldenia.sdk.common.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.manager.ConfigManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Talks to the account server: JSON bodies with the common fields, answers {code, msg, data}
 * handed back on the main thread.
 */
public enum HttpConfig {
    HttpConfig;

    /**
     * Shared with other classes for parsing and serializing, such as the init bean, the shipped
     * config and the web sign data.
     */
    public final Gson gson = new Gson();
    /**
     * Cached pool: each concurrent request gets a thread, and idle threads are reused, so requests
     * do not queue behind each other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Callbacks are posted here, so they run on the main thread and may touch views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface ResultCallback {
        void onResult(int code, String msg, JsonElement data);

        void onFailure(String error);
    }

    public void post(final String path, Map<String, ?> params, final ResultCallback callback) {
        // The copy leaves the caller's map unchanged. The common fields below overwrite any key of
        // the same name the caller passed.
        final Map<String, Object> body = new HashMap<>(params);
        SPGameSdk sdk = SPGameSdk.GAME_SDK;
        body.put("app_id", ConfigManager.CONFIG_MANAGER.getSdkParam().getmAppID());
        body.put("device_id", sdk.getTokenLogic().getDeviceId(sdk.application));
        // The token is read now, on the calling thread, so a logout that clears it right after
        // this call still sends it.
        body.put("login_token", sdk.getTokenLogic().getLoginToken(sdk.application));
        // The path is appended as-is, so it needs its leading slash, as in "/sdk/init".
        final String url = ConfigManager.CONFIG_MANAGER.getSdkParam().server_url + path;
        executor.execute(() -> {
            try {
                JsonObject answer = gson.fromJson(request(url, gson.toJson(body)), JsonObject.class);
                int code = answer.get("code").getAsInt();
                // A missing or JSON-null msg becomes ""; data stays null when absent.
                String msg = answer.has("msg") && !answer.get("msg").isJsonNull() ? answer.get("msg").getAsString() : "";
                JsonElement data = answer.get("data");
                mainHandler.post(() -> callback.onResult(code, msg, data));
            } catch (Exception e) {
                // String.valueOf turns a null exception message into the text "null" instead of
                // failing.
                mainHandler.post(() -> callback.onFailure(String.valueOf(e.getMessage())));
            }
        });
    }

    private static String request(String url, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // 10 seconds to connect and 15 seconds to read, both given in milliseconds.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // Only HTTP 200 is read. Any other status, other 2xx codes included, throws and ends
            // in onFailure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                // Collects the whole body before decoding it as UTF-8, so a multi-byte character
                // split across 4 KB chunks still decodes correctly.
                while ((n = in.read(chunk)) > 0) {
                    buffer.write(chunk, 0, n);
                }
                return buffer.toString("UTF-8");
            }
        } finally {
            // Runs on every path, whether the request succeeds or throws.
            connection.disconnect();
        }
    }
}
