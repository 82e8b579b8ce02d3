/*
 * Runs one HTTP request on a worker thread and turns the response body into a ResponseParser
 * result. TaskQueue hands the task to an executor; run() opens the connection, records a numeric
 * result code, parses the body, shows error feedback chosen by getErrorFlags() and then passes
 * itself to RequestDispatcher, which delivers getResponse() to callbacks. The worker thread, the
 * main-thread dialog lambdas and cancel() all share resultCode and state. When the task is built
 * with a Context, it registers a destroy callback, so a destroyed screen cancels it and drops its
 * callback and context.
 */
package com.galmeto.kkcommon.sns.httpnew;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.activity.ActivityContextWrapper;
import com.galmeto.kkcommon.sns.ErrorMessages;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;

public abstract class HttpTask<T extends ResponseParser> implements ActivityContextWrapper.DestroyListener, CommonDialog.DialogClickListener, Runnable {
    /**
     * Values for state. run() sets running, then finished after an empty URL or a body that was
     * read; cancel() and a destroyed context set canceled.
     */
    public static int STATE_IDLE = 0;
    public static int STATE_RUNNING = 1;
    public static int STATE_CANCELED = 2;
    public static int STATE_FINISHED = 3;

    private Context context;
    /**
     * Set to "single" only by the constructors that take a callback. RequestDispatcher then
     * delivers to this task's own callback; for any other task it delivers to every registered
     * callback.
     */
    private String mode;
    ResultCallback<T> callback;
    /**
     * Set by the retry button so that TaskQueue runs the task again without its duplicate check;
     * run() clears it.
     */
    public boolean needsRetry = false;
    protected T response;
    protected String logTag = HttpTask.class.getSimpleName();

    /**
     * Timeouts in milliseconds, passed to HttpURLConnection; subclasses may change them before
     * run().
     */
    protected int connectTimeout = 20000;
    protected int readTimeout = 20000;

    /**
     * Stays -1 until a connection attempt, cancel() or setResultCode() sets it; it drives both the
     * success check and the error message.
     */
    private long resultCode = -1L;
    private int state = STATE_IDLE;

    public HttpTask() {
        logTag = this.getClass().getSimpleName();
    }

    public HttpTask(ResultCallback<T> callback) {
        this();
        this.mode = "single";
        this.callback = callback;
    }

    public HttpTask(Context context, final ResultCallback<T> callback) {
        this(callback);
        this.context = context;
        // Registers this task for the wrapper's destroy callbacks so that onContextDestroy() can
        // cancel it; run() removes the registration when it ends.
        ActivityContextWrapper.attachInjector(this.context, (w) -> w.addDestroyCallback(this));
        //设置回调后，默认对task的析构那一层增加防止内存泄漏的处理
    }

    public HttpTask(Context context) {
        this();
        this.context = context;
        ActivityContextWrapper.attachInjector(this.context, (w) -> w.addDestroyCallback(this));
    }

    /**
     * Equality uses the class and getTaskId(), so TaskQueue treats two tasks of one subclass with
     * the same id as the same request and rejects the second.
     */
    @Override
    public int hashCode() {
        return getTaskId();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        HttpTask other = (HttpTask) obj;
        if (getTaskId() != other.getTaskId())
            return false;
        return true;
    }

    /**
     * Creates the parser lazily, then on every call stamps it with the task id as state and with
     * the current resultCode, so a cancel() after parsing shows code 80. Returns null only when
     * createResponse() does.
     */
    public T getResponse() {
        if (response == null) {
            response = createResponse();
        }
        if (response == null) {
            return null;
        }
        response.setState(getTaskId());
        response.setCode(resultCode);
        return response;
    }

    public String getMode() {
        return mode;
    }

    public ResultCallback<T> getCallback() {
        return callback;
    }

