/*
 * Parses an emoticon response into an ActivityEmoInfo plus a list of ShareContent entries, one per
 * array element. When TagCode is 0 it fills count, needAuth, tab name, subtitle and description.
 * Then, if emotionList is non-empty, it stores the four optional URL prefix and suffix strings in
 * CommonSetting and builds a download URL and cache path for each emoticon from them. getEmoticons
 * returns the list from the last parse that reached the list step and is null before that.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.struct.ShareContent;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.struct.ActivityEmoInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmoticonInfoParser extends ResponseParser{
	private static final String TAG = EmoticonInfoParser.class.getSimpleName();
	public ActivityEmoInfo emoInfo;
	/**
	 * Keys of the first URL pair; an emoticon URL is prefix + id + suffix.
	 */
	private final String pngPreUrlKey = "pngPreUrl_android";
	private final String pngResUrlKey = "pngResUrl_android";

	/**
	 * Keys of the second URL pair, which fill the image URL and a cache key built by CommonUtil.
	 */
	private final String pngPreUrlKey3 = "pngPreUrl_android3";
	private final String pngResUrlKey3 = "pngResUrl_android3";
	private final String emotionListKey = "emotionList";
	private final String idKey = "id";
	private final String nameKey = "name";

	private final String countKey = "count";
	private final String qualifiedKey = "qualified";
	private final String titleKey = "title";
	private final String subTitleKey = "subTitle";
	private final String desKey = "des";

	private ArrayList<ShareContent> emoticons;

	public ArrayList<ShareContent> getEmoticons() {
		return emoticons;
	}

	@Override
	public long parse(String jsonString) {
		Logger.info(TAG,"RoomEmoInfoParser api = " + json.toString());
		long TagCode = -1;
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			if (jsonObject.has("TagCode") && jsonObject.getString("TagCode") != null)
				TagCode = Long.parseLong(jsonObject.getString("TagCode"));
			if (TagCode == 0) {
				emoInfo = new ActivityEmoInfo();
				emoInfo.count = jsonObject.optInt(countKey);
				// needAuth is the inverse of qualified, so a missing qualified key (optBoolean
				// gives false) yields needAuth true.
				emoInfo.needAuth = !jsonObject.optBoolean(qualifiedKey);
				emoInfo.tabName = jsonObject.optString(titleKey,null);
				emoInfo.subtitle = jsonObject.optString(subTitleKey,null);
				emoInfo.description = jsonObject.optString(desKey,null);
				if (jsonObject.has(emotionListKey)) {
					// Read as a string and reparsed into a JSONArray below; an empty string skips
					// both the URL setup and the list building.
					String emotionList = jsonObject.getString(emotionListKey);
					if (!TextUtils.isEmpty(emotionList)) {
						String pngPreUrl = "";
						String pngResUrl = "";
						String pngPreUrl3 = "";
						String pngResUrl3 = "";
						if(jsonObject.has(pngPreUrlKey)) {
							pngPreUrl = jsonObject.getString(pngPreUrlKey);
							// Each URL part that is present is also stored in CommonSetting,
							// before and independent of whether the array parses.
							CommonSetting.getInstance().setPrimaryStrA(pngPreUrl,false);
						}
						if(jsonObject.has(pngResUrlKey)) {
							pngResUrl = jsonObject.getString(pngResUrlKey);
							CommonSetting.getInstance().setPrimaryStrB(pngResUrl,false);
						}
						if(jsonObject.has(pngPreUrlKey3)) {
							pngPreUrl3 = jsonObject.getString(pngPreUrlKey3);
							CommonSetting.getInstance().setPrimaryStrC(pngPreUrl3,false);
						}
						if(jsonObject.has(pngResUrlKey3)) {
							pngResUrl3 = jsonObject.getString(pngResUrlKey3);
							CommonSetting.getInstance().setPrimaryStrD(pngResUrl3,false);
						}

						// A fresh list replaces any list from an earlier parse.
						emoticons = new ArrayList<ShareContent>();
						JSONArray dataJsonArray = new JSONArray(emotionList);
						for (int i = 0; i < dataJsonArray.length(); i++) {
							JSONObject data = dataJsonArray.getJSONObject(i);
							if (null != data) {
								ShareContent shareContent = new ShareContent();
								if (data.has(idKey)) {
									//表情的索引
									shareContent.setType(data.getInt(idKey));
									// Both parts must be non-empty; e.g. prefix "p/", id 7 and
									// suffix ".png" give "p/7.png", cached under roomEmoCacheDir
									// plus that string's hashCode plus ".png".
									if(!TextUtils.isEmpty(pngPreUrl) && !TextUtils.isEmpty(pngResUrl)) {
										String pngUrl = pngPreUrl + data.getInt(idKey) + pngResUrl;
										String pngCacheUrl = AppEnvironment.roomEmoCacheDir + pngUrl.hashCode() + pngResUrl;
										//PNG
										shareContent.setUrl(pngUrl);
										shareContent.setSubtitle(pngCacheUrl);
									}

									// This pair fills imageUrl and content independently of the
									// first, so an entry can carry either pair, both or neither.
									if(!TextUtils.isEmpty(pngPreUrl3) && !TextUtils.isEmpty(pngResUrl3)) {
										String pngUrl = pngPreUrl3 + data.getInt(idKey) + pngResUrl3;
										String pngCacheUrl = CommonUtil.buildCacheKey(data.getInt(idKey), false);
										//PNG
										shareContent.setImageUrl(pngUrl);
										shareContent.setContent(pngCacheUrl);
									}
								}
								if (data.has(nameKey)) {
									shareContent.setTitle(data.getString(nameKey));
								}
								// Entries without an id are still added, carrying only a title if
								// one is present.
								emoticons.add(shareContent);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return TagCode;
	}
}
