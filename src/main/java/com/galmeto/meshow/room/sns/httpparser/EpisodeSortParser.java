/*
 * Parses a successful response into a total count and a list of TagInfo entries built from
 * previewActList. TagCode must be present, non-empty and 0 before anything is read, and parse
 * returns it. getCount and getPreviewActs expose the results.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.struct.TagInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EpisodeSortParser extends ResponseParser {

    private final String tag = "EpisodeSortParser";

    private int count;
    private List<TagInfo> previewActs;

    public int getCount() {
        return count;
    }

    public List<TagInfo> getPreviewActs() {
        return previewActs;
    }

    @Override
    public long parse(String jsonStr) {
        Logger.info(tag, "jsonStr->" + jsonStr);
        long response = -1;
        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                String res = getString("TagCode");
                if (!TextUtils.isEmpty(res))
                    response = Long.parseLong(res);
            }
            if (response == 0)

            {
                // Falls back to 0 through getIntOr when the key is absent.
                count = getIntOr("count", 0);
                JSONArray jsonArray = json.optJSONArray("previewActList");
                if (jsonArray != null) {
                    // Replaced on each successful parse. It stays null if previewActList is
                    // missing or not an array, because optJSONArray then returns null.
                    previewActs = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject actJson = jsonArray.getJSONObject(i);
                        TagInfo item = new TagInfo();
                        // actId goes to code, actTitle to text and poster to color. Absent keys
                        // give 0 or an empty string.
                        item.code = actJson.optInt("actId");
                        item.text = actJson.optString("actTitle");
                        item.color = actJson.optString("poster");
                        previewActs.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            // A non-numeric TagCode throws NumberFormatException, which this catch does not cover.
            e.printStackTrace();
            response = -1;
        }
        return response;
    }

}
