package com.galmeto.kkcommon.sns.socket;

import com.galmeto.kkcommon.cfg.RuntimeConfig;

import org.json.JSONObject;

/**
 * Static builders for the room manager's operations on another user, sent from the user card
 * (set as manager, kick out of the room and mute), and for the mic application. Each returns a
 * JSON object string carrying "MsgTag"; the operations carry the target user under "dUserId". A
 * failing put is logged and the partly built object is still returned, as in
 * SocketMessageBuilder.
 */
public class SocketMessageFormer {

    /**
     * Set the target user as a manager of the room.
     */
    public static final int SET_MANAGER_TAG = 10010211;
    /**
     * Kick the target user out of the room.
     */
    public static final int KICK_TAG = 10010213;
    /**
     * Mute the target user in the room's chat.
     */
    public static final int MUTE_TAG = 10010214;
    /**
     * Apply for the mic of the room.
     */
    public static final int MIC_APPLY_TAG = 61000001;

    public static String buildSetManager(long userId) {
        return buildUserOperation(SET_MANAGER_TAG, userId);
    }

    public static String buildKick(long userId) {
        return buildUserOperation(KICK_TAG, userId);
    }

    public static String buildMute(long userId) {
        return buildUserOperation(MUTE_TAG, userId);
    }

    /**
     * The current user's application for the mic of roomId; version is sent as given.
     */
    public static String buildMicApply(long roomId, int version) {
        JSONObject temp = new JSONObject();
        try {
            temp.put("MsgTag", MIC_APPLY_TAG);
            temp.put("roomId", roomId);
            temp.put("version", version);
            temp.put("platform", 2);
            temp.put("softVersion", RuntimeConfig.softVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp.toString();
    }

    private static String buildUserOperation(int msgTag, long userId) {
        JSONObject temp = new JSONObject();
        try {
            temp.put("MsgTag", msgTag);
            temp.put("dUserId", userId);
            temp.put("platform", 2);
            temp.put("softVersion", RuntimeConfig.softVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp.toString();
    }
}
