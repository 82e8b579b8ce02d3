/*
 * Collects form parameters in insertion order. send() then runs one blocking HttpURLConnection
 * exchange on a new thread, with 15-second connect and read timeouts. The callback gets the body
 * decoded as UTF-8, or an empty string for a non-2xx status or any exception.
 */
package com.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for a small HTTP client (com.net.HttpRequest) over HttpURLConnection. A request with
 * parameters is a form POST, one without is a GET. It runs on its own thread; the answer's body
 * (empty when the request failed, as its caller StatManager reads it) goes to the callback on
 * the looper of the thread that sent it, or on the request's thread when that one has none.
 */
public class HttpRequest {

    public interface Callback {
        void onResult(String text);
    }

    private static final int TIMEOUT_MS = 15000;

    private final Context context;
    private final String url;
    private final Map<String, String> params = new LinkedHashMap<>();

    private HttpRequest(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public static HttpRequest create(Context context, String url) {
        return new HttpRequest(context, url);
    }

    public void addParam(String name, String value) {
        params.put(name, value);
    }

    public void send(final Callback callback) {
        Looper looper = Looper.myLooper();
        final Handler handler = looper == null ? null : new Handler(looper);
        new Thread(() -> {
            final String text = execute();
            if (callback == null) {
                return;
            }
            if (handler != null) {
                handler.post(() -> callback.onResult(text));
            } else {
                callback.onResult(text);
            }
        }, "HttpRequest").start();
    }

    private String execute() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (!params.isEmpty()) {
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
                }
                byte[] bytes = body.toString().getBytes("UTF-8");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }
            if (connection.getResponseCode() / 100 != 2) {
                return "";
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            }
        } catch (Exception e) {
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
