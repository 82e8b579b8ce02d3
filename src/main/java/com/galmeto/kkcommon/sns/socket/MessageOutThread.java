/*
 * Writes outgoing strings to a WebSocketConnection on the caller's thread, lowering that thread's
 * priority during the send and restoring it afterwards. When the socket reports it is not
 * connected, it reads the tag back out of the JSON text and reports it through onPairDone with 101
 * as the first argument. Null input or a missing client drops the message silently.
 */
package com.galmeto.kkcommon.sns.socket;

import android.content.Context;
import android.os.Process;

import com.galmeto.kkcommon.sns.socket.parser.BaseJsonParser;
import com.galmeto.kkcommon.util.Logger;

import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageOutThread extends MessageThread {

    private Context context;
    private WebSocketConnection socketClient;
    private MessageListener listener;

    /**
     * @param context   context
     * @param listener  notified when a message cannot be sent
     * @param theClient connection client for write out message
     */
    public MessageOutThread(Context context, MessageListener listener, WebSocketConnection theClient) {
        this.tag = "MessageOutThread";
        this.socketClient = theClient;
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected void handleMessage(String handleString) {
        Logger.info(tag, "doTask->msgOut " + handleString);
        if (handleString == null || socketClient == null)
            return;

        // The old priority is saved because submit runs on the caller's thread. The finally block
        // puts it back even when send throws.
        int previousPriority = Process.getThreadPriority(Process.myTid());
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        try {
            socketClient.send(handleString);
        } catch (WebsocketNotConnectedException ex) {
            ex.printStackTrace();
            if (listener != null) {
                JSONObject rjo = null;
                try {
                    rjo = new JSONObject(handleString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If the text was not valid JSON, rjo is still null at this point and is passed to
                // getMsgTag as null.
                listener.onPairDone(101, BaseJsonParser.getMsgTag(rjo));
            }
        } finally {
            Process.setThreadPriority(previousPriority);
        }
    }
}
