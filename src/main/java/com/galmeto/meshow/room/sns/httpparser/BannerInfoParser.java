/*
 * Parses a banner response into one ApiResult: when TagCode is 0 it records whether isComplete
 * equals 1, copies the hotBanner object into a ChannelInfo stored in entity.data, and copies the
 * roomBanner object into an ErrorInfo stored in entity.error. Callers run parse and then read
 * getEntity. When the status is not 0, getEntity still returns null or the result of an earlier
 * parse.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.struct.ChannelInfo;
import com.galmeto.meshow.room.struct.ApiResult;
import com.galmeto.meshow.room.struct.ErrorInfo;

import org.json.JSONObject;

public class BannerInfoParser extends ResponseParser {

	private ApiResult entity;

	/**
	 * @return the entity
	 */
	public ApiResult getEntity() {
		return entity;
	}

	@Override
	public long parse(String jsonStr) {
		// parse returns -1 when TagCode is absent or any step throws, including a TagCode that is
		// not numeric.
		long statuTag = -1;
		try {
			json = new JSONObject(jsonStr);
			if (json.has("TagCode")) {
				String statusCodeStr = json.getString("TagCode");
				if (null != statusCodeStr)
					statuTag = Long.parseLong(statusCodeStr);
				else
					statuTag = -1;

				if (statuTag == 0) {
					entity = new ApiResult();
					entity.success = json.optInt("isComplete") == 1 ? true : false ;
					
					if (json.has("hotBanner")) {
						JSONObject jHotBanner = json.optJSONObject("hotBanner");
						if(jHotBanner != null) {
							ChannelInfo bean = new ChannelInfo();
							bean.name = jHotBanner.optString("androidBannerPath");
							bean.host =jHotBanner.optString("bannerTitle");
							bean.coverUrl = jHotBanner.optString("linkPath");
							// Unlike the opt reads around it, getString throws when bannerTitle is
							// missing, so parse returns -1 even though entity has already been
							// assigned.
							bean.description = jHotBanner.getString("bannerTitle");
							bean.region = jHotBanner.optString("androidBannerPath");
							entity.data = bean;
						}
					}
					
					if (json.has("roomBanner")) {
						JSONObject jRoomBanner = json.optJSONObject("roomBanner");
						if(jRoomBanner != null) {
							ErrorInfo bean = new ErrorInfo();
							bean.linkUrl = jRoomBanner.optString("linkTo");
							bean.picUrl = jRoomBanner.optString("picUrl");
							bean.title = jRoomBanner.optString("bannerTitle");
							bean.description = jRoomBanner.optString("bannerTitle");
							bean.type = 1;
							entity.error = bean;
						}
					}
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			statuTag = -1;
		}

		return statuTag;
	}
}
