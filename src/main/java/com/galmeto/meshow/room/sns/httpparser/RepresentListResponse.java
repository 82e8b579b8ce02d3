package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.util.GsonUtil;
import com.galmeto.meshow.struct.RepresentUser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A user's represent (endorsement) ranking: the ranked users under "rankList", the asking user's own
 * row under "selfInfo". code holds the user's place and state the number of representers, as the
 * room card shows them.
 */
public class RepresentListResponse extends ResponseParser {

    public RepresentUser selfInfo;
    public int code;
    public int state;
    private List<RepresentUser> rankList;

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
                    this.code = getInt("rank");
                    state = getInt("count");
                    if (json.has("selfInfo")) {
                        selfInfo = GsonUtil.fromJson(json.getString("selfInfo"), RepresentUser.class);
                    }
                    if (json.has("rankList")) {
                        rankList = GsonUtil.fromJsonType(json.getString("rankList"), new TypeToken<ArrayList<RepresentUser>>() {
                        }.getType());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Null unless a successful answer held the list.
     */
    public List<RepresentUser> getRankList() {
        return rankList;
    }
}
