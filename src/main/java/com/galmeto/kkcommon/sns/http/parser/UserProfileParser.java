package com.galmeto.kkcommon.sns.http.parser;

import com.galmeto.kkcommon.sns.parser.JsonParser2;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.struct.CloneableRoomState;

import org.json.JSONObject;

/**
 * 用户资料解析。With wholeText the user fields sit at the root of the response (the login
 * answer); otherwise they are read from "userInfo" when the response holds it, else from the root.
 */
public class UserProfileParser extends ResponseParser {

    private final boolean wholeText;

    public CloneableRoomState user;

    public UserProfileParser(boolean wholeText) {
        this.wholeText = wholeText;
    }

    /**
     * Returns TagCode, or -1 when it is absent or the text is not JSON. The user is read only for
     * code 0, and onParsed then receives it.
     */
    @Override
    public long parse(String jsonString) {
        long code = -1;
        try {
            json = new JSONObject(jsonString);
            // The login answer carries no TagCode of its own inside loginResult; it counts as 0.
            code = json.has("TagCode") ? Long.parseLong(json.getString("TagCode")) : (wholeText ? 0 : -1);
            if (code == 0) {
                JSONObject userJson = json;
                if (!wholeText && json.optJSONObject("userInfo") != null) {
                    userJson = json.optJSONObject("userInfo");
                }
                user = readUser(userJson);
                onParsed(user);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    private CloneableRoomState readUser(JSONObject o) {
        CloneableRoomState u = new CloneableRoomState();
        u.setUserId(o.optLong("userId"));
        u.setNickname(o.optString("nickname"));
        u.setGender(o.optInt("gender"));
        u.setAvatar(o.optString("portrait"));
        u.setAvatarUrl(o.optString("portrait_path_original", o.optString("portrait")));
        // the city is its id in kktv/city.dat, which the card shows by name
        u.setCityId(o.optInt("city"));
        u.setSignature(o.optString("signature"));
        // the money CommonSetting keeps in the profile (getActorStartTime) and saveMyProfile carries
        u.setStartTime(o.optLong("money"));
        u.setVipLevel(o.optInt("vipType"));
        u.setRoomId(o.optLong("roomId"));
        u.setFollowCount(o.optLong("followCount"));
        u.setFansCount(o.optInt("fansCount"));
        u.setAccount(o.optString("username"));
        // userMedalList is a JSON array sent as a string; none gives an empty list
        u.setMedals(JsonParser2.parseUserMedals(o.optString("userMedalList", null)));
        // 1 when the user has title medals, which UserInfoActivity loads apart (10005066)
        u.setMedalLoadFlag(o.optInt("medalLoadFlag"));
        // an actor's level and points, both of which CommonSetting.hasActorLevel needs
        u.setActorLevel(o.optInt("actorLevel"));
        u.setActorPoints(o.optLong("actorPoints"));
        return u;
    }

    /**
     * Runs after a successful parse with the user just read.
     */
    protected void onParsed(CloneableRoomState object) {
    }

    public void clear() {
        user = null;
        json = null;
    }
}
