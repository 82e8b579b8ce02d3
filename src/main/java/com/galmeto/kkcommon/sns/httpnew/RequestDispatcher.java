/*
 * Delivers task results to callbacks, either on the calling thread or through a Handler. A task in
 * "single" mode reaches only its own callback; any other task is broadcast to every callback
 * registered with register() or registerForKey(), which hand out unique tokens for unregistering.
 * The send methods build tasks without a URL whose parser carries the given arguments, so code can
 * post results without making a request; the sendToKey methods reach the one callback bound to a
 * key. init() must run before getInstance(), and lock guards the callback maps.
 */
package com.galmeto.kkcommon.sns.httpnew;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.galmeto.kkcommon.exception.NotInitException;
import com.galmeto.kkcommon.sns.httpnew.reqtask.NoUrlRequest;
import com.galmeto.kkcommon.sns.parser.ParseResultHolder;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.util.Logger;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 同步异步分发器
 */
public class RequestDispatcher {

    private static RequestDispatcher instance = null;
    private HashMap<String, ResultCallback<ResponseParser>> callbacks = new HashMap<>();
    private Object lock = new Object();

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * first calls init(); asynchronous results arrive there as message 1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null || lock == null || callbacks == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    notifyCallbacks((HttpTask) msg.obj);
                    break;
            }
        }
    };

    private RequestDispatcher() {
    }

    /**
     * Must be called once before getInstance(), which throws NotInitException otherwise.
     */
    public static void init() {
        if (instance == null) {
            synchronized (RequestDispatcher.class) {
                if (instance == null) {
                    instance = new RequestDispatcher();
                }
            }
        }
    }

    public static RequestDispatcher getInstance() {
        if (instance == null) {
            throw new NotInitException("init()", RequestDispatcher.class.getSimpleName());
        }
        return instance;
    }

    /**
     * Drops every registered callback and any pending asynchronous delivery; requestKeys entries
     * remain.
     */
    public void clear() {
        synchronized (lock) {
            if (callbacks != null)
                callbacks.clear();
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Returns a token that is unique among current registrations; pass it to unregister().
     */
    public String register(ResultCallback<ResponseParser> callback) {
        synchronized (lock) {
            //保证token不一样
            String token = generateToken();
            while (callbacks.containsKey(token)) {
                token = generateToken();
            }
            callbacks.put(token, callback);
            return token;
        }
    }

    HashMap<String, String> requestKeys = new HashMap<>();

    /**
     * Also binds requestKey to the token. Registering the same key again rebinds it, while the
     * earlier callback stays registered under its own token.
     */
    public String registerForKey(ResultCallback<ResponseParser> callback, String requestKey) {
        synchronized (lock) {
            //保证token不一样
            String token = generateToken();
            while (callbacks.containsKey(token)) {
                token = generateToken();
            }
            callbacks.put(token, callback);
            requestKeys.put(requestKey, token);
            return token;
        }
    }


    /**
     * Removes the callback and the first key bound to this token; does nothing while no callbacks
     * are registered.
     */
    public void unregister(String token) {
        synchronized (lock) {
            if (callbacks != null && callbacks.size() > 0) {
                callbacks.remove(token);
                if (requestKeys.containsValue(token)) {
                    for (String requestKey : requestKeys.keySet()) {
                        if (requestKeys.get(requestKey).equals(token)) {
                            requestKeys.remove(requestKey);
                            break;
                        }
                    }
                }

            }
        }
    }

    /**
     * Asynchronous tasks are handed to the handler's thread; all others are delivered on the
     * calling thread, which for run() is the executor's worker. Always returns 0.
     */
    public <T extends ResponseParser> int dispatch(HttpTask<T> task) {
        if (task.isAsync()) {
            Message message = handler.obtainMessage(1);
            message.what = 1;
            message.obj = task;
            if (handler != null) {
                handler.sendMessage(message);
            }
        } else {
            notifyCallbacks(task);
        }

        return 0;
    }

    /**
     * Exceptions from the callback, including one from a null callback, are logged and not
     * rethrown.
     */
    private void deliver(ResultCallback<ResponseParser> callback, HttpTask task) {
        try {
            callback.onResult(task.getResponse());
        } catch (Exception e) {
            Logger.debug("netlog", " parent destroy before callback is called " + e);
        }
    }

    /**
     * In broadcast mode each callback is called while holding lock, and it may receive null if
     * createResponse() returns null.
     */
    private void notifyCallbacks(HttpTask t1) {
        try {
            if ("single".equals(t1.getMode())) {
                ResultCallback c = t1.getCallback();
                if (c != null && t1.getResponse() != null) {
                    deliver(c, t1);
                }
            } else {
                synchronized (lock) {
                    for (Map.Entry<String, ResultCallback<ResponseParser>> callbackEntry : callbacks.entrySet()) {
                        if (callbackEntry.getValue() != null) {
                            deliver(callbackEntry.getValue(), t1);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void send(NoUrlRequest task) {
        dispatch(task);
    }

    /**
     * Sets the code before dispatch so that getResponse() stamps it on the parser.
     */
    public <T> void sendWithResultCode(final int taskId, final long resultCode, final T... args) {
        NoUrlRequest task = buildRequest(taskId, args);
        task.setResultCode(resultCode);
        dispatch(task);
    }

    public <T> void sendRequest(final int taskId, final T... args) {
        NoUrlRequest task = buildRequest(taskId, args);
        dispatch(task);
    }

    /**
     * Routes each arg by type: Integer to status, Long to time, String to text, Boolean to flag,
     * and anything else, including null, to extra; a later arg of the same type overwrites an
     * earlier one. For example, sendRequest(7, 1, "ok", 2) yields status 2 and text "ok".
     */
    @NonNull
    private <T> NoUrlRequest buildRequest(final int taskId, final T[] args) {
        return new NoUrlRequest() {
            @Override
            public ResponseParser createResponse() {
                return createParser();
            }

            @Override
            public int getTaskId() {
                return taskId;
            }

            @Override
            public ParseResultHolder createParser() {
                ParseResultHolder holder = new ParseResultHolder();
                if (args == null) {
                    return holder;
                }
                for (int i = 0; i < args.length; i++) {
                    Object arg = args[i];
                    if (arg instanceof Integer) {
                        holder.setStatus((Integer) arg);

                    } else if (arg instanceof Long) {
                        holder.setTime((Long) arg);
                    } else if (arg instanceof String) {
                        holder.setText((String) arg);
                    } else if (arg instanceof Boolean) {
                        holder.setFlag((Boolean) arg);
                    } else {
                        holder.setExtra(arg);
                    }
                }
                return holder;
            }
        };
    }

    /**
     * The asynchronous path looks the callback up only when the handler runs, so a key
     * unregistered in the meantime ends in deliver()'s logged exception; the synchronous path
     * skips an unknown key.
     */
    public <T> void sendToKey(String requestKey, final int taskId, T... args) {
        NoUrlRequest task = buildRequest(taskId, args);
        if (task.isAsync()) {
            handler.post(() -> deliver(callbackForKey(requestKey), task));
        } else {
            ResultCallback<ResponseParser> callback = callbackForKey(requestKey);
            if (callback != null) {
                deliver(callback, task);
            }
        }
    }

    public <T> void sendToKeyWithResultCode(String requestKey, final int taskId, long resultCode, T... args) {
        NoUrlRequest task = buildRequest(taskId, args);
        task.setResultCode(resultCode);
        if (task.isAsync()) {
            handler.post(() -> deliver(callbackForKey(requestKey), task));
        } else {
            ResultCallback<ResponseParser> callback = callbackForKey(requestKey);
            if (callback != null) {
                deliver(callback, task);
            }
        }
    }

    /**
     * An unknown key yields a null token, and callbacks.get(null) then returns null.
     */
    private ResultCallback<ResponseParser> callbackForKey(String requestKey) {
        synchronized (lock) {
            return callbacks.get(requestKeys.get(requestKey));
        }
    }

    /**
     * Builds 32 hex digits with dashes after positions 7, 11, 15 and 19, an 8-4-4-4-12 layout of
     * 36 characters. The Random is seeded with the current millisecond, so calls within the same
     * millisecond repeat a token, and register() keeps drawing until the clock moves on.
     */
    private String generateToken() {
        int i;
        char cr;
        Date now = new Date();
        Random r = new Random(now.getTime());
        String rs = "";
        for (i = 0; i < 32; i++) {
            cr = (char) r.nextInt(16);
            if (cr < 10) {
                cr = (char) ('0' + cr);
            } else {
                cr = (char) ('a' + cr - 10);
            }
            rs += cr;
            if (i == 7 || i == 11 || i == 15 || i == 19) rs += "-";
        }
        return rs;
    }

    /**
     * Removes only the callback; the key stays mapped, so later callbackForKey() calls return
     * null.
     */
    public void unregisterByKey(String requestKey) {
        synchronized (lock) {
            String token = requestKeys.get(requestKey);
            if (token != null) {
                callbacks.remove(token);
            }
        }
    }
}
