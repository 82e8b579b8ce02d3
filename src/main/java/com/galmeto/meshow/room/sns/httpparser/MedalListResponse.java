package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkbasiclib.struct.UserMedal;
import com.galmeto.kkcommon.sns.parser.JsonParser2;
import com.galmeto.kkcommon.sns.parser.ResponseParser;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A user's medals: the ordinary ones under "medalList", the honour medals under "honorMedalList".
 */
public class MedalListResponse extends ResponseParser {

    public ArrayList<UserMedal> medals;
    public ArrayList<UserMedal> honorMedals;

    /**
     * Returns TagCode, or -1 when it is absent or the text is not JSON. The fields are read for
     * code 0 only.
     */
    @Override
    public long parse(String jsonString) {
        long code = -1;
        try {
            json = new JSONObject(jsonString);
            if (json.has("TagCode")) {
                code = Long.parseLong(json.getString("TagCode"));
                if (code == 0) {
                    if (json.has("medalList")) {
                        medals = JsonParser2.parseMedalList(json.getString("medalList"), true);
                    }
                    if (json.has("honorMedalList")) {
                        honorMedals = JsonParser2.parseMedalList(json.getString("honorMedalList"), true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }
}
