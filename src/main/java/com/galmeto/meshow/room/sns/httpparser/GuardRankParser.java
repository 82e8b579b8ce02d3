/*
 * Converts a rankList array into GuardSettings users, each holding a GuardInfo with guard, gold
 * guard and yearly guard details and their phone icon URLs. TagCode must be present and 0, and
 * parse returns it, or -1 after any exception. Each element is read through the inherited
 * getLongFrom, getIntFrom and getStringFrom helpers. The three icon fields are nested JSON strings
 * that are parsed separately for their phone entry.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.meshow.struct.GuardInfo;
import com.galmeto.meshow.struct.GuardSettings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuardRankParser extends ResponseParser {

    /**
     * Filled only by parse and never cleared, so reusing one parser appends a second response's
     * users after the first.
     */
    public ArrayList<GuardSettings> guardRanks;

    public GuardRankParser() {
        guardRanks = new ArrayList<GuardSettings>();
    }

    @Override
    public long parse(String jsonString) {
        long response = -1;
        try {
            json = new JSONObject(jsonString);
            if (json.has("TagCode")) {
                String tag = json.getString("TagCode");
                if (tag != null){
                    response = Long.parseLong(tag);
                }

                if( response == 0){
                    // Without rankList the call still returns 0, with an empty list.
                    if ( json.has("rankList")){
                        JSONArray rankList = json.getJSONArray("rankList");
                        for (int i = 0; i < rankList.length(); i++) {
                            // A non-object element throws ClassCastException and sends the whole
                            // call to -1, but users added earlier stay in guardRanks.
                            JSONObject giftObj = (JSONObject) rankList.get(i);
                            if (giftObj != null) {
                                GuardSettings u = new GuardSettings();
                                // Mapping as written: userId goes to setRoomId and gender goes to
                                // setLevel.
                                u.setRoomId(getLongFrom(giftObj, "userId"));
                                u.setNickname(getStringFrom(giftObj, "nickName"));
                                u.setAvatar(getStringFrom(giftObj, "portrait"));
                                u.setLevel(getIntFrom(giftObj, "gender"));

                                GuardInfo guardInfo = new GuardInfo();
                                guardInfo.setConsumeCount(getIntFrom(giftObj, "consumeCount"));
                                guardInfo.setGuardId(getIntFrom(giftObj, "guardId"));
                                guardInfo.setGuardName(getStringFrom(giftObj, "guardName"));
                                guardInfo.setGuardLevel(getIntFrom(giftObj, "guardLevel"));
                                guardInfo.setGoldGuardLevel(getIntFrom(giftObj, "goldGuardLevel"));
                                guardInfo.setGoldGuardName(getStringFrom(giftObj, "goldGuardName"));

                                String goldGuardStr = null;
                                // goldGuardIcon holds a JSON object string whose phone entry
                                // becomes the gold guard phone icon. If the string is not valid
                                // JSON, the exception ends the whole parse with -1.
                                if (giftObj.has("goldGuardIcon")) {
                                    goldGuardStr = giftObj.getString("goldGuardIcon");
                                    JSONObject iconJson = new JSONObject(goldGuardStr);
                                    guardInfo.setGoldGuardPhoneIcon(getStringFrom(iconJson, "phone"));
                                }
                                if (giftObj.has("guardIcon")) {
                                    String guardStr = giftObj.getString("guardIcon");
                                    JSONObject iconJson = new JSONObject(guardStr);
                                    guardInfo.setGuardPhoneIcon(getStringFrom(iconJson, "phone"));
                                }
                                // guardExpireTime is read as a long, unlike the int fields around
                                // it.
                                guardInfo.setGuardCarId(getIntFrom(giftObj, "guardCarId"));
                                guardInfo.setGuardExpireTime(getLongFrom(giftObj, "guardExpireTime"));
                                String annualStr = null;
                                // Same nested-string handling as goldGuardIcon, applied to the
                                // yearly guard icon.
                                if (giftObj.has("guardYearIcon")) {
                                    annualStr = giftObj.getString("guardYearIcon");
                                    JSONObject iconJson = new JSONObject(annualStr);
                                    guardInfo.setGuardYearPhoneIcon(getStringFrom(iconJson, "phone"));
                                }
                                // The user is added only after all of its icons are read, so an
                                // icon failure leaves this user out of guardRanks.
                                u.setGuardInfo(guardInfo);
                                this.guardRanks.add(u);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = -1;
        }
        return response;
    }

}
