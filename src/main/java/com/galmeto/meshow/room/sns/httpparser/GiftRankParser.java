/*
 * Parses a gift-ranking response into GiftRankItem objects appended to the public giftRanks list.
 * When TagCode is 0 it reads userGiftRankingList through the inherited getString and walks the
 * array, skipping null entries. For each item it copies whichever fields are present and keeps the
 * item only if its ranking is within a cap chosen by the rankType given to the constructor. The
 * list is created once per parser and never cleared, so a second parse on the same instance
 * appends to it.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.struct.GiftRankItem;
import com.galmeto.kkcommon.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftRankParser extends ResponseParser {

    private final String TAG = "RoomStarParser";
	private final String rankingListKey = "userGiftRankingList";
	/**
	 * Ranking cap for every rankType except 2.
	 */
	private final int normalLimit = 20;
    /**
     * Ranking cap used when rankType is 2.
     */
    private final int extendedLimit = 100;

    private int rankType;

    public ArrayList<GiftRankItem> giftRanks = new ArrayList<>();

    public GiftRankParser(int rankType) {
        this.rankType = rankType;
    }

    @Override
	public long parse(String jsonString) {
		long TagCode = -1L;
		JSONObject rankResultJson;
        Logger.info(TAG,"jsonStr->" + jsonString);
		try {
			rankResultJson = new JSONObject(jsonString);
			// Stored in the inherited json field before the inherited getString call below reads
			// the ranking list.
			json = rankResultJson;
			if (json.has("TagCode")) {
				String sTagCode = json.getString("TagCode");
				if(sTagCode != null) {
					TagCode = Long.parseLong(sTagCode);
				}
                if (TagCode == 0) {
                    String rankListJson = getString(rankingListKey);

                    if (rankListJson != null) {
                        // Failures inside the list are caught here, so items added before the
                        // failure stay in giftRanks and TagCode stays 0.
                        try {
                            JSONArray rankListJsonArray = new JSONArray(rankListJson);
                            int length = rankListJsonArray.length();
                            JSONObject jsonObject = null;
                            for (int i = 0; i < length; i++) {
                                // Entries that are Java null or print as "null" (JSON null) are
                                // skipped; others are cast to JSONObject, and a non-object entry
                                // throws ClassCastException, which ends the loop through the inner
                                // catch.
                                if (rankListJsonArray.get(i) != null)
                                    if (rankListJsonArray.get(i).toString().equals("null")) {
                                        continue;
                                    } else {
                                        jsonObject = (JSONObject) rankListJsonArray.get(i);
                                    }
                                else
                                    continue;
                                GiftRankItem giftRank = new GiftRankItem();
                                if (jsonObject.has("userId")) {
                                    giftRank.userId = jsonObject.getLong("userId");
                                }
                                if (jsonObject.has("giftId")) {
                                    giftRank.giftId = jsonObject.getInt("giftId");
                                }
                                if (jsonObject.has("giftName")) {
                                    giftRank.giftName = jsonObject.getString("giftName");
                                }
                                if (jsonObject.has("giftLevel")) {
                                    giftRank.giftLevel = jsonObject.getInt("giftLevel");
                                }
                                if (jsonObject.has("total")) {
                                    giftRank.total = jsonObject.getInt("total");
                                }
                                if (jsonObject.has("ranking")) {
                                    giftRank.ranking = jsonObject.getInt("ranking");
                                }
                                if (jsonObject.has("needMore")) {
                                    giftRank.needMore = jsonObject.getInt("needMore");
                                }
                                if (jsonObject.has("androidIcon")) {
                                    giftRank.androidIcon = jsonObject.getString("androidIcon");
                                }

                                // E.g. ranking 57 is kept when rankType is 2 (57 <= 100) but
                                // dropped for any other rankType (57 > 20).
                                if(rankType == 2) {
                                    if (giftRank.ranking <= extendedLimit)
                                        giftRanks.add(giftRank);
                                }
                                else{
                                    if (giftRank.ranking <= normalLimit)
                                        giftRanks.add(giftRank);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
			}
		} catch (Exception e) {
            e.printStackTrace();
            // Any exception outside the list loop, including a non-numeric TagCode, reports -1.
            TagCode = -1L;
		}

		return TagCode;
	}

}
