/*
 * Turns the "pkInfo" text of a socket message into the RoomInfo held in pkInfo, reusing RoomInfo's
 * general fields for the contest values. parse() must be called after construction: it parses the
 * text as JSON and hands it to parsePkInfo, which copies the scalar keys and then builds up to six
 * Badge objects through parseTeamInfo, each with an optional fan list from parseFansList. Parse
 * failures are printed and leave the affected part at the defaults of the RoomInfo created in the
 * constructor.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.struct.Badge;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.struct.UserItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PkInfoParser extends BaseJsonParser {

    private final String tag = PkInfoParser.class.getSimpleName();
    /**
     * Created in the constructor, so it starts non-null even when parse() is skipped or fails;
     * callers should check its fields rather than the reference.
     */
    public RoomInfo pkInfo;

    public PkInfoParser(JSONObject json) {
        super(json);
        pkInfo = new RoomInfo();
    }

    public void onParsed() {
    }

    /**
     * Keys land in RoomInfo fields whose names do not match them, so the key read on each line,
     * not the field name, tells what a field holds; missing numbers become 0 and missing strings
     * "".
     */
    protected void parsePkInfo(JSONObject json) {
        if (null != json) {
            pkInfo.roomId = json.optInt("roomSource");
            pkInfo.ownerId = json.optInt("pkId");
            int pkVersion = json.optInt("pkVersion");
            // pkVersion 2 maps to status 1 and 3 to status 2; any other value, including a missing
            // key read as 0, gives status 0.
            if (pkVersion == 2){
                pkInfo.status = 1;
            }else if (pkVersion == 3){
                pkInfo.status = 2;    
            }else{
                pkInfo.status = 0;
            }    
            pkInfo.flag = json.optInt("currentStage");

            pkInfo.createTime = json.optLong("robbTotal");
            pkInfo.updateTime = json.optLong("leftTime");
            pkInfo.startTime = json.optLong("pkDuration");
            pkInfo.endTime = json.optLong("keepDuration");
            pkInfo.viewers = json.optLong("keepLeftTime");
            pkInfo.likes = json.optLong("pkLeftTime");
            pkInfo.title = json.optString("pathPrefix");
            pkInfo.type = json.optInt("happyPkType");

            JSONObject teamJson;

            // optString returns a nested object's JSON text as well as a plain string, so team
            // info parses whether it arrives as an object or as a string holding JSON; a missing
            // key yields "" and the block is skipped.
            String headTeamStr = json.optString("leftTeamInfo");
            if (!TextUtils.isEmpty(headTeamStr)) {
                try {
                    teamJson = new JSONObject(headTeamStr);
                    if (null != teamJson) {
                        pkInfo.headBadge = parseTeamInfo(teamJson);
                    }
                } catch (JSONException e) {
                    // A malformed block is printed and leaves only this badge unset; the blocks
                    // below still run.
                    e.printStackTrace();
                }
            }

            // Each of the following blocks repeats the same steps for another key and a different
            // Badge field, so one bad block does not affect the rest.
            String footTeamStr = json.optString("rightTeamInfo");
            if (!TextUtils.isEmpty(footTeamStr)) {
                try {
                    teamJson = new JSONObject(footTeamStr);
                    if (null != teamJson) {
                        pkInfo.footBadge = parseTeamInfo(teamJson);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            String pkInfoStr = json.optString("compereInfo");
            if (!TextUtils.isEmpty(pkInfoStr)) {
                try {
                    teamJson = new JSONObject(pkInfoStr);
                    if (null != teamJson) {
                        pkInfo.vipBadge = parseTeamInfo(teamJson);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            String levelInfoStr = json.optString("landlordInfo");
            if (!TextUtils.isEmpty(levelInfoStr)) {
                try {
                    teamJson = new JSONObject(levelInfoStr);
                    if (null != teamJson) {
                        pkInfo.rankBadge = parseTeamInfo(teamJson);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            String rankInfoStr = json.optString("peasantTopInfo");
            if (!TextUtils.isEmpty(rankInfoStr)) {
                try {
                    teamJson = new JSONObject(rankInfoStr);
                    if (null != teamJson) {
                        pkInfo.fansBadge = parseTeamInfo(teamJson);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            String ownerInfoStr = json.optString("peasantBottomInfo");
            if (!TextUtils.isEmpty(ownerInfoStr)) {
                try {
                    teamJson = new JSONObject(ownerInfoStr);
                    if (null != teamJson) {
                        pkInfo.levelBadge = parseTeamInfo(teamJson);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void parse() {
        // getString comes from BaseJsonParser; only a null result is screened here, and an empty
        // or malformed string makes the JSONObject constructor throw, which the catch below
        // prints.
        String pkInfoJson = getString("pkInfo");
        if (null != pkInfoJson) {
            try {
                JSONObject source = new JSONObject(pkInfoJson);
                parsePkInfo(source);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Always returns a Badge. Missing keys leave numbers at 0 and strings at "", and fans is
     * only set when the key holds a valid array.
     */
    private Badge parseTeamInfo(JSONObject json) {
        Badge badge = new Badge();
        if (null != json) {
            badge.userId = json.optLong("userId");
            badge.nickname = json.optString("nickname");
            badge.portrait = json.optString("portrait");
            badge.giftId = json.optLong("giftId");
            badge.score = json.optLong("pkTotal");
            badge.actorLevel = json.optInt("actorLevel");
            badge.gender = json.optInt("gender");
            badge.rankLevel = json.optInt("gameDan");
            badge.streakWin = json.optInt("winningStreakAmount");

            // The fan list is read as text like the team blocks, so both a nested array and a
            // string holding one are accepted.
            String fansList = json.optString("fansList");
            if (!TextUtils.isEmpty(fansList)) {
                try {
                    JSONArray teamJson = new JSONArray(fansList);
                    badge.fans = parseFansList(teamJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return badge;
    }

    private ArrayList<UserItem> parseFansList(JSONArray json) {
        // Returned even for empty input, so a present but empty array yields an empty list rather
        // than null.
        ArrayList<UserItem> fansList = new ArrayList<>();
        if ((null != json) && (json.length() > 0)) {
            JSONObject fansJson;
            UserItem userItem;
            // Each element gets its own try: an element that is not an object is printed and
            // skipped while the loop goes on, so [{"userId":1}, 5, {"userId":2}] yields two items.
            for (int i = 0; i < json.length(); i++) {
                try {
                    fansJson = json.getJSONObject(i);
                    if (null != fansJson) {
                        userItem = new UserItem();
                        // Each UserItem field is filled from the key on its own line, with 0 or ""
                        // when that key is missing.
                        userItem.id = fansJson.optLong("userId");
                        userItem.name = fansJson.optString("nickname");
                        userItem.cover = fansJson.optString("portrait");
                        userItem.level = fansJson.optInt("richLevel");
                        userItem.timestamp = fansJson.optLong("contribution");
                        userItem.count = fansJson.optInt("gender");
                        fansList.add(userItem);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return fansList;
    }
}
