/*
 * Keeps one process-wide room socket connection together with the message filters and connect
 * callback to give it. acquire creates or reuses the shared instance and release tears it down,
 * using a stack of "pull"/"push" markers to decide which happens. connect builds a
 * SocketMessageBase, registers every stored filter on it, wires the connect callback and starts
 * it. The listener list lives on the manager rather than the connection, so a replacement
 * connection gets the same filters until reset clears them.
 */
package com.galmeto.kkcommon.sns.socket;

import android.text.TextUtils;

import com.galmeto.basic.util.CloseUtil;
import com.galmeto.kkbasiclib.callback.ValueConsumer;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class SocketManager {
    private SocketMessageBase.OnConnectedListener connectListener;
    private List<MessageFilter> listeners;
    /**
     * Markers whose top is read by acquire, release and releaseIfPulled; Stack.peek throws
     * EmptyStackException when the stack is empty.
     */
    Stack<String> stateStack = new Stack<>();
    static SocketManager instance;
    SocketMessageBase connection;

    public static SocketManager getInstance() {
        return instance;
    }

    public static SocketManager getInstanceAsync(ValueConsumer<SocketManager> listener) {
        if (listener != null) {
            CloseUtil.ifNotNull(instance, listener);
        }
        return instance;
    }

    public void closeConnection() {
        if (connection != null && connection.messageInThread != null) {
            SocketMessageCache.setMessageInThread(connection.messageInThread);
        }
    }

    public SocketManager setConnectListener(SocketMessageBase.OnConnectedListener listener) {
        this.connectListener = listener;
        return this;
    }

    public static SocketManager acquire() {
        if (instance == null) {
            instance = SocketManagerFactory.create();
            instance.stateStack.push("pull");
        } else {
            // An instance whose top marker is "push" is not reused: its connection is destroyed,
            // its listeners cleared, and the recursive call builds a fresh instance marked "pull".
            if ("push".equals(instance.stateStack.peek())) {
                SocketManager globleSocket = instance;
                SocketManager.disconnect();
                instance.reset();
                instance = null;
                return acquire();
            }
        }

        return instance;
    }

    public static void release() {
        // Needs a non-null instance. With "pull" on top the instance is discarded entirely;
        // otherwise only the first "pull" marker is removed and the instance stays.
        if ("pull".equals(instance.stateStack.peek())) {
            instance.stateStack.pop();
            SocketManager globleSocket = instance;
            SocketManager.disconnect();
            instance.reset();
            instance = null;
        } else {
            instance.stateStack.remove("pull");
        }
    }

    public SocketManager send(String msg) {
        if (connection != null) {
            connection.sendMessage(msg);
        }
        return this;
    }

    public SocketManager connect(long roomId, int source, String ws) {
        Logger.debug("roomlife", "socket connect... \n ws = " + ws + "roomSource = " + source + " roomid " + roomId);
        // Non-positive room ids are ignored. A live connection is only reconnected if closed;
        // otherwise any old connection is destroyed and a new one gets every stored listener
        // before connect(ws) starts it.
        if (roomId > 0) {
            if (connection != null && connection.isConnected()) {
                if (connection.isClosed()) {
                    connection.reconnect();
                }
            } else {
                if (connection != null) {
                    connection.destroy();
                }
                connection = new SocketMessageBase(KKCommonApplication.getInstance(), roomId, source);
                if (listeners != null) {
                    for (int i = 0; i < listeners.size(); i++) {
                        connection.addMessageListener(listeners.get(i));
                    }
                }
                connection.setConnectedListener(() -> {
                    if (connectListener != null) {
                        connectListener.onConnected();
                    }
                });

                connection.connect(ws);
            }
        }

        return this;
    }

    public SocketManager setAutoReconnect(boolean reconnect) {
        if (connection != null) {
            if (reconnect) {
                if (connection.isClosed()) {
                    connection.reconnect();
                }
            } else {
                connection.reconnect();
            }
        }
        return this;
    }

    public boolean isConnected() {
        // Reports true once the connection has a non-empty URL, without consulting
        // connection.isConnected().
        return connection != null && !TextUtils.isEmpty(connection.getUrl());
    }

    public void removeListener(MessageFilter listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
        // The live connection is told to drop the listener only while connected; the stored list
        // is updated either way.
        if (connection != null && connection.isConnected()) {
            connection.removeMessageListener(listener);
        }
    }


    public SocketManager addListener(MessageFilter listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        // The stored list holds each listener once, while the current connection, if any, is given
        // the listener on every call.
        if (!listeners.contains(listener))
            listeners.add(listener);
        CloseUtil.ifNotNull(connection, conn -> conn.addMessageListener(listener));
        return this;
    }

    //===================== life cycle ===================================================
    public void releaseIfPulled() {
        if ("pull".equals(stateStack.peek())) {
            reset();
        }
    }

    /**
     * Clears only the callbacks; the connection itself is left as it is and is ended by
     * disconnect.
     */
    public void reset() {
        connectListener = null;
        listeners = null;
    }

    public void reconnect() {
        if (connection != null) {
            if (connection.isClosed()) {
                setAutoReconnect(true);
            }
        }
    }

    public static void disconnect() {
        if (instance != null) {
            if (instance.connection != null) {
                instance.connection.destroy();
                instance.connection = null;
            }
        }
    }

    static class SocketManagerFactory {
        static SocketManager create() {
            return new SocketManager();
        }
    }


}
