/*
 * Uploads a local file as a multipart/form-data POST. upload queues post on TaskExecutor with the
 * listener captured at call time. post encodes a text head (form fields, then the file part
 * header) and a closing boundary as bytes, streams the file between them under a fixed total
 * length, and reads the reply through readJson. Results reach the captured listener on the worker
 * thread: onProgress after each chunk, onSuccess for a 2xx status, onFailure for any other status
 * or error.
 */
package com.galmeto.kkcommon.localupload;

import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.TaskExecutor;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 把本地文件上传到文件上传服务器(ServerUrl.HTTP_FILE_UPLOAD_URL)：
 * multipart/form-data 表单，带上传凭证(token)、文件路径(key)和文件本身(file)。
 * 上传在 TaskExecutor 的线程上进行，结果交给 listener。
 */
public class LocalUploader {

    private static final String TAG = LocalUploader.class.getSimpleName();
    private static final String LINE_END = "\r\n";
    private static final int BUFFER_SIZE = 8192;

    /**
     * 上传结果和进度，默认不处理
     */
    public interface UploadListener {
        default void onSuccess(JSONObject response) {
        }

        default void onFailure(JSONObject response) {
        }

        default void onProgress(int position, int length) {
        }
    }

    protected UploadListener listener;

    public LocalUploader setListener(UploadListener listener) {
        this.listener = listener;
        return this;
    }

    public void upload(String filePath, String upToken, String fileUrl) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("token", upToken);
        fields.put("key", fileUrl);
        upload(filePath, fields);
    }

    /**
     * 表单字段按 fields 的顺序写在文件之前
     */
    protected void upload(final String filePath, final Map<String, String> fields) {
        // Captured now, so a later setListener does not redirect an upload that is already queued.
        // With a null listener, outcomes are only logged.
        final UploadListener callback = listener;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                post(filePath, fields, callback);
            }
        });
    }

    private void post(String filePath, Map<String, String> fields, UploadListener callback) {
        File file = new File(filePath);
        // A missing path or a directory fails before any connection is opened, and the listener
        // gets a null response.
        if (!file.isFile()) {
            Logger.error(TAG, "no file " + filePath);
            if (callback != null) {
                callback.onFailure(null);
            }
            return;
        }
        // The same boundary must appear in the Content-Type header, in each part separator and in
        // the closing line.
        String boundary = "----kkupload" + System.currentTimeMillis();
        HttpURLConnection connection = null;
        try {
            StringBuilder head = new StringBuilder();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                head.append("--").append(boundary).append(LINE_END);
                head.append("Content-Disposition: form-data; name=\"").append(field.getKey()).append("\"").append(LINE_END);
                head.append(LINE_END);
                // A null field value is sent as an empty part rather than as the text "null".
                head.append(field.getValue() != null ? field.getValue() : "").append(LINE_END);
            }
            head.append("--").append(boundary).append(LINE_END);
            head.append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
            head.append("Content-Type: application/octet-stream").append(LINE_END);
            head.append(LINE_END);
            // Head and tail are encoded before connecting because their byte lengths, not their
            // character counts, go into the fixed-length total. A file name with multi-byte
            // characters makes the two counts differ.
            byte[] headBytes = head.toString().getBytes("UTF-8");
            byte[] tailBytes = (LINE_END + "--" + boundary + "--" + LINE_END).getBytes("UTF-8");
            long length = file.length();

            connection = (HttpURLConnection) new URL(ServerUrl.HTTP_FILE_UPLOAD_URL.getUrl()).openConnection();
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // The declared length must equal the bytes written exactly. For example, a 300-byte
            // head, a 1000-byte file and a 33-byte tail give 1333. Writing any other count makes
            // the stream fail with an IOException.
            connection.setFixedLengthStreamingMode(headBytes.length + length + tailBytes.length);

            OutputStream out = connection.getOutputStream();
            out.write(headBytes);
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int position = 0;
                int read;
                // Progress counts only file bytes. For example, a 20000-byte file read in full
                // 8192-byte chunks reports 8192, 16384 and then 20000, each against 20000.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    position += read;
                    if (callback != null) {
                        callback.onProgress(position, (int) length);
                    }
                }
            } finally {
                in.close();
            }
            out.write(tailBytes);
            out.flush();
            out.close();

            int code = connection.getResponseCode();
            // A success status reads the input stream; any other status reads the error stream,
            // which may be null and then gives a null response.
            JSONObject response = readJson(code >= 200 && code < 300 ? connection.getInputStream() : connection.getErrorStream());
            if (callback != null) {
                if (code >= 200 && code < 300) {
                    // A 2xx reply with an empty or non-object body still counts as success and
                    // passes an empty JSONObject.
                    callback.onSuccess(response != null ? response : new JSONObject());
                } else {
                    Logger.error(TAG, "upload " + filePath + " failed: " + code);
                    callback.onFailure(response);
                }
            }
        } catch (IOException e) {
            // Connection failures, timeouts (15 s to connect, 60 s to read) and stream errors all
            // end here, and the listener gets a null response.
            Logger.error(TAG, "upload " + filePath + " failed: " + e);
            if (callback != null) {
                callback.onFailure(null);
            }
        } finally {
            if (connection != null) {
                // Runs on every path once the connection object was created, including after a
                // failure.
                connection.disconnect();
            }
        }
    }

    /**
     * null when there is no body or it is not a JSON object
     */
    private static JSONObject readJson(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        // The body is decoded as UTF-8 and trimmed. A JSON array or plain text fails to parse and
        // gives null, the same as an empty body.
        String text = body.toString("UTF-8").trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
