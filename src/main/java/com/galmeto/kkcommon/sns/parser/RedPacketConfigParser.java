/*
 * Parses red packet settings into one RedPacketInfo, filling it only when TagCode is 0. It copies
 * amount limits, counts, timing, the minimum rich level and the coffers cap. needSecret becomes a
 * verification flag that defaults to false, and amountList becomes a list of integers.
 */
package com.galmeto.kkcommon.sns.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.struct.RedPacketInfo;
import com.galmeto.kkcommon.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedPacketConfigParser extends ResponseParser {
    final String tag = "RedPacketConfigParser";
    private final String amountKey = "amount";
    private final String minCountKey = "minCount";
    private final String maxCountKey = "maxCount";
    private final String maxMoneyKey = "maxMoney";
    private final String validTimeKey = "validTime";
    private final String timelagKey = "timelag";
    private final String minRichLevelKey = "minRichLevel";
    private final String maxCoffersKey = "maxCoffers";
    private final String amountListKey = "amountList";
    private final String needSecretKey = "needSecret";
    /**
     * Shared across calls: a parse that does not reach code 0 leaves the earlier values in place,
     * and getConfig never returns null.
     */
    private RedPacketInfo config = new RedPacketInfo();

    public RedPacketInfo getConfig() {
        return config;
    }

    @Override
    public long parse(String jsonString) {
        Logger.info(tag, "jsonStr->" + jsonString);
        long code = -1;
        try {
            json = new JSONObject(jsonString);
            if (json.has("TagCode")) {
                // An absent or empty TagCode keeps -1, so the config is not filled.
                String errorString = getString("TagCode");
                if (!TextUtils.isEmpty(errorString))
                    code = Long.parseLong(errorString);
            }
            if (code == 0) {
                // treasury comes from amount and maxTreasury from maxCoffers; missing keys read as
                // 0.
                config.treasury = getLong(amountKey);
                config.minNum = getInt(minCountKey);
                config.maxNum = getInt(maxCountKey);
                config.maxMoney = getLong(maxMoneyKey);
                config.validTime = getLong(validTimeKey);
                config.delaySeconds = getLong(timelagKey);
                config.minRichLevel = getInt(minRichLevelKey);
                config.maxTreasury = getLong(maxCoffersKey);
                config.needVerification =json.optBoolean(needSecretKey,false);
                String amountListStr = getString(amountListKey);
                config.amountList = parseAmountList(amountListStr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Only JSON errors are caught here, and they return -1 after the config may already be
            // partly filled. Other exceptions reach the caller.
            code = -1;
        }
        return code;
    }

    /**
     * Expects a JSON array of numeric strings: for example ["10","50"] gives [10, 50], and absent
     * or empty text gives an empty list.
     */
    private List<Integer> parseAmountList(String amountListStr)
            throws JSONException {
        List<Integer> rt = new ArrayList<Integer>();
        if (amountListStr != null && !TextUtils.isEmpty(amountListStr)) {
            JSONArray jsonArray = new JSONArray(amountListStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                rt.add(Integer.valueOf((String) jsonArray.get(i)));
            }
        }
        return rt;
    }

}
