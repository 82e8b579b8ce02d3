/*
 * Runs one WebSocket connection for a user. connect builds a WebSocketConnection, attaches the
 * inner socketListener, and uses a TLS socket when the scheme is wss. On open the listener creates
 * fresh inbound and outbound message threads and re-registers every stored MessageFilter on the
 * inbound one. For a positive userId it also submits an enter-room message built from userId and
 * mode. Incoming text goes to the inbound thread, and sendMessage queues text on the outbound
 * thread. release stops both threads and the dispatcher but keeps the filters; destroy also
 * disconnects and drops them; connect calls release first.
 */
package com.galmeto.kkcommon.sns.socket;

import android.content.Context;
import android.text.TextUtils;

import com.galmeto.basic.util.CollectionUtil;
import com.galmeto.kkcommon.util.Logger;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * This class will be as messageCenter,
 * handle the received message from server. <br/>
 * work with
 * {@link MessageInThread},
 * handle the send request message.<br/>
 * Work with {@link MessageOutThread}
 */
public class SocketMessageBase {
    protected String tag = SocketMessageBase.class.getSimpleName();
    //单线程中解析socket协议和处理；
    public MessageInThread messageInThread = null;
    //发送的消息
    protected MessageOutThread messageOutThread = null;

    private final long timeoutMillis = 5 * 60 * 1000;
    /**
     * Only the public constructor sets this; connect and the socket callbacks call it without a
     * null check, so it must be set before connect.
     */
    protected SocketEventDispatcher statusCallback;
    protected WebSocketConnection webSocket = null;
    protected Context context = null;
    /**
     * NONE at start, RELEASE after release, CONNECTING after a successful connect call, CONNECTED
     * on open and CLOSED on close.
     */
    protected ConnectionState state = ConnectionState.NONE;

    /**
     * Last URL given to connect; reconnect reuses it and does nothing while it is null.
     */
    private String url;
    private long userId;
    private int mode;

    /**
     * Survives release so each inbound thread created on open gets the same filters; null until
     * the first addMessageListener and after destroy.
     */
    List<MessageFilter> messageListeners;
    private TimerTask timeoutTask;
    OnConnectedListener connectedListener;
    /**
     * One instance is attached to every WebSocketConnection this object creates, so callbacks from
     * an old socket are stopped only by clearing its listener.
     */
    private SocketEventListener socketListener = new SocketEventListener() {

        @Override
        public void onOpen() {
            Logger.info(tag, "==========1202 onOpen");
            state = ConnectionState.CONNECTED;
            // A new inbound thread is made on every open, which is why filters added earlier must
            // be copied from messageListeners.
            messageInThread = new MessageInThread(context, statusCallback);
            CollectionUtil.forEach(messageListeners, listener -> messageInThread.addListener(listener));
            messageInThread.setName("MessageInThread:" + userId);
            // This runs before messageOutThread is created, so a sendMessage made inside
            // onConnected is logged and dropped.
            if (connectedListener != null)
                connectedListener.onConnected();
            messageOutThread = new MessageOutThread(context, statusCallback, webSocket);
            messageOutThread.setName("MessageOutThread:" + userId);
            statusCallback.markConnected();

            // A userId of 0 or less skips entering a room; with userId 42 and mode 1,
            // buildEnterRoom(42, 1) is queued right after open.
            if (userId > 0) {
                String input = SocketMessageBuilder.buildEnterRoom(userId, mode);
                messageOutThread.submit(input);
            }

        }

        @Override
        public void onMessage(String message) {
            // Text arriving before open or after release is logged and discarded.
            if (messageInThread != null) {
                messageInThread.submit(message);
            } else {
                Logger.error(tag, "mMsgInThread null");
            }
        }

        @Override
        public void onError(Exception error) {
            Logger.error(tag, "onError:" + error);
            statusCallback.onError(error);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            // Only the inbound thread is told of the close; the outbound thread stays until
            // release.
            state = ConnectionState.CLOSED;
            if (messageInThread != null)
                messageInThread.setState(state);

            Logger.error(tag, "llll 918918onClose->(" + code + "," + reason + "," + remote + ")");
            // A close started by the server, or with any code other than 1000 (normal closure),
            // reports onPairDone(201, -1); a local close with 1000 reports nothing.
            if (remote || code != 1000) {
                statusCallback.onPairDone(201, -1);
            }
        }
    };

