/*
 * Parses a gift-ranking response. Each rankList entry becomes a RoomDetailBean holding the gift's
 * fields and a members list that joins the gift's actor ranking with its user ranking. parse also
 * stores totalCount, and callers read both through the getters after parse returns 0. Any thrown
 * failure returns -1 and keeps the gifts added before it.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.galmeto.kkcommon.sns.parser.JsonParser2;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.struct.LiveRoomNode;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.struct.RoomDetailBean;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 礼物排行榜解析JSON
 * 
 */
public class WeekGiftRankingParser extends ResponseParser {
	private final String tag = "WeekGiftWholeTopThreeRankingParser";
	private final String rankListKey = "rankList";
	private final String giftIdKey = "giftId";
	private final String giftNameKey = "giftName";
	private final String giftPriceKey = "giftPrice";
	private final String giftPicKey = "giftPic";
	private final String actorRankListKey = "actorRankList";
	private final String userRankListKey = "userRankList";
	private final String totalCountKey = "totalCount";

	/**
	 * parse appends to this list and nothing here clears it, so one instance accumulates gifts
	 * across calls.
	 */
	private ArrayList<RoomDetailBean> giftRankList = new ArrayList<RoomDetailBean>();
	private int totalCount;

	/**
	 * @return the giftRankList
	 */
	public ArrayList<RoomDetailBean> getGiftRankList() {
		return giftRankList;
	}

	@Override
	public long parse(String jsonStr) {
		Logger.info(tag, "jsonStr->" + jsonStr);

		long statuTag = -1;
		try {
			json = new JSONObject(jsonStr);
			if (json.has("TagCode")) {
				String statusCodeStr = json.getString("TagCode");
				if (null != statusCodeStr) {
					statuTag = Long.parseLong(statusCodeStr);
				} else {
					statuTag = -1;
				}
				if (statuTag == 0) {
					// optString yields an empty string when rankList is absent, which skips the
					// loop.
					String jsonRankList = json.optString(rankListKey);
					if (!TextUtils.isEmpty(jsonRankList)) {
						JSONArray arrRankList = new JSONArray(jsonRankList);
						if (arrRankList != null && arrRankList.length() > 0) {
							for (int i = 0; i < arrRankList.length(); i++) {
								// An entry that is not an object fails this cast and ends parse
								// with -1.
								JSONObject tempRanList = (JSONObject) arrRankList.get(i);
								if (tempRanList != null) {
									RoomDetailBean room = new RoomDetailBean();
									// The gift fields are kept in RoomDetailBean's room fields:
									// giftId in roomId, giftName in roomName, giftPrice in ownerId
									// and giftPic in ownerName.
									room.roomId = tempRanList.optLong(giftIdKey);
									room.roomName = tempRanList.optString(giftNameKey);
									room.ownerId = tempRanList.optLong(giftPriceKey);
									room.ownerName = tempRanList.optString(giftPicKey);
									
									String jsonActorRankList = tempRanList.optString(actorRankListKey);										
									ArrayList<LiveRoomNode> actorRankList = new ArrayList<LiveRoomNode>();										
									if(!TextUtils.isEmpty(jsonActorRankList)) {
										// The ranking array text is handed to
										// JsonParser2.parseRoomInfos, and a missing list leaves
										// this ranking empty.
										actorRankList.addAll(JsonParser2.parseRoomInfos(jsonActorRankList, ""));
									}
									
									String jsonUserRankList = tempRanList.optString(userRankListKey);										
									ArrayList<LiveRoomNode> userRankList = new ArrayList<LiveRoomNode>();										
									if(!TextUtils.isEmpty(jsonUserRankList)) {
										userRankList.addAll(JsonParser2.parseRoomInfos(jsonUserRankList, ""));
									}
									
									// Actors are tagged actorTag 1 and added first, then users are
									// tagged 0 and added after them, e.g. 2 actors and 3 users
									// give 5 members with the first two tagged 1.
									ArrayList<LiveRoomNode> membersList = new ArrayList<LiveRoomNode>();										
									if(null != actorRankList && actorRankList.size() > 0){
										Iterator<LiveRoomNode> iterator = actorRankList.iterator();
										while (iterator.hasNext()){
											iterator.next().actorTag = 1;
										}
										membersList.addAll(actorRankList);
									}
									if(null != userRankList && userRankList.size() > 0){
										Iterator<LiveRoomNode> userIterator = userRankList.iterator();
										while (userIterator.hasNext()){
											userIterator.next().actorTag = 0;
										}
										membersList.addAll(userRankList);
									}
									room.members = membersList;
			
									giftRankList.add(room);
								}
							}
						}
					}
					
					// totalCount is read whenever TagCode is 0, even if rankList was empty.
					totalCount = json.optInt(totalCountKey);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			statuTag = -1;
		}

		return statuTag;
	}
	
	/**
	 * @return the totalCount
	 */
	public int getTotalCount() {
		return totalCount;
	}
}
