/*
 * Sends one form-encoded POST and reports the result by callback: post merges the session fields
 * with the caller's map and rewrites the URL, then hands the work to a shared thread pool. request
 * builds the body, writes it, checks the status and hands the stream to readAll. The result or
 * exception is posted back through a main-looper Handler.
 */
package com.dalneLio.dating.core.store;

import android.os.Handler;
import android.os.Looper;

import com.dalneLio.dating.app.App;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Form POST for the store screens. The request runs on a background thread and the callback on
 * the main thread. clientId, accountId and accessToken are added when the caller does not pass
 * them. Connection failures arrive as IOException kinds, a non-2xx answer as a plain Exception.
 */
public class ApiClient {

    /**
     * Applies separately to connecting and to each blocking read, so a slow but steady answer can
     * take longer than 15 seconds in total.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * Cached pool: idle threads are reused and new ones are created with no upper bound when all
     * threads are busy.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public interface ApiCallback {

        void onSuccess(String response);

        void onError(Exception e);
    }

    public static void post(String url, Map<String, String> params, ApiCallback callback) {

        Map<String, String> form = new HashMap<>();
        form.put("clientId", "1");
        form.put("accountId", Long.toString(App.getInstance().getId()));
        form.put("accessToken", App.getInstance().getAccessToken());
        // putAll runs after the defaults, so a caller key with the same name replaces the session
        // value.
        if (params != null) form.putAll(params);

        // Resolved on the calling thread, as are the session values above, before the background
        // work starts.
        String target = App.getInstance().resolveUrl(url);

        // Bound to the main looper rather than to the caller's thread, so callbacks reach the main
        // thread from any caller.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {
            try {
                String body = request(target, form);
                mainHandler.post(() -> callback.onSuccess(body));
            } catch (Exception e) {
                mainHandler.post(() -> callback.onError(e));
            }
        });
    }

    private static String request(String url, Map<String, String> form) throws Exception {

        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (body.length() > 0) body.append('&');
            // HashMap gives no fixed parameter order; a null value is sent as an empty field, and
            // URLEncoder turns a space into '+'.
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        byte[] out = body.toString().getBytes(StandardCharsets.UTF_8);

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Fixes Content-Length to the exact byte count, so the body is streamed without
            // buffering and must be written in full.
            conn.setFixedLengthStreamingMode(out.length);
            try (OutputStream os = conn.getOutputStream()) {
                os.write(out);
            }

            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                // A non-2xx body is never read; a 404 answer, for example, surfaces only as "HTTP
                // 404".
                throw new Exception("HTTP " + code);
            }

            try (InputStream in = conn.getInputStream()) {
                return readAll(in);
            }
        } finally {
            // Runs on success and on every exception path.
            conn.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) buf.write(chunk, 0, n);
        // Decodes only after all bytes are collected, so a multi-byte UTF-8 character split across
        // two 8 KB chunks still decodes correctly.
        return buf.toString("UTF-8");
    }
}
