/*
 * Reads appId and channelId from a server reply and passes each through decodeString before
 * storing it for the getters. Both are read whatever TagCode holds, and any exception resets the
 * returned code to -1.
 */
package com.galmeto.kkcommon.sns.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.util.Logger;

import org.json.JSONObject;

public class ChannelIdParser extends ResponseParser {

    private final String logTag = "ChannelIdParser";

    private String   appId;
    private String   channelId;

    public String getChannelId()
    {
        return this.channelId;
    }
    public String getAppId() { return appId;}

    @Override
    public long parse(String jsonStr) {

        long tag = -1;
        Logger.info(logTag, "jsonStr->" + jsonStr);
        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                String tagStr = json.getString("TagCode");
                if (tagStr != null)
                    tag = Long.parseLong(tagStr);
            }
            String appId_t = json.optString("appId");
            String channelId_t = json.optString("channelId");

            appId = decodeString(appId_t);
            channelId  = decodeString(channelId_t);

        } catch (Exception ex) {
            ex.printStackTrace();
            tag = -1;
        }

        return tag;

    }

    private String decodeString(String str)
    {
        // Input that is empty or shorter than 10 characters yields an empty string, so a short or
        // missing id reads back as "". Longer input keeps its length with four characters moved,
        // so "0123456789" becomes "0129756483".
        String strRet = "";
        if(!TextUtils.isEmpty(str) && str.length() >= 10)
        {
            char[] strArr = str.toCharArray();
            System.out.println(strArr);
            //交换(4,7) (3,9)
            char a = strArr[4];
            strArr[4] = strArr[7];
            strArr[7] = a;
            char b = strArr[3];
            strArr[3] = strArr[9];
            strArr[9] = b;
            strRet = String.copyValueOf(strArr);
        }
        return strRet;
    }
}
