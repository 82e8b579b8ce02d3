/*
 * Parses a guard-list response into GuardSettings entries appended to guardUsers. Each entry
 * carries the user's id, nickname, portrait and level, plus an optional GuardInfo. The guard
 * details, and the icon objects nested in them, are parsed again from their string form, and only
 * the phone variant of each icon is kept. parse returns the TagCode, -1 when TagCode is absent, or
 * -2 when any step throws.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.meshow.struct.GuardInfo;
import com.galmeto.meshow.struct.GuardSettings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuardListParser extends ResponseParser {

    /**
     * parse appends to this list and nothing here clears it; entries parsed before a failure stay.
     */
    public ArrayList<GuardSettings> guardUsers = new ArrayList<>();
    /**
     * 32 holds until a parse with TagCode 0 overwrites it with the response's maxCount.
     */
    public int maxCount = 32;

    @Override
    public long parse(String jsonStr) {
        long statuTag = -1;
        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                String statusCodeStr = json.getString("TagCode");
                if (null != statusCodeStr)
                    statuTag = Long.parseLong(statusCodeStr);
                else
                    statuTag = -1;

                if (statuTag == 0) {

                    maxCount = getIntFrom(json,"maxCount");
                    if (json.has("userGuardList")) {
                        JSONArray jsonUList = json.getJSONArray("userGuardList");
                        for (int i = 0; i < jsonUList.length(); i++) {
                            // An entry that is not an object fails this cast, which ends parse
                            // with -2.
                            JSONObject juser = (JSONObject) jsonUList.get(i);

                            if (juser != null) {
                                GuardSettings temp = new GuardSettings();
                                // The user's id is stored through setRoomId, and the
                                // portrait_path_128 value becomes the avatar.
                                temp.setRoomId(getLongFrom(juser,"userId"));
                                temp.setNickname(getStringFrom(juser,"nickName"));
                                temp.setAvatar(getStringFrom(juser,"portrait_path_128"));
                                temp.setLevel(getIntFrom(juser,"gender"));

                                if (juser.has("guardInfo")) {//guardInfo
                                    // guardInfo is read as a string and parsed again, so it works
                                    // whether it arrives as a nested object or as an object
                                    // encoded in a string.
                                    JSONObject jGuardInfo = new JSONObject(juser.getString("guardInfo"));
                                    GuardInfo guard = new GuardInfo();

                                    guard.setGuardId(getIntFrom(jGuardInfo,"guardId"));
                                    guard.setGuardName(getStringFrom(jGuardInfo,"guardName"));
                                    guard.setGuardLevel(getIntFrom(jGuardInfo,"guardLevel"));
                                    guard.setGuardLeftTime(getLongFrom(jGuardInfo,"guardLeftTime"));

                                    if (jGuardInfo.has("guardIcon")) {
                                        // Only the phone entry of the icon object is kept; the
                                        // same pattern repeats for the year and gold icons.
                                        JSONObject jsonIcon = new JSONObject(jGuardInfo.getString("guardIcon"));
                                        guard.setGuardPhoneIcon(getStringFrom(jsonIcon,"phone"));
                                    }

                                    guard.setGuardCarId(getIntFrom(jGuardInfo,"guardCarId"));
                                    guard.setGuardExpireTime(getLongFrom(jGuardInfo,"guardExpireTime"));

                                    if (jGuardInfo.has("guardYearIcon")) {
                                        JSONObject jsonIcon = new JSONObject(jGuardInfo.getString("guardYearIcon"));
                                        guard.setGuardYearPhoneIcon(getStringFrom(jsonIcon,"phone"));
                                    }

                                    guard.setGoldGuardLevel(getIntFrom(jGuardInfo,"goldGuardLevel"));
                                    guard.setGoldGuardName(getStringFrom(jGuardInfo,"goldGuardName"));
                                    if (jGuardInfo.has("goldGuardIcon")) {
                                        JSONObject jsonIcon = new JSONObject(jGuardInfo.getString("goldGuardIcon"));
                                        guard.setGoldGuardPhoneIcon(getStringFrom(jsonIcon,"phone"));
                                    }

                                    // A user without guardInfo is still added, with no GuardInfo
                                    // set.
                                    temp.setGuardInfo(guard);
                                }

                                guardUsers.add(temp);
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // -2 marks a thrown failure, while -1 means TagCode was absent.
            statuTag = -2;
        }

        return statuTag;
    }
}
