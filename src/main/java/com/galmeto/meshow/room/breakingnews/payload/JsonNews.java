/*
 * JsonNews turns room data into a Source2.Info for a banner click, and its Builder maps one JSON
 * payload onto a ParsedNews, not a JsonNews. Missing keys fall back to org.json defaults: empty
 * strings and zero numbers.
 */
package com.galmeto.meshow.room.breakingnews.payload;

import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.meshow.room.breakingnews.BreakingNewsItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonNews extends BreakingNewsItem {

    public String url;
    public String linkTitle;
    public long studioId;
    public int roomSource;
    public int screenType;

    @Override
    public Source2.Info getInfo() {
        // Packs the room fields into a RoomMember, which is passed with the link title and url to
        // the click source.
        RoomMember member = new RoomMember();
        member.setRoomSource(roomSource);
        member.setStudioId(studioId);
        member.setScreenType(screenType);
        return new Source2.Info(member, linkTitle, url);
    }

    protected JsonNews() {
        super(0);
    }

    public static class Builder {

        JSONObject json;

        public Builder(JSONObject json) {
            this.json = json;
        }

        public ParsedNews build() {
            ParsedNews msg = new ParsedNews();

            msg.linkTitle = json.optString("title");
            msg.roomSource = json.optInt("roomSource");
            // The "background" number becomes order, which selects the banner style and effects in
            // BreakingNewsManager.
            msg.order = json.optInt("background");
            msg.content = json.optString("content");
            msg.studioId = json.optLong("studioId");
            msg.screenType = json.optInt("screenType");
            msg.url = json.optString("url");
            // showTime, in milliseconds, is the display time the manager clamps into the 3000 to
            // 20000 range.
            msg.priority = json.optInt("showTime");
            // iconUrl is kept in subtitle; the manager loads it as the banner icon when it is
            // non-empty.
            msg.subtitle = json.optString("iconUrl");
            JSONArray userIds = json.optJSONArray("userIds");
            // If any entry fails to read as a long, the list built so far is dropped and userIds
            // stays null.
            if(userIds != null) {
                try {
                    ArrayList set = new ArrayList();
                    for(int i=0;i<userIds.length();i++) {
                        set.add(userIds.getLong(i));
                    }
                    msg.userIds = set;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            JSONObject object = json.optJSONObject("backgroundPic");
            if(object != null) {
                msg.title = object.optString("a");
            }

            return msg;
        }
    }
}
