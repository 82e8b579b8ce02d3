package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.util.GsonUtil;
import com.galmeto.meshow.room.struct.BulletinInfo;
import com.galmeto.meshow.room.struct.GiftRecord;
import com.galmeto.meshow.room.struct.NewsUserInfo;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One page of the message centre. Depending on the message type the page holds gift records
 * ("giftList"), bulletins ("bulletinList") or messages and comments ("messageList"); lastReadId is
 * the newest id the server has seen read and nextMsgId the cursor of the next page.
 */
public class PageListParser extends ResponseParser {

    private final int pageSize;

    public long lastReadId;
    public long nextMsgId;
    public ArrayList<GiftRecord> gifts;
    public ArrayList<BulletinInfo> bulletins;
    public ArrayList<NewsUserInfo> messages;

    public PageListParser(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Returns TagCode, or -1 when it is absent or the text is not JSON. The page is read for code
     * 0 only. A page shorter than pageSize is the last one, so nextMsgId stays 0 then.
     */
    @Override
    public long parse(String jsonString) {
        long code = -1;
        try {
            json = new JSONObject(jsonString);
            if (json.has("TagCode")) {
                code = Long.parseLong(json.getString("TagCode"));
                if (code == 0) {
                    lastReadId = getLong("lastReadId");
                    int size = 0;
                    if (json.has("giftList")) {
                        gifts = GsonUtil.fromJsonType(json.getString("giftList"), new TypeToken<ArrayList<GiftRecord>>() {
                        }.getType());
                        size = gifts == null ? 0 : gifts.size();
                    }
                    if (json.has("bulletinList")) {
                        bulletins = GsonUtil.fromJsonType(json.getString("bulletinList"), new TypeToken<ArrayList<BulletinInfo>>() {
                        }.getType());
                        size = bulletins == null ? 0 : bulletins.size();
                    }
                    if (json.has("messageList")) {
                        messages = GsonUtil.fromJsonType(json.getString("messageList"), new TypeToken<ArrayList<NewsUserInfo>>() {
                        }.getType());
                        size = messages == null ? 0 : messages.size();
                    }
                    if (size >= pageSize) {
                        nextMsgId = getLong("nextMsgId");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }
}