    public void setResultCode(long resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Returns false when the task was already canceled. A running request is not interrupted:
     * run() only checks isCancelled() before connecting and after the stream opens.
     */
    public boolean cancel() {
        if (state != STATE_CANCELED) {
            state = STATE_CANCELED;
            resultCode = 80L;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onContextDestroy() {
        // Marks the task canceled and clears callback and context, so a single-mode result is no
        // longer delivered to the destroyed screen.
        ActivityContextWrapper.attachInjector(context, w -> {
            state = STATE_CANCELED;
            callback = null;
            context = null;
            Logger.debug("netlog", "task cancel by activity onDestroy " + getClass().getSimpleName());
        });
    }

    /**
     * 当绑定了context，并以context的作用域控制回调的触发
     */
    public synchronized boolean isCancelled() {
        // Besides reading state, cancels the task when the wrapper reports its context destroyed,
        // so run() stops at its next check.
        ActivityContextWrapper.attachInjector(context, w -> {
            if (w.isDestroyed()) {
                state = STATE_CANCELED;
                callback = null;
                context = null;
                Logger.debug("netlog", "task cancel by activity isCanceled" + getClass().getSimpleName());
            }
        });
        return state == STATE_CANCELED;
    }

    /**
     * Hooks for subclasses: skipDispatch() keeps results away from RequestDispatcher,
     * isCacheable() enables reuse through StringCache, and getErrorFlags() picks the feedback
     * described in ResponseFlags, where 0 means silent.
     */
    public boolean skipDispatch() {
        return false;
    }

    public boolean isCacheable() {
        return false;
    }

    public int getErrorFlags() {
        return 0;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Used by run(). Stores the raw body in StringCache, keyed by URL, only for a cacheable task
     * whose parse succeeded, then shows feedback for a failed code; run() dispatches afterwards.
     */
    private void handleCacheableResponse(String responseStr) {

        response = createResponse();
        // The parser's return value becomes both resultCode and the response's code.
        response.setCode(resultCode = response.parse(responseStr));

        if (response.isSuccess() && isCacheable()) {
            String url = getUrl();
            if (!TextUtils.isEmpty(url))
                StringCache.INSTANCE.putCache(url, responseStr);
        }

        Logger.debug(logTag, "response str = " + responseStr);

        if (isCurrentResult()) {
            showResult(response);
        }
    }

    /**
     * Used for cache hits from TaskQueue, where run() never executes, so this method dispatches
     * the result itself.
     */
    public void handleResponse(String str) {
        response = createResponse();
        response.setCode(resultCode = response.parse(str));
        Logger.debug(logTag, "response str = " + str);

        if (isCurrentResult()) {
            showResult(response);
        }

        if (!skipDispatch()) {
            RequestDispatcher.getInstance().dispatch(this);
        }
    }

    /**
     * Returns true when resultCode matches none of getSuccessCodes(), which is when callers show
     * error feedback; with the default {0}, a code of 103 gives true and a code of 0 gives false.
     */
    protected boolean isCurrentResult() {
        for (long code : getSuccessCodes()) {
            if (resultCode == code) {
                return false;
            }
        }

        return true;
    }

    /**
     * Override to accept more codes as success; each call builds a new array.
     */
    public long[] getSuccessCodes() {
        return new long[]{0};
    }

    /**
     * Called from run() when no stream was obtained or the task was canceled after opening. Shows
     * a retry dialog on the context's main looper only when flag bits 1 and 4 are set and a
     * context is present.
     */
    private void showRetryDialog() {
        if (ResponseFlags.isSilent(getErrorFlags()) || getContext() == null) {
            return;
        }
        Handler uiHandler = new Handler(getContext().getMainLooper());
        uiHandler.post(() -> {
            try {
                if (ResponseFlags.allowsRetryDialog(getErrorFlags())) {
                    // The positive button calls onClick(), which queues this task again.
                    new CommonDialog.Builder(getContext())
                            .setMessage(ErrorMessages.getMessage(resultCode))
                            .setPositiveButtonRes(R.string.kk_retry, this)
                            .build().show();
                }
            } catch (Exception e) {
                // Building a dialog can fail for a context that cannot host one, so the failure is
                // only logged.
                Logger.error("netlog", "not a ui context for request=" + getUrl());
            }
        });
    }

    /**
     * Appends the task id to messages that ErrorMessages reports as known, so id 12 gives
     * "msg(12)"; other messages are returned unchanged.
     */
    public String getErrorMessage(T response) {
        String msg = ErrorMessages.getMessage(response.getCode());
        return ErrorMessages.hasMessage(msg) ? msg + "(" + getTaskId() + ")" : msg;
    }

    /**
     * Feedback is chosen in this order: code 20001006 shows the update dialog; otherwise a known
     * message shows a dialog with the task id; then codes 30001005 and 30001007, reached only when
     * the message is not known; then a toast, a dialog or a retry dialog according to the flags.
     * With flags 3 the toast test fails and allowsDialog() passes, giving a single-button dialog.
     */
    protected void showResult(final T response) {
        try {
            if (ResponseFlags.isSilent(getErrorFlags())) {
                return;
            }
            // Without a context there is no looper to post to, so only a toast can be shown.
            if (getContext() == null) {
                if (ResponseFlags.allowsToast(getErrorFlags())) {
                    CommonUtil.showToast(getErrorMessage(response));
                }
                return;
            }
            Handler uiHandler = new Handler(getContext().getMainLooper());
            uiHandler.post(() -> {
                try {
                    if (resultCode == 20001006L) {
                        CommonUtil.showUpdateDialog(getContext());
                    } else if (ErrorMessages.hasMessage(getErrorMessage(response))) {
                        CommonUtil.showErrorCodeDialog(getContext(), getErrorMessage(response), getTaskId());
                    } else if (resultCode == 30001005L) {
                        CommonUtil.showLoginInvalidDialog(getContext(), ResourceUtil.getAppName(), getContext().getString(R.string.kk_error_http_invalid_token), false);
                    } else if (resultCode == 30001007L) {
                        CommonUtil.autoLogin();
                    } else if (ResponseFlags.allowsToast(getErrorFlags())) {
                        CommonUtil.showToast(getErrorMessage(response));
                    } else if (ResponseFlags.allowsDialog(getErrorFlags())) {
                        CommonUtil.showSingleButtonDialog(getContext(), getErrorMessage(response));
                    } else if (ResponseFlags.allowsRetryDialog(getErrorFlags())) {
                        new CommonDialog.Builder(getContext()).setMessage(getErrorMessage(response))
                                .setPositiveButtonRes(R.string.kk_retry, this).build().show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(CommonDialog dialog) {
        // needsRetry lets TaskQueue execute the task again even when an equal task is still
        // listed.
        needsRetry = true;
        TaskQueue.getInstance().add(this);
    }

    public abstract String getUrl();

    public abstract int getTaskId();

    public abstract T createResponse();

    /**
     * Any method other than exactly "GET" sends the query string as the request body.
     */
    public String getHttpMethod() {
        return HttpMethods.GET;
    }

    @Override
    public void run() {
        // A task canceled before it starts skips the request but still leaves the queue and drops
        // its destroy registration below.
        if (!isCancelled()) {
            state = STATE_RUNNING;
            needsRetry = false;
            String url = getUrl();
            if (TextUtils.isEmpty(url)) { // url is null quit
                state = STATE_FINISHED;
                TaskQueue.getInstance().remove(this);
                ActivityContextWrapper.attachInjector(context, (w) -> w.removeDestroyCallback(this));
                return;
            }

            try {
                Logger.info(logTag, "=======>httptask connect url==" + url);
                // The decoded form only feeds the log line; the undecoded url is the one
                // requested.
                String encodeUrl = URLDecoder.decode(url, "UTF-8");
                Logger.info(logTag, "=======>httptask connect encode url==" + encodeUrl);
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }
            // Sets resultCode to 0, 103, 90, 91 or 92, and returns null for every non-200 status
            // or failed connection.
            InputStream inputStream = this.openConnection(url);
            Logger.info(logTag, "=======>connect rc = " + resultCode);

            // Checked again because the context may have been destroyed while connecting; a
            // canceled task then takes the retry-dialog path, which returns early once the context
            // has been cleared.
            if (inputStream != null && !isCancelled()) {
                try {
                    String responseStr = readStream(inputStream);
                    Logger.debug("netlog", "httpreturn length=" + responseStr.length());
                    handleCacheableResponse(responseStr);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A read failure overrides the 0 that openConnection set.
                    resultCode = 92L;
                }

                // state stays running when no body was read.
                state = STATE_FINISHED;
            } else {
                this.showRetryDialog();
            }

            // Dispatches on every path after the connection attempt, so callbacks also receive
            // failures along with their error code.
            if (!skipDispatch()) {
                RequestDispatcher.getInstance().dispatch(this);
            }
        }

        // Runs on every path, canceled or not, so the queue no longer holds this task and a later
        // add() of an equal task is accepted.
        TaskQueue.getInstance().remove(this);
        ActivityContextWrapper.attachInjector(context, (w) -> w.removeDestroyCallback(this));
    }

    public HashMap<String, String> getHeaders() {
        return null;
    }

    /**
     * Synchronized on the task, so one task instance makes at most one connection attempt at a
     * time.
     */
    private synchronized InputStream openConnection(String urlStr) {
        InputStream is = null;
        try {
            HttpURLConnection httpConnection = null;
            if (HttpMethods.isGet(getHttpMethod())) {
                URL serverUrl = new URL(urlStr);
                httpConnection = (HttpURLConnection) serverUrl.openConnection();
                httpConnection.setRequestMethod(getHttpMethod());
                httpConnection.setConnectTimeout(connectTimeout);
                httpConnection.setReadTimeout(readTimeout);
                applyHeaders(httpConnection);
            } else {
                // the query part of the url is sent as the request body
                String[] ss = urlStr.split("\\?");
                String urlNoParam = ss[0];
                String param = ss.length > 1 ? ss[1] : "";
                URL serverUrl = new URL(urlNoParam);
                httpConnection = (HttpURLConnection) serverUrl.openConnection();
                httpConnection.setRequestMethod(getHttpMethod());
                httpConnection.setDoOutput(true);
                httpConnection.setDoInput(true);
                httpConnection.setConnectTimeout(connectTimeout);
                httpConnection.setReadTimeout(readTimeout);
                applyHeaders(httpConnection);
                // PrintWriter encodes with the platform default charset. getOutputStream() already
                // connects, so connect() below has no further effect on this path.
                PrintWriter out = new PrintWriter(httpConnection.getOutputStream());
                out.write(param);
                out.flush();
            }

            Logger.info(logTag, "connect...");
            long startTime = System.currentTimeMillis();
            httpConnection.connect();
            Logger.info(logTag, "connect complete->" + (System.currentTimeMillis() - startTime));
            int responseCode = httpConnection.getResponseCode();
            // Only status 200 counts as success; any other status, including other 2xx codes,
            // yields 103.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = httpConnection.getInputStream();
                Logger.info(logTag, "getInputStream ->" + (System.currentTimeMillis() - startTime));
                resultCode = 0L;
            } else {
                Logger.error(logTag, "status error----->" + responseCode);
                resultCode = 103L;
            }
        } catch (SocketException e) {
            // A SocketException maps to 90, a timeout to 91, and any other failure, including a
            // null getHttpMethod(), to 92.
            resultCode = 90L;
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            resultCode = 91L;
        } catch (IOException e) {
            e.printStackTrace();
            resultCode = 92L;
        } catch (Exception e) {
            e.printStackTrace();
            resultCode = 92L;
        }
        return is;
    }

    /**
     * Cache-Control ends up with two values, no-cache and no-store, because the second call adds
     * rather than replaces. Headers from getHeaders() are applied last and override earlier ones
     * with the same name, such as Content-Type.
     */
    private void applyHeaders(HttpURLConnection conn) {
        conn.setRequestProperty("Charset", "utf-8");
        if (getContentType() != null) {
            conn.setRequestProperty("Content-Type", getContentType());
        }
        conn.setRequestProperty("Cache-Control", "no-cache");
        conn.addRequestProperty("Cache-Control", "no-store");
        HashMap<String, String> map = getHeaders();
        if (map != null) {
            for (String key : map.keySet()) {
                conn.setRequestProperty(key, map.get(key));
            }
        }
    }

    public String getContentType() {
        return null;
    }

    /**
     * readLine() drops line breaks, so a body "a\nb" becomes "ab"; bytes are decoded with the
     * platform default charset.
     */
    private String readStream(InputStream stream) throws IOException {
        BufferedReader d = new BufferedReader(new InputStreamReader(stream));
        StringBuffer strBuf = new StringBuffer();
        String line;
        while ((line = d.readLine()) != null) {
            strBuf.append(line);
        }
        return strBuf.toString();
    }


    /**
     * isPriority() sends the task to HttpExecutor instead of the shared TaskExecutor; isAsync()
     * makes RequestDispatcher deliver the result through its handler.
     */
    public boolean isPriority() {
        return false;
    }

    public boolean isAsync() {
        return false;
    }

    /**
     * Bit 1 turns error feedback on, bit 2 replaces the toast with a dialog,
     * bit 4 asks for a retry dialog, bit 8 allows the dialog as well.
     */
    public static class ResponseFlags {

        /**
         * Examples: ToastHttpTask's 1 is not silent and allows toasts; DialogHttpTask's 3 blocks
         * toasts, so allowsDialog() is true; 0 is silent; 5 adds the retry dialog to toasts.
         */
        public static boolean isSilent(int flags) {
            return (flags & 1) == 0;
        }

        public static boolean allowsToast(int flags) {
            return (flags & 2) == 0;
        }

        public static boolean allowsDialog(int flags) {
            return !allowsToast(flags) || (flags & 8) == 8;
        }

        public static boolean allowsRetryDialog(int flags) {
            return (flags & 4) == 4;
        }
    }


    public static class HttpMethods {
        public static final String GET = "GET";

        /**
         * The match is exact and case-sensitive, so "get" is treated as a body-sending method; a
         * null method throws.
         */
        public static boolean isGet(String method) {
            return method.equals(GET);
        }
    }
}
