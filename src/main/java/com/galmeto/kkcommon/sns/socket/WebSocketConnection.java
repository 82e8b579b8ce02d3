/*
 * Adapts the java-websocket WebSocketClient to one SocketEventListener, forwarding each of the
 * four client callbacks only while a listener is set. disconnect drops the listener before
 * closing, so the close it causes is not reported.
 */
package com.galmeto.kkcommon.sns.socket;

import java.net.URI;
import java.net.URISyntaxException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketConnection extends WebSocketClient {
    private SocketEventListener listener;

    public WebSocketConnection(String urlc, int timeout) throws URISyntaxException {
        // Draft_17 is the RFC 6455 handshake, null sends no extra headers, and timeout is the
        // connect timeout in milliseconds.
        super(new URI(urlc), new Draft_17(), null, timeout);
    }

    public void setListener(SocketEventListener listener) {
        this.listener = listener;
    }

    public void disconnect() {
        listener = null;
        close();
    }

    @Override
    public void onMessage(String message) {
        if (listener != null) {
            listener.onMessage(message);
        }
    }

    @Override
    public void onError(Exception exc) {
        if (listener != null) {
            listener.onError(exc);
        }
    }

    @Override
    public void onOpen(ServerHandshake serverHandshake) {
        if (listener != null) {
            listener.onOpen();
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        if (listener != null) {
            listener.onClose(code, reason, remote);
        }
    }

    /**
     * Detaches without closing; later events from this connection are ignored.
     */
    public void clearListener(){
        if(listener!=null){
            listener=null;
        }
    }
}
