/*
 * Reads one gift-hit socket message from the JSON held by its base class into fields, which
 * callers read through public fields and getters after calling parse. parse takes room, time, gift
 * and money keys from the top level and hands the nested userInfo text to parseUserInfo for sender
 * details and medals. Keys read with opt give 0 or an empty string when missing, while keys
 * guarded by has leave their field untouched. A failure part way through parse stops the keys
 * after it from being read.
 */
package com.galmeto.kkcommon.sns.socket;

import com.galmeto.kkbasiclib.struct.UserMedal;
import com.galmeto.kkcommon.sns.parser.JsonParser2;
import com.galmeto.kkcommon.sns.socket.parser.BaseJsonParser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftHitMessage extends BaseJsonParser {

    public  int hitTimes;
    public ArrayList<UserMedal> userMedalList;
    /******************
     * JSON KEY
     **************************/
    int screenType;

    int roomSource;
    private long roomId;
    private long time;
    private String nickname;
    private int richLevel;
    public int actorLevel;
    public int actorTag;
    private String giftName;
    public int giftId;
    private int winType;
    private long totalMoney;
    private int userId;
    private boolean isMys;
    private int valueType;
    private long receiverId;
    private int giftCount;

    public GiftHitMessage(JSONObject json) {
        super(json);
    }

    public void parse() {
        try {
            // getInt throws when the value can't be read as an int; the outer catch then skips
            // every key after this one, so later fields keep their previous values.
            if (json.has("roomSource")) {
                roomSource = json.getInt("roomSource");
            }

            if (json.has("screenType")) {
                screenType = json.getInt("screenType");
            }

            roomId = json.optLong("roomId");
            time = json.optLong("time");
            // optString gives an empty string when userInfo is missing; parseUserInfo then fails
            // to build a JSONObject and catches that itself, so parsing carries on with the gift
            // keys.
            String userInfo = json.optString("userInfo");
            parseUserInfo(userInfo);
            if (json.has("gift")) {
                String gift = json.optString("gift");
                // The gift value is parsed again as JSON text of its own; if it is not valid JSON
                // the exception ends parse here, leaving winType through hitTimes unread.
                JSONObject temp = new JSONObject(gift);
                giftName = temp.optString("giftName");
                giftId = temp.optInt("giftId");
            }
            winType = json.optInt("winType");
            valueType = json.optInt("valueType", 0);
            receiverId = json.optLong("dUserId");
            giftCount = json.optInt("giftCount");
            totalMoney = json.optLong("totalMoney");
            hitId = json.optString("hitId");
            hitTimes = json.optInt("hitTimes",0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public String hitId;
    /**
     * Only the two String fields are nulled; numeric fields, hitId and the medal list keep their
     * values until the next parse.
     */
    public void clear() {
        nickname = null;
        giftName = null;
    }

    private void parseUserInfo(String userInfo) {
        try {
            JSONObject temp = new JSONObject(userInfo);
            if (temp.has("nickname")) {
                nickname = temp.getString("nickname");
            }

            if (temp.has("richLevel")) {
                richLevel = temp.getInt("richLevel");
            }
            actorTag = temp.optInt("actorTag");
            actorLevel = temp.optInt("actorLevel");
            // A separate try, so a malformed medal list does not stop userId and isMys from being
            // read.
            try {
                if (temp.has("userMedalList")) {
                    String userMedals = temp.getString("userMedalList");
                    userMedalList = JsonParser2.parseUserMedals(userMedals);
                }
            }catch (JSONException je){
                je.printStackTrace();
            }

            if (temp.has("userId")) {
                userId = temp.getInt("userId");
            }

            if(temp.has("isMys")) {
                // isMys becomes true only for the value 1; any other int gives false.
                isMys = (temp.getInt("isMys") == 1);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public long getTotalMoney() {
        return totalMoney;
    }

    public String getNickname() {
        return nickname;
    }

    public int getRichLevel() {
        return richLevel;
    }

    public String getGiftName() {
        return giftName;
    }

    public int getWinType() {
        return winType;
    }

    public int getUserId() {
        return userId;
    }

    public boolean isMys() {
        return isMys;
    }

    public long getReceiverId() {
        return receiverId;
    }

    public int getGiftCount() {
        return giftCount;
    }
}
