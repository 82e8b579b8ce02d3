/*
 * Static helpers that serialise outgoing room socket messages as JSON strings, each keyed by
 * MsgTag. They cover a user-id list request, a prop result message and a platform report. If
 * building fails, the exception is printed and whatever was already put into the object is still
 * returned as a string.
 */
package com.galmeto.meshow.room.sns.dispatch;

import com.galmeto.kkcommon.cfg.RuntimeConfig;
import com.galmeto.kkcommon.sns.socket.SocketMessageBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomJsonMessages extends SocketMessageBuilder {
    public static String buildUserIdsMessage(ArrayList<Long> userIds) {
        JSONObject message = new JSONObject();
        try {
            message.put("MsgTag", 10010365);
            JSONArray idArray = new JSONArray();
            // Each Long is unboxed, so the list must hold no null entries. A null would throw
            // NullPointerException, which the JSONException catch does not cover.
            for (Long userId : userIds) {
                idArray.put(userId.longValue());
            }
            message.put("userIds", idArray);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return message.toString();
    }

    public static String buildPropMessage(int msgTag, int result, long kbNum, String propName) {
        JSONObject requestMessage = new JSONObject();
        try {
            requestMessage.put("MsgTag", msgTag);
            requestMessage.put("result", result);
            // propName and kbNum are added only for tag 10010315. Every other tag sends just
            // MsgTag and result.
            if (msgTag == 10010315) {
                requestMessage.put("propName", propName);
                requestMessage.put("kbNum", kbNum);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestMessage.toString();
    }

    public static String buildPlatformMessage() {
        JSONObject object = new JSONObject();
        try {
            object.put("MsgTag", 10010396);
            // Platform 2 is the same value JsonUrlBuilder writes into its platform pair.
            object.put("platform", 2);
            object.put("softVersion", RuntimeConfig.softVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return object.toString();
    }
}