    /**
     * Leaves context, statusCallback, userId and mode unset.
     */
    protected SocketMessageBase() {

    }

    public SocketMessageBase(Context context, long userId, int mode) {
        Logger.info(tag, "SocketMessageBase init");
        // The application context is kept so the threads created on open do not hold the caller's
        // possibly shorter-lived context.
        this.context = context.getApplicationContext();
        this.userId = userId;
        this.mode = mode;
        statusCallback = new SocketEventDispatcher();
    }

    public boolean isClosed() {
        return state == ConnectionState.CLOSED;
    }

    public boolean isConnected() {
        return state == ConnectionState.CONNECTED;
    }

    /**
     * 销毁，关闭网络和各种线程，并清理message listener
     */
    public void destroy() {
        // release runs first and clears the socket listener, so the close caused by disconnect
        // below reaches no callback.
        release();

        if (webSocket != null) {
            webSocket.disconnect();
            webSocket = null;
        }

        if (messageListeners != null) {
            messageListeners.clear();
            messageListeners = null;
        }
    }

    /**
     * 不会清理message listener,用于暂停收发消息；
     */
    public void release() {
        Logger.info(tag, "release");
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }

        // Detaching the listener before shutting the threads stops the old socket from feeding a
        // thread being shut down.
        if (webSocket != null) {
            webSocket.clearListener();
        }
        // The shared cache is released only when an inbound thread existed, dropping the messages
        // it had buffered.
        if (messageInThread != null) {
            messageInThread.shutdown();
            SocketMessageCache.release();
        }
        messageInThread = null;

        if (messageOutThread != null) {
            messageOutThread.shutdown();
        }
        messageOutThread = null;

        if (statusCallback != null) {
            statusCallback.stop();
        }

        // RELEASE is neither CLOSED nor CONNECTED, so isClosed and isConnected both return false
        // afterwards.
        state = ConnectionState.RELEASE;

    }

    public void reconnect() {
        if (url != null) {
            connect(url);
        }
    }

    public void connect(String url) {
        release();

        if (webSocket != null)
            webSocket.disconnect();
        // disconnect drops the old socket's listener before closing it, so its close event is not
        // reported.
        webSocket = null;
        this.url = url;

        Logger.verbose(tag, "initConnection " + url);
        statusCallback.prepare();

        try {
            // 20000 is the connect timeout in milliseconds.
            webSocket = new WebSocketConnection(url, 20000);
            Logger.verbose(tag, "==========1202 connecting..." + url);
            webSocket.setListener(socketListener);
            if (TextUtils.equals("wss", new URI(url).getScheme())) {
                SSLContext sslcontext = SSLContext.getInstance("TLS");
                // Null key managers, trust managers and random source select the platform
                // defaults.
                sslcontext.init(null, null, null);
                SSLSocketFactory factory = sslcontext.getSocketFactory();
                webSocket.setSocket(factory.createSocket());
                Logger.verbose(tag, "==========1202 it's wss...");
            }
            webSocket.connect();
            state = ConnectionState.CONNECTING;
        } catch (URISyntaxException e) {
            e.printStackTrace();
            statusCallback.onPairDone(1, -1);
        } catch (Exception e) {
            e.printStackTrace();
            statusCallback.onPairDone(1, -1);
        }
    }

    /**
     * Messages sent before open or after release are logged and dropped, not queued.
     */
    public void sendMessage(String message) {
        if (messageOutThread != null) {
            messageOutThread.submit(message);
        } else {
            Logger.error(tag, "mMsgOutThread null");
        }
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * Takes effect on the live inbound thread at once and is also stored once, duplicates skipped,
     * for threads created on later opens.
     */
    public void addMessageListener(MessageFilter listener) {
        if (messageInThread != null) {
            messageInThread.addListener(listener);
        }
        if (messageListeners == null) {
            messageListeners = new ArrayList<>();
        }
        if (!messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(MessageFilter listener) {
        if (messageInThread != null) {
            messageInThread.removeListener(listener);
        }
        if (messageListeners != null) {
            messageListeners.remove(listener);
        }
    }

    public enum ConnectionState {
        CONNECTING,
        CONNECTED,
        CLOSED,
        NONE,
        RELEASE
    }

    /**
     * Holds one listener; a second call replaces the first.
     */
    public void setConnectedListener(OnConnectedListener listener) {
        this.connectedListener = listener;
    }

    public interface OnConnectedListener {
        void onConnected();
    }
}
