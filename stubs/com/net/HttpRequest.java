package com.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the small HTTP helper that the statistics library uses: one request to one url.
 * Without parameters it is a GET, with addParam it posts them form-encoded. The request runs on
 * its own thread; the reply body (or "" on any failure) goes to the callback on the looper of the
 * thread that called send, or on that thread when it has none.
 */
public class HttpRequest {

    private static final String TAG = "HttpRequest";

    private final String url;
    private final Map<String, String> params = new LinkedHashMap<>();

    private HttpRequest(String url) {
        this.url = url;
    }

    public static HttpRequest create(Context context, String url) {
        return new HttpRequest(url);
    }

    public HttpRequest addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public void send(final Callback callback) {
        Looper looper = Looper.myLooper();
        final Handler handler = looper != null ? new Handler(looper) : null;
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
        }, TAG).start();
    }

    private String execute() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (!params.isEmpty()) {
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                }
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8").trim();
        } catch (Exception e) {
            Log.w(TAG, url + ": " + e);
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public interface Callback {
        void onResult(String text);
    }
}
