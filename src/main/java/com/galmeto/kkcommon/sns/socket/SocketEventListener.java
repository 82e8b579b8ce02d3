/*
 * Callbacks a socket connection invokes on open, close, error and each text message.
 */
package com.galmeto.kkcommon.sns.socket;

public interface SocketEventListener {
    void onOpen();

    void onClose(int code, String reason, boolean remote);

    void onError(Exception error);

    void onMessage(String message);
}
