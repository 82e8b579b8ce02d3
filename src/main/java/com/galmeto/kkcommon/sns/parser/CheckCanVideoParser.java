/*
 * Reads the video price, ticket count and ticket-use flag from a server reply, but only when
 * TagCode is 0; otherwise the fields keep whatever they held before. The code from TagCode is
 * returned, or -1 when it is absent or the JSON is invalid.
 */
package com.galmeto.kkcommon.sns.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检测价格以及是否能使用门票
 */
public class CheckCanVideoParser extends ResponseParser {
    private final String tag="CheckCanVideoParser";
    private int price;
    private int ticketNum;
    private boolean canUseTicket;

    private final String priceKey="price";
    private final String ticketNumKey="ticketNum";
    private final String canUseTicketKey="canUseTicket";
    public int getPrice() {
        return price;
    }

    public boolean getCanUseTicket() {
        return canUseTicket;
    }

    @Override
    public long parse(String jsonStr) {
        long tagCode = -1;
        Logger.info(tag, "jsonStr->" + jsonStr);
        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                String tagStr = getString("TagCode");
                if (!TextUtils.isEmpty(tagStr))
                    tagCode = Long.parseLong(tagStr);
            }
            if(tagCode==0){
                // optInt and optBoolean fall back to 0 and false, so a missing price reads as 0
                // and a missing flag as false.
                price=json.optInt(priceKey);
                ticketNum=json.optInt(ticketNumKey);
                canUseTicket=json.optBoolean(canUseTicketKey);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            tagCode = -1;
        }
        return tagCode;
    }
}
