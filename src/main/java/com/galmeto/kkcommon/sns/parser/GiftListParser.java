/*
 * Parses the gift list response, caches its parts as serialized files under
 * AppEnvironment.giftCacheDir, then loads those files back to configure the GiftManager singleton.
 * The write phase runs only when TagCode is 0 and all four gift keys are present. The read phase
 * runs for any response that does not return early, so previously cached files still configure
 * GiftManager when the current response carries no gift data. Only a non-zero TagCode skips the
 * read phase.
 */
package com.galmeto.kkcommon.sns.parser;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.room.gift.AllGiftAboutInfo;
import com.galmeto.kkcommon.room.gift.AllGiftListResourceURL;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftIconInfo;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.GsonUtil;
import com.galmeto.kkcommon.util.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

public class GiftListParser extends ResponseParser {

	/**
	 * These are file names inside giftCacheDir; each gift is also stored under its own id followed
	 * by .txt.
	 */
	public static String giftVersionFile = "giftversion.txt";
	public static String basicUrlFile = "basicUrl.txt";
	public static String iconUrlFile = "iconUrl.txt";
	private static final String TAG = GiftListParser.class.getSimpleName();

	private final String giftListKey = "giftList";

	@Override
	public long parse(String jsonStr) {
		Logger.info(TAG, "jsonStr->" + jsonStr);
		long tagCode = -1;

		try {
			json = new JSONObject(jsonStr);
			if (json.has("TagCode")) {
				String strCode = json.getString("TagCode");
				if (strCode != null) {
					tagCode = Long.parseLong(strCode);
				}
				// A non-zero server code returns immediately, so GiftManager is not refreshed from
				// the cache.
				if (tagCode != 0) {
					return tagCode;
				}
				if (json.has("giftVersion") && json.has("giftListResourceURL") && json.has("iconUrl") && json.has(giftListKey)) {
					Integer giftVersion = json.optInt("giftVersion");
					// The whole response is deserialized again with Gson into AllGiftAboutInfo;
					// only giftVersion is taken from the org.json object.
					AllGiftAboutInfo info = GsonUtil.fromJson(jsonStr, AllGiftAboutInfo.class);
					CommonUtil.writeSerializable(info.getGiftListResourceURL(), AppEnvironment.giftCacheDir, basicUrlFile);
					CommonUtil.writeSerializable(info.getIconUrl(), AppEnvironment.giftCacheDir, iconUrlFile);
					ArrayList<Gift> giftInfos = info.getGiftList();
					for (int i = 0; i < giftInfos.size(); i++) {
						Gift giftInfo = giftInfos.get(i);
						CommonUtil.writeSerializable(giftInfo, AppEnvironment.giftCacheDir, giftInfo.getId() + ".txt");
					}
					// The version file is written after the URL files and after every gift file.
					CommonUtil.writeSerializable(giftVersion, AppEnvironment.giftCacheDir, giftVersionFile);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			// -2 marks a failure in the parsing or writing phase, distinct from -1 for a missing
			// TagCode; the cache read below still runs.
			tagCode = -2;
		}

		try {
			AllGiftListResourceURL basicUrl = (AllGiftListResourceURL) CommonUtil.readSerializable(AppEnvironment.giftCacheDir, basicUrlFile);
			GiftManager.getInstance().setGiftIconPrefix(basicUrl.androidIcon_preURL);
			GiftManager.getInstance().setGiftIconSuffix(basicUrl.androidIcon_sufURL);
			GiftManager.getInstance().setAnimPrefix(basicUrl.androidSmallIcon_preURL);
			GiftManager.getInstance().setAnimSuffix(basicUrl.androidSmallIcon_sufURL);
			GiftManager.getInstance().setNormalIconPrefix(basicUrl.androidTransparentIcon_preURL);
			GiftManager.getInstance().setBigIconPrefix(basicUrl.androidTransparentIcon_sufURL);
			GiftManager.getInstance().setCacheDir(basicUrl.androidGif_preURL);
			GiftManager.getInstance().setResourceUrl(basicUrl.androidGif_sufURL);
			GiftManager.getInstance().setBannerUrl(basicUrl.androidZip_preURL);
			GiftManager.getInstance().setBannerLink(basicUrl.androidZip_sufURL);
			GiftManager.getInstance().setActivityUrl(basicUrl.android_apng_preURL);
			GiftManager.getInstance().setActivityLink(basicUrl.android_apng_sufURL);
			GiftManager.getInstance().setRichLevelUrl(basicUrl.webSvg_preURL);
			GiftManager.getInstance().setRuleUrl(basicUrl.webSvg_sufURL);

			// Each cached icon entry maps its icon key to its android value in GiftManager.
			ArrayList<GiftIconInfo> list =  (ArrayList<GiftIconInfo>) CommonUtil.readSerializable(AppEnvironment.giftCacheDir, iconUrlFile);
			GiftIconInfo giftIconInfo;
			for (int i = 0; i < list.size(); i++) {
				giftIconInfo = list.get(i);
				GiftManager.getInstance().putString(giftIconInfo.icon, giftIconInfo.android);
			}
		} catch (Exception e) {
			// Failures while reading or applying the cache are only printed and leave the returned
			// code unchanged.
			e.printStackTrace();
		}
		return tagCode;
	}
}
