/*
 * Reads the gift fields out of an IM message once, in the constructor, and exposes them through
 * getters. The icon URL is looked up from GiftManager by id, and the summary puts a string
 * resource in front of the gift name.
 */
package com.galmeto.bangim.app.common.parser;

import com.galmeto.bangim.ImSdk;
import com.galmeto.bangim.R;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.tencent.TIMCustomElem;
import com.tencent.TIMMessage;

import org.json.JSONObject;

import java.net.URLDecoder;

/**
 * 解析礼物消息（自定义消息 type 2）。元素 0 的数据按 UTF-8 读出并 URL 解码后是 JSON，
 * 含 giftId、giftName 与 sendPrice；解析失败时各项为 0 或空串。
 */
public class GiftMessageParser {

    private int giftId;
    private String giftName = "";
    private long giftPrice;

    public GiftMessageParser(TIMMessage message) {
        // A null message, a message with no elements or one whose first element is not custom
        // keeps the defaults: id 0, empty name and price 0.
        if (message == null || message.getElementCount() == 0 || !(message.getElement(0) instanceof TIMCustomElem))
            return;
        byte[] data = ((TIMCustomElem) message.getElement(0)).getData();
        if (data == null)
            return;
        try {
            JSONObject json = new JSONObject(URLDecoder.decode(new String(data, "UTF-8"), "UTF-8"));
            // optInt, optString and optLong do not throw for absent keys, so only the decoding and
            // the JSON parse can reach the catch.
            giftId = json.optInt("giftId");
            giftName = json.optString("giftName");
            giftPrice = json.optLong("sendPrice");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getGiftName() {
        return giftName;
    }

    public long getGiftPrice() {
        return giftPrice;
    }

    public String getGiftUrl() {
        // After a failed parse the lookup is made with id 0.
        return GiftManager.getInstance().getGiftIconUrl(giftId);
    }

    /**
     * 会话列表中的摘要，例如 "[礼物]玫瑰"
     */
    public CharSequence getSummary() {
        return ImSdk.getAppContext().getString(R.string.summary_gift) + giftName;
    }
}
