/*
 * Builds a weekly gift ranking in which each rankList element becomes a GiftRankInfo with actor
 * and gift details. TagCode must be present and 0 before the list is read, and parse returns it.
 * The list is parsed inside an inner try, so a broken element stops the loop but keeps the entries
 * already added while the call still returns 0. Callers read giftRanks directly.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.struct.GiftRankInfo;
import com.galmeto.kkcommon.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeeklyGiftParser extends ResponseParser {

    private final String tag = "WeeklyGiftParser";

    private final String rankListKey = "rankList";
    private final String actorKey = "actor";
    /**
     * Created in the constructor and appended to by every parse, never cleared.
     */
    public ArrayList<GiftRankInfo> giftRanks;

    public WeeklyGiftParser() {
        giftRanks = new ArrayList<GiftRankInfo>();
    }

    @Override
    public long parse(String jsonStr) {
        Logger.info(tag, "jsonStr->" + jsonStr);
        long response = -1;
        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                String res = json.getString("TagCode");
                if (res != null)
                    response = Long.parseLong(res);
            }
            if (response == 0) {
                String rankList = getString(rankListKey);
                // A null rankList string skips the list but the call still returns 0.
                if (rankList != null) {
                    try {
                        JSONArray array = new JSONArray(rankList);
                        int size = array.length();
                        for (int i = 0; i < size; i++) {
                            // JSON null entries are held as JSONObject.NULL, whose string form is
                            // "null", so this check skips them.
                            if (array.get(i) != null
                                    && !array.get(i).toString().equals("null")) {
                                // A non-object element throws ClassCastException, and the inner
                                // catch ends the loop.
                                JSONObject giftObj = (JSONObject) array.get(i);
                                GiftRankInfo singalGift = new GiftRankInfo();

                                // actor
                                if (giftObj.has(actorKey)) {
                                    String actorStr = giftObj.optString(actorKey);
                                    // actor is read as a string and parsed again, so it works
                                    // whether it arrives as a nested object or as a JSON string of
                                    // one.
                                    JSONObject actor = new JSONObject(actorStr);
                                    if (actor != null) {
                                        // An actor without userId skips the whole element, gift
                                        // fields included, so it never reaches giftRanks.
                                        if (!actor.has("userId"))
                                            continue;

                                        singalGift.userId = actor
                                                .getLong("userId");
                                        // roomId defaults to userId: userId 1001 with no roomId
                                        // key gives roomId 1001.
                                        singalGift.roomId = singalGift.userId;
                                        if (actor.has("roomId"))
                                            singalGift.roomId = actor
                                                    .getLong("roomId");
                                        if (actor.has("nickname"))
                                            singalGift.nickname = actor
                                                    .getString("nickname");
                                        if (actor.has("actorLevel"))
                                            singalGift.actorLevel = actor.getInt("actorLevel");
                                        if (actor.has("poster_path_256"))
                                            singalGift.posterPath256 = actor
                                                    .getString("poster_path_256");
                                        // optString gives an empty string when the key is absent.
                                        // The has-guarded fields instead keep the GiftRankInfo
                                        // defaults.
                                        singalGift.posterPath1280 = actor.optString("poster_path_1280");
                                        singalGift.posterPath400 = actor.optString("poster_path_400");
                                        if (actor.has("onlineCount"))
                                            singalGift.onlineCount = actor
                                                    .getInt("onlineCount");
                                        if (actor.has("liveType"))
                                            singalGift.liveType = actor.getInt("liveType");
                                        if (actor.has("roomSource"))
                                            singalGift.roomSource = actor.getInt("roomSource");

                                        if (actor.has("screenType"))
                                            singalGift.screenType = actor.getInt("screenType");
                                    }
                                }
                                // GIFT
                                if (giftObj.has("giftId"))
                                    singalGift.giftId = giftObj.getInt(("giftId"));
                                if (giftObj.has("giftName"))
                                    singalGift.giftName = giftObj.getString("giftName");
                                if (giftObj.has("giftCount"))
                                    singalGift.giftCount = giftObj.getInt("giftCount");
                                if (giftObj.has("giftWorth"))
                                    singalGift.giftWorth = giftObj.getInt("giftWorth");
                                if (giftObj.has("giftPic"))
                                    singalGift.giftPic = giftObj.getString("giftPic");
                                // Added whether or not the element had an actor key. Without one,
                                // the actor fields keep their defaults.
                                giftRanks.add(singalGift);
                            }
                        }
                    } catch (Exception e) {
                        // The returned code is left as it is here, whereas the outer catch sets it
                        // to -1.
                        e.printStackTrace();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            response = -1;
        }

        return response;

    }

}
