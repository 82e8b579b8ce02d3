package com.galmeto.meshow.room.helper;

import android.content.Context;

import com.galmeto.kkcommon.sns.socket.SocketManager;
import com.galmeto.kkcommon.sns.socket.SocketMessageFormer;

/**
 * Requests the current user makes in a room over the room connection.
 */
public class RoomHelper {

    /**
     * Applies for the mic of roomId. The mic list messages that follow show the result. Nothing
     * is sent while there is no room connection.
     */
    public static void showMicApply(Context context, long roomId, int version) {
        String msg = SocketMessageFormer.buildMicApply(roomId, version);
        SocketManager.getInstanceAsync(manager -> manager.send(msg));
    }
}
