/*
 * Parses a prop list message into PagedItems entries, each wrapping a RoomItem. The list arrives
 * as a JSON string that is parsed a second time. The fields of PagedItems and RoomItem are reused
 * to hold prop data.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import com.galmeto.kkcommon.struct.PagedItems;
import com.galmeto.kkcommon.struct.RoomItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropListMessage extends BaseJsonParser
{
	/**
	 * 道具列表
	 */
	public ArrayList<PagedItems> props;

	public PropListMessage(JSONObject jsonObj)
	{
		super(jsonObj);
	}
	
	@Override
	public void finish()
	{

	}

	public void parseFields()
	{
		final String propList = getString("propList");
		JSONArray jsonArray;
		try
		{
			// No empty check is made first, so a string that is not a JSON array ends in the catch
			// below and leaves props null.
			jsonArray = new JSONArray(propList);
			if (jsonArray != null && jsonArray.length() > 0)
			{
				props = new ArrayList<PagedItems>();
				for (int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject propJson = jsonArray.getJSONObject(i);
					if (propJson != null)
					{
						PagedItems item = new PagedItems();
						// total holds actorId and page holds userId; optLong gives 0 for a missing
						// key.
						item.total = propJson.optLong("actorId");
						item.page = propJson.optLong("userId");
						RoomItem roomItem = new RoomItem();
						roomItem.giftId = propJson.optLong("propId");
						// When propId is missing or 0, prizeId is used instead; for {"prizeId":7},
						// giftId becomes 7.
						if(roomItem.giftId == 0)
						{
							roomItem.giftId = propJson.optLong("prizeId");
						}
						// updatedAt holds leftTime, and falls back to validTime when leftTime is
						// missing or 0.
						roomItem.updatedAt = propJson.optLong("leftTime", 0);
						if(roomItem.updatedAt == 0)
						{
							roomItem.updatedAt = propJson.optLong("validTime");
						}
						
						item.current =roomItem;
						props.add(item);
					}
				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

}
