/*
 * Builds GameInfo entries from the games array of a reply when TagCode is 0, and gives every game
 * the same display width derived from the screen. Results are appended to the public games list,
 * which is created once with the parser, so parsing twice with one instance adds the games again.
 */
package com.galmeto.kkcommon.sns.parser;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.struct.GameInfo;
import com.galmeto.kkcommon.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameListParser extends ResponseParser {
    public List<GameInfo> games = new ArrayList<GameInfo>();

    @Override
    public long parse(String jsonStr) {

        long tag = -1;

        try {
            // This local hides the inherited json field, which this parse leaves unchanged.
            JSONObject json = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                String tagStr = json.getString("TagCode");
                if (tagStr != null)
                    tag = Long.parseLong(tagStr);
            }

            if(tag == 0) {
                // getJSONArray throws when games is missing, and the catch below still returns 0
                // with no games added.
                JSONArray array = json.getJSONArray("games");
                if(array != null && array.length() > 0) {
                    JSONObject gameJson = null;
                    GameInfo game = null;
                    for(int i = 0; i < array.length(); i++) {
                        gameJson = array.getJSONObject(i);
                        game = new GameInfo();
                        game.id = gameJson.optLong("gameId");
                        game.name = gameJson.optString("gameName");
                        game.icon = gameJson.optString("gameIcon");
                        game.url = gameJson.optString("gameUrl");
                        game.type = gameJson.optInt("type");
                        game.helpIcon = gameJson.optString("helpIcon");
                        game.helpUrl = gameJson.optString("helpUrl");
                        game.helpTitle = gameJson.optString("helpTitle");
                        // The width is 495/750 of the screen's shorter side converted to dp; a
                        // 1080-pixel side gives about 712 px before conversion.
                        game.widthDp = CommonUtil.pxToDp((float) (AppEnvironment.screenMinSide * 495 / 750));
                        games.add(game);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return tag;
    }
}
