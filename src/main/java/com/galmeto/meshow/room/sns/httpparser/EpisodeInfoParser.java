/*
 * Parses a successful response into episodeCount and a sorted list of RankItem episodes. TagCode
 * must be present, non-empty and equal to 0 before count and episodeList are read, and parse
 * returns that code. getEpisodes exposes the list, which stays null when TagCode is not 0 or
 * episodeList is absent.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.struct.RankItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EpisodeInfoParser extends ResponseParser {

    private final String tag = "EpisodeInfoParser";

    private int episodeCount;
    private List<RankItem> episodes;

    public List<RankItem> getEpisodes() {
        return episodes;
    }

    @Override
    public long parse(String jsonStr) {
        Logger.info(tag, "jsonStr->" + jsonStr);
        long response = -1;
        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                String res = getString("TagCode");
                // Only JSONException is caught below, so a non-numeric TagCode's
                // NumberFormatException propagates out of parse.
                if (!TextUtils.isEmpty(res))
                    response = Long.parseLong(res);
            }
            if (response == 0)

            {
                episodeCount = getIntOr("count", 0);
                JSONArray jsonArray = json.optJSONArray("episodeList");
                if (jsonArray != null) {
                    // A new list on each successful call, so a previous parse's results are
                    // replaced rather than appended to.
                    episodes = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // getJSONObject throws JSONException on a non-object element. That sends
                        // the call to -1 and leaves episodes holding the unsorted items parsed so
                        // far.
                        JSONObject episodeJson = jsonArray.getJSONObject(i);
                        RankItem item = new RankItem();
                        item.id = episodeJson.optInt("episodeId");
                        item.name = episodeJson.optString("episodeTitle");
                        item.order = episodeJson.optInt("episodeNumber");
                        item.icon = episodeJson.optString("poster");
                        item.desc = episodeJson.optString("episodeURL");
                        // Duration: endTime 4600 and startTime 1000 give a score of 3600. A
                        // missing key counts as 0.
                        item.score = episodeJson.optLong("endTime") -episodeJson.optLong("startTime");
                        episodes.add(item);
                    }
                    // The order comes from RankItem's own Comparable implementation.
                    Collections.sort(episodes);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            response = -1;
        }
        return response;
    }

}
