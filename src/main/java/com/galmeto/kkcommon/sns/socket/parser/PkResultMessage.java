/*
 * Parses a pk result message into a pk id and a list of Badge objects, one per user, taking each
 * user's id and total score. The result list arrives as a JSON string inside the message, and
 * parseFields parses that string a second time.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.struct.Badge;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PkResultMessage extends BaseJsonParser {
    public long pkId;
    public ArrayList<Badge> endPkResults;

    public PkResultMessage(JSONObject jsonObj) {
        super(jsonObj);
    }

    @Override
    public void finish() {
    }

    public void parseFields() {
        pkId = getLong("pkId");
        final String endPkResultList = getString("endPkResultList");
        // TextUtils.isEmpty is true for both null and "", so in either case endPkResults stays
        // null.
        if (!TextUtils.isEmpty(endPkResultList)) {
            try {
                JSONArray jsonArray = new JSONArray(endPkResultList);
                // An empty array also leaves endPkResults null, so callers get null and never an
                // empty list.
                if (jsonArray != null && jsonArray.length() > 0) {
                    endPkResults = new ArrayList<Badge>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject resultJson = jsonArray.getJSONObject(i);
                        if (resultJson != null) {
                            Badge badge = new Badge();
                            badge.userId = resultJson.getLong("userId");
                            badge.score = resultJson.getInt("total");
                            endPkResults.add(badge);
                        }
                    }
                }
            } catch (JSONException e) {
                // Any element that is not an object, or that lacks userId or total, throws and
                // ends the loop here; badges added before that point stay in the list.
                e.printStackTrace();
            }
        }
    }

}
