/*
 * Maps the whole socket message onto one RoomNoticeBean with Gson; getNotice() returns null until
 * parse() runs, and parse() must come before release().
 */
package com.galmeto.meshow.room.sns.parser;

import com.galmeto.kkcommon.sns.socket.parser.BaseJsonParser;
import com.galmeto.kkcommon.util.GsonUtil;
import com.galmeto.meshow.room.struct.RoomNoticeBean;

import org.json.JSONObject;

/**
 * A room notice (text, link and style) read from the whole message.
 */
public class RoomGiftParser extends BaseJsonParser {
    private RoomNoticeBean notice;

    public RoomGiftParser(JSONObject json) {
        super(json);
    }

    public void parse() {
        // json.toString() re-serialises the message so Gson sees every top-level field; after
        // release() this call would throw a NullPointerException.
        notice = GsonUtil.fromJson(json.toString(), RoomNoticeBean.class);
    }

    public RoomNoticeBean getNotice() {
        return notice;
    }

    public void release() {
        json = null;
    }
}
