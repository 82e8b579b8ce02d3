/*
 * Copies each field of a server notification into one NotifyInfo with opt lookups, so an absent
 * key never fails the parse. TagCode is not read, and parse always returns 0, even for text that
 * is not JSON. In that case info keeps whatever it held before.
 */
package com.galmeto.kkcommon.sns.parser;

import com.galmeto.kkcommon.struct.NotifyInfo;

import org.json.JSONObject;

/**
 * 服务器通知
 */
public class NotifyParser extends ResponseParser {
    /**
     * One NotifyInfo is reused, so a second parse overwrites the object that getInfo returned
     * earlier.
     */
    private NotifyInfo info = new NotifyInfo();

    @Override
    public long parse(String jsonString) {
        try {
            JSONObject jobj = new JSONObject(jsonString);

            info.type = jobj.optString("type");
            info.gotoTarget = jobj.optString("goto");
            info.id = jobj.optLong("id");
            info.msg = jobj.optString("msg");
            info.versionCode = jobj.optInt("versioncode");
            info.feature = jobj.optString("feature");
            info.url = jobj.optString("url");
            info.title = jobj.optString("title");
            info.description = jobj.optString("description");
            info.fromId = jobj.optLong("fromId");
            info.fromNick = jobj.optString("fromNick");
            // fromNick falls back to nickname when fromNick is absent or empty; if both are
            // missing it ends up empty.
            if (info.fromNick == null || "".equals(info.fromNick)) {
                info.fromNick = jobj.optString("nickname");
            }
            info.portrait = jobj.optString("portrait");
            info.to = jobj.optLong("to");
            info.mode = jobj.optInt("mode");
            info.roomSource = jobj.optInt("roomSource");
            info.screenType = jobj.optInt("screenType");
            info.dynamicId = jobj.optLong("dynamicId");
            info.topicId = jobj.optLong("topicId");
            info.topicName = jobj.optString("topicName");
            info.actId = jobj.optString("actId");
            // isNotification and isBackground default to false; other missing numbers read as 0
            // and missing strings as empty.
            info.isNotification = jobj.optBoolean("isNotification", false);
            info.content = jobj.optString("content");
            info.from = jobj.optLong("from");
            info.roomId = jobj.optLong("roomId");
            info.roomName = jobj.optString("roomName");
            info.stamp = jobj.optLong("stamp");
            info.senderName = jobj.optString("senderName");
            info.senderId = jobj.optLong("senderId");
            info.messageTitle = jobj.optString("messageTitle");
            info.messageContent = jobj.optString("messageContent");
            info.j = jobj.optLong("j");
            info.isBackground = jobj.optBoolean("isBackground", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failure shows up only in the stack trace, since 0 comes back either way.
        return 0;
    }

    public NotifyInfo getInfo() {
        return info;
    }

}
