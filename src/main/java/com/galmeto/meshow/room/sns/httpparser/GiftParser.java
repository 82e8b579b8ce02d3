/*
 * Parses a gift-ticket response. When TagCode is 0 it stores userId and turns each object in list
 * into a GiftTicket appended to ticketList. Entries without utId are dropped, while ticketId and
 * remainCount are optional.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.struct.GiftTicket;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftParser extends ResponseParser{
	private final String tag = "GiftParser";
	private final String userIdKey = "userId";
	private final String listKey = "list";
	
	public long userId;
	/**
	 * parse appends to this list and nothing here clears it.
	 */
	public ArrayList<GiftTicket> ticketList = new ArrayList<GiftTicket>();

	@Override
	public long parse(String jsonStr) {
		Logger.info(tag, "jsonStr->" + jsonStr);
		
		long statuTag = -1;
		try {
			json = new JSONObject(jsonStr);
			if (json.has("TagCode")) {
				// An empty TagCode leaves the status at -1.
				String statusCodeStr = getString("TagCode");
				if (!TextUtils.isEmpty(statusCodeStr)) {
					statuTag = Long.parseLong(statusCodeStr);
				} else
					statuTag = -1;

				if (statuTag == 0) {
					if (json.has(userIdKey)) {
						userId = json.getLong(userIdKey);
					}
					if (json.has(listKey)) {
						String listStr = json.getString(listKey);
						// A JSON null list comes back from getString as the text "null" and is
						// skipped.
						if (listStr != null && !"null".equals(listStr)) {
							// A failure inside the list is caught here, so tickets added before it
							// stay and the status remains 0.
							try {
								JSONArray array = new JSONArray(listStr);
								int length = array.length();
								for (int i = 0; i < length; i++) {
									// JSON null elements print as "null" and are skipped rather
									// than reaching the cast below.
									if (array.get(i) == null || array.get(i).toString().equals("null")) {
										continue;
									}
									
									JSONObject jGiftTicket = (JSONObject) array.get(i);
									GiftTicket giftTicket = new GiftTicket();
									
									if (jGiftTicket.has("utId")) {
										giftTicket.userTicketId = jGiftTicket.getLong("utId");
		
										if (jGiftTicket.has("ticketId")) {
											giftTicket.ticketId = jGiftTicket.getLong("ticketId");
										}
		
										if (jGiftTicket.has("remainCount")) {
											giftTicket.remainCount = jGiftTicket.getInt("remainCount");
										}
		
										ticketList.add(giftTicket);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			statuTag = -1;
		}
		
		return statuTag;
	}

}
