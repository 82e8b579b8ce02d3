/*
 * Decodes a gift-send message into an optional sender and receiver RoomMember, the text content,
 * the sender's id and nickname, and an optional StockGift. parse runs these steps in order inside
 * one try. A failure partway keeps what was already set and leaves the rest at null or zero.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.room.gift.StockGift;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 普通礼物赠送 parser
 *
 */
public class GiftSendParser extends BaseJsonParser {
    private String content; // 聊天内容
    private String contentKey = "content";
    private String senderIdKey = "sUserId";
    private long senderId; // id
    private String senderNicknameKey = "sNickname";
    private String senderNickname; // 昵称

    private String giftIdKey = "giftId";
    private String giftNameKey = "giftName";
    private String unitKey = "unit";

    private String countKey = "count";

    private RoomMember sender;
    private RoomMember receiver;

    private StockGift gift;

    public GiftSendParser(JSONObject json) {
        super(json);
    }

    public void parse() {
        try {
            long sUserId = getLong(senderIdKey);
            String sNickname = getString(senderNicknameKey);
            String sPortrait = getString("sPortrait");
            int sRichLevel = getInt("sRichLevel");
            String sPropList = getString("sPropList");
            boolean isMystery = getInt("sIsMys") == 1;
            // The sender is built only when the id is not -1 and a nickname exists; otherwise
            // getSender returns null.
            if (sUserId != -1 && sNickname != null) {
                sender = new RoomMember();
                sender.setUserId(sUserId);
                sender.setNickname(sNickname);
                sender.setMystery(isMystery);
                if (sPortrait != null) {
                    // The portrait is wrapped between the fixed image host prefix and the "!60"
                    // suffix.
                    sender.setPortrait("http://img.example/portrait" + sPortrait + "!60");
                }
                sender.setRichLevel(sRichLevel);
                if (!TextUtils.isEmpty(sPropList)) {
                    try {
                        JSONArray arr = new JSONArray(sPropList);
                        // The prop array is reduced to a single code by
                        // CommonUtil.getFirstMatchedCode. Invalid JSON is printed and leaves the
                        // prop list unset without stopping the rest of parse.
                        sender.setPropList(CommonUtil.getFirstMatchedCode(arr));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            long dUserId = getLong("dUserId");
            String dNickname = getString("dNickname");
            boolean dIsMysteryMan = getInt("dIsMys") == 1;
            // The receiver uses the same id and nickname test but carries only the id, the
            // nickname and the mystery flag.
            if (dUserId != -1 && dNickname != null) {
                receiver = new RoomMember();
                receiver.setUserId(dUserId);
                receiver.setNickname(dNickname);
                receiver.setMystery(dIsMysteryMan);
            }

            content = getString(contentKey);
            // senderId and senderNickname reread the same keys as the sender object, so they are
            // set even when no sender object was built.
            senderId = getLong(senderIdKey);
            senderNickname = getString(senderNicknameKey);

            int giftId = getInt(giftIdKey);
            // A StockGift is made only for a positive gift id; its count comes from the "count"
            // key as a long.
            if (giftId > 0) {
                gift = new StockGift();
                gift.setId(giftId);
                gift.setName(getString(giftNameKey));
                gift.setUnit(getString(unitKey));
                gift.setGiftCount(getLong(countKey));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overrides the parsed content; a later parse replaces it again.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public long getSenderId() {
        return senderId;
    }

    public String getSenderNickname() {
        return senderNickname;
    }

    public RoomMember getSender() {
        return sender;
    }

    public RoomMember getReceiver() {
        return receiver;
    }

    public void afterParse() {
    }
}
