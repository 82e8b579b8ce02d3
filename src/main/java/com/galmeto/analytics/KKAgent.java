/*
 * Collects analytics events as JSON and uploads them in batches with HTTP POST. Every public
 * method synchronizes on the class, so the pending list, the flags and the executors change only
 * under that lock, while the network work runs on one sender thread outside it. Events are
 * recorded only after init and while analytics is on, and they are sent only if a server url is
 * set when their batch is posted. onDestroy shuts the executors down so init can run again.
 */
package com.galmeto.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 统计上报：onEvent 的事件先缓存，按上传方式定时上传；onEventInTime 的事件立即上传。
 * 统计关闭（setAnalyticOn(false)）时事件直接丢弃。每次上传把事件以 json 数组 POST 到 serverUrl，
 * 每项为 {"id": 事件id, "value": 事件内容}。
 */
public class KKAgent {

    private static final String TAG = "KKAgent";

    /**
     * UploadMode.constantly 的上传间隔
     */
    private static final long UPLOAD_INTERVAL_SECONDS = 60;

    /**
     * Read each time a batch is posted, not at init, so it may be set before or after init.
     */
    private static String serverUrl;
    /**
     * Starts false, so nothing is recorded until setAnalyticOn(true). onDestroy does not reset it.
     */
    private static boolean analyticOn = false;
    private static boolean initialized = false;
    private static UploadMode uploadMode;
    /**
     * Only touched inside synchronized methods, so the class lock guards it.
     */
    private static final List<JSONObject> pendingEvents = new ArrayList<>();
    /**
     * A single thread, so uploads run one at a time in the order they were posted, off the
     * caller's thread.
     */
    private static ExecutorService sender;
    /**
     * Exists only in constantly mode; otherwise it stays null.
     */
    private static ScheduledExecutorService timer;

    public static synchronized boolean isInit() {
        return initialized;
    }

    public static synchronized void setServerUrl(String url) {
        serverUrl = url;
    }

    public static synchronized void init(Context context, UploadMode mode) {
        // A second init is ignored, so changing the mode needs onDestroy first.
        if (initialized) {
            return;
        }
        uploadMode = mode;
        sender = Executors.newSingleThreadExecutor();
        // With any other mode, or null, no timer starts, and cached events leave only when
        // sendAllData is called.
        if (mode == UploadMode.constantly) {
            timer = Executors.newSingleThreadScheduledExecutor();
            // The first run comes after 60 s, and each later run comes 60 s after the previous one
            // ends. sendAllData only queues the upload, so each run is short.
            timer.scheduleWithFixedDelay(KKAgent::sendAllData,
                    UPLOAD_INTERVAL_SECONDS, UPLOAD_INTERVAL_SECONDS, TimeUnit.SECONDS);
        }
        initialized = true;
    }

    public static synchronized void setAnalyticOn(boolean on) {
        analyticOn = on;
        if (!on) {
            // Turning analytics off also drops what was cached, so those events are never sent.
            pendingEvents.clear();
        }
    }

    /**
     * 缓存事件，等下次上传
     */
    public static synchronized void onEvent(String id, JSONObject value) {
        // Events before init or while analytics is off are dropped, not kept for later.
        if (!initialized || !analyticOn) {
            return;
        }
        pendingEvents.add(wrap(id, value));
    }

    /**
     * 立即上传这一个事件
     */
    public static synchronized void onEventInTime(String id, JSONObject value) {
        if (!initialized || !analyticOn) {
            return;
        }
        JSONArray events = new JSONArray();
        events.put(wrap(id, value));
        post(events);
    }

    /**
     * 上传全部缓存的事件
     */
    public static synchronized void sendAllData() {
        // An empty cache posts nothing, so no empty array is uploaded.
        if (!initialized || pendingEvents.isEmpty()) {
            return;
        }
        JSONArray events = new JSONArray();
        for (JSONObject event : pendingEvents) {
            events.put(event);
        }
        // The cache is emptied once the batch is handed to post. A failed upload does not put the
        // events back.
        pendingEvents.clear();
        post(events);
    }

    /**
     * 停止上传，未上传的事件丢弃；之后可以重新 init
     */
    public static synchronized void onDestroy() {
        // shutdownNow also cancels the periodic sendAllData.
        if (timer != null) {
            timer.shutdownNow();
            timer = null;
        }
        if (sender != null) {
            // 已提交的上传仍会完成
            sender.shutdown();
            sender = null;
        }
        pendingEvents.clear();
        uploadMode = null;
        // After this, onEvent and onEventInTime drop events until init runs again.
        initialized = false;
    }

    private static JSONObject wrap(String id, JSONObject value) {
        JSONObject event = new JSONObject();
        try {
            event.put("id", id);
            event.put("value", value);
        } catch (JSONException e) {
            Log.w(TAG, "event " + id + ": " + e);
        }
        return event;
    }

    private static void post(final JSONArray events) {
        final String url = serverUrl;
        // With no url, or after onDestroy has cleared sender, the batch is dropped.
        if (TextUtils.isEmpty(url) || sender == null) {
            return;
        }
        // The request runs on the sender thread, so the class lock is not held during network I/O.
        sender.execute(() -> {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                // Connect and read each give up after 10 s, and the failure is only logged.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(events.toString().getBytes("UTF-8"));
                out.close();
                // Reading the response code completes the request. Any status other than 200 is
                // only logged, with no retry.
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    Log.w(TAG, "upload failed, http " + code);
                }
            } catch (Exception e) {
                Log.w(TAG, "upload failed: " + e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
    }
}
