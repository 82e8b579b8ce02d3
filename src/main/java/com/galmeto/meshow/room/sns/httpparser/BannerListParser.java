/*
 * Turns a banner-list response into ChannelInfo entries appended to the public bannerList. parse
 * checks that TagCode is 0, reads bannerList as a string, parses that string as a JSON array and
 * maps each object's fields. Each source field fills two or three ChannelInfo fields:
 * androidBannerPath goes to name, tag and region, linkPath to coverUrl and language, and
 * bannerTitle to description and host.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.struct.ChannelInfo;
import com.galmeto.kkcommon.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 解析活动列表
 * 
 */
public class BannerListParser extends ResponseParser {
	
	private final String tag = BannerListParser.class.getSimpleName();

	/**
	 * Nothing here clears this list, so parsing twice with one instance keeps the earlier banners.
	 */
	public ArrayList<ChannelInfo> bannerList = new ArrayList<ChannelInfo>();

	@Override
	public long parse(String jsonStr) {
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
					String taskList = getString("bannerList");
					if (!TextUtils.isEmpty(taskList)) {
						try{
							// A bad array or an entry that is not an object is caught here:
							// banners added before it stay in the list, an error is logged, and
							// parse still returns 0.
							JSONArray arrTaskList = new JSONArray(taskList);
							int listLength = arrTaskList.length();
							for (int i = 0; i < listLength; i++) {
								JSONObject temp = (JSONObject) arrTaskList.get(i);
								ChannelInfo channelInfo = new ChannelInfo();
								// A field missing from an entry leaves that ChannelInfo field at
								// its default.
								if(temp.has("bannerId"))
									channelInfo.type = temp.getInt("bannerId");
								if(temp.has("androidBannerPath")) {
									channelInfo.name = temp.getString("androidBannerPath");
									
									channelInfo.tag = channelInfo.region = channelInfo.name;
								}	
								if(temp.has("linkPath")) {
									channelInfo.coverUrl = temp.getString("linkPath");
									
									channelInfo.language = channelInfo.coverUrl;
								}
								if(temp.has("bannerTitle")){
									channelInfo.description = temp.getString("bannerTitle");
							
									channelInfo.host = channelInfo.description;
								}
								// roomId is optional and becomes 0 when absent.
								channelInfo.createTime = temp.optLong("roomId", 0);
								
								bannerList.add(channelInfo);
							}
						}catch(Exception e){
							Logger.error(tag, "get activityList failed");
							e.printStackTrace();
						}
					}else{
						Logger.error(tag, "TaskList null");
					}
				
					if (bannerList != null) {
						Logger.verbose(tag, "get adList size=>" + bannerList.size());
					} else {
						Logger.error(tag, "adList is null");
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
