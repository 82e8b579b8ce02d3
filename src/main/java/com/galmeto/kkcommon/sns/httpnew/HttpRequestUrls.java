/*
 * Builds the request URLs that the client sends to its HTTP back end. Most builders start from
 * baseParams(), which fills in the platform, app id, channel and version code. Each then adds a
 * per-builder FuncTag number and its own fields, serialises the JSON, URL-encodes it with
 * urlEncode() and appends the result to a base address from ServerUrl. Builders that call
 * isNotLoggedIn() first return null instead of a URL when it reports true; the others do not
 * check. The user id and token are read from the shared CommonSetting singleton at call time, so a
 * URL reflects the session as it is when built.
 */
package com.galmeto.kkcommon.sns.httpnew;

import android.os.Build;
import android.text.TextUtils;

import com.galmeto.engine.utils.EncodeString;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.cfg.RuntimeConfig;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.AppInitializer;
import com.galmeto.kkcommon.struct.BaseUserInfo;
import com.galmeto.kkcommon.struct.AbnormalLoginParam;
import com.galmeto.kkcommon.struct.UserRecord;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.SignUtil;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.sns.ErrorCode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public final class HttpRequestUrls {
	
	// True when requests that need a logged-in user must not be built
	private static boolean isNotLoggedIn() {
		// Reports true when either AppInitializer.isPermissionGranted() is true or the stored
		// token is null or empty. Every builder that calls this returns null in that case, so
		// callers of those builders must handle a null URL.
		return (AppInitializer.isPermissionGranted() || TextUtils.isEmpty(CommonSetting.getInstance().getToken()));
	}
	
	// Parameters shared by every request
	private static JSONObject baseParams() {
		// Returns a new object on each call, so builders can add keys freely without affecting
		// other requests. Platform is always the integer 2 and the version code comes from
		// CommonUtil.
		JSONObject json = new JSONObject();
		try {
			json.put("platform", 2);
			json.put("a", RuntimeConfig.appId);
			// The channel is stored as text and converted here. A channel that is not a decimal
			// integer makes Integer.valueOf throw NumberFormatException, which the JSONException
			// catch does not take, so it propagates out of baseParams to the calling builder.
			json.put("c", Integer.valueOf(CommonSetting.getInstance().getChannel()));
			json.put("v", CommonUtil.getVersionCode());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Percent-encodes the serialised JSON so it can be appended to a base URL as one query value.
	 * Builders always pass a JSONObject's text, which is at least "{}", so the empty branch is not
	 * reached from them.
	 */
	private static String urlEncode(String value) {
		if (!TextUtils.isEmpty(value)) {
			try {
				return URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// Reached for null or empty input, or if the UTF-8 encoding step throws.
		return null;
	}
	
	/**
	 * Follow request: gated by isNotLoggedIn(), and carries the stored user id and token together
	 * with the followed id and room id.
	 */
	public static String buildFollowUrl(long followedId, long roomId) {
		if (isNotLoggedIn()) {
			return null;
		}
		JSONObject followJson = baseParams();
		try {
			followJson.put("FuncTag", 10003001);
			followJson.put("userId", CommonSetting.getInstance().getSelfId());
			followJson.put("token", CommonSetting.getInstance().getToken());
			followJson.put("followedIds", followedId);
			followJson.put("roomId", roomId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The base address is read from ServerUrl on every call, so a change made there applies to
		// the next URL that is built.
		return ServerUrl.getServerUrl() + urlEncode(followJson.toString());
	}
	
	public static String buildUnfollowUrl(long canceledId) {
		if (isNotLoggedIn()) {
			return null;
		}
		JSONObject cancelJson = baseParams();
		try {
			cancelJson.put("FuncTag", 10003002);
			cancelJson.put("userId", CommonSetting.getInstance().getSelfId());
			cancelJson.put("token", CommonSetting.getInstance().getToken());
			cancelJson.put("canceledId", canceledId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.getServerUrl() + urlEncode(cancelJson.toString());
	}
	
	/**
	 * The int argument is sent as pictureType; the request is gated and carries the stored user id
	 * and token.
	 */
	public static String buildPictureUrl(int pr) {
		if (isNotLoggedIn()) {
			return null;
		}
		JSONObject pictureJson = baseParams();
		try {
			pictureJson.put("FuncTag", 10004001);
			pictureJson.put("userId", CommonSetting.getInstance().getSelfId());
			pictureJson.put("token", CommonSetting.getInstance().getToken());
			pictureJson.put("pictureType", pr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.getServerUrl() + urlEncode(pictureJson.toString());
	}
	
	/**
	 * Send request, signed. FuncTag comes from ErrorCode.SEND rather than from a literal.
	 */
	public static String buildSendUrl(long roomId, String sendId, String secretKey) {
		if (isNotLoggedIn()) {
			return null;
		}
		JSONObject sendJson = baseParams();
		try {
			sendJson.put("FuncTag", ErrorCode.SEND);
			sendJson.put("roomId", roomId);
			sendJson.put("sendId", sendId);
			sendJson.put("token", CommonSetting.getInstance().getToken());
			sendJson.put("userId", CommonSetting.getInstance().getSelfId());
			// The secret key is put before sv is computed, so when present it is in the object
			// that signWithMd5 receives; when empty the key is left out entirely.
			if (!TextUtils.isEmpty(secretKey)) {
				sendJson.put("secretKey", secretKey);
			}
			// sv is added after every other key, and signWithMd5 receives the object before sv is
			// in it.
			sendJson.put("sv", SignUtil.signWithMd5(sendJson));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.getServerUrl() + urlEncode(sendJson.toString());
	}
	
	public static String buildUserInfoUrl() {
		if (isNotLoggedIn()) {
			return null;
		}
		JSONObject infoJson = baseParams();
		try {
			infoJson.put("FuncTag", ErrorCode.USER_INFO);
			infoJson.put("token", CommonSetting.getInstance().getToken());
			infoJson.put("userId", CommonSetting.getInstance().getSelfId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Unlike the follow and picture builders, this one appends to the fixed HTTP_SERVER entry
		// rather than to ServerUrl.getServerUrl().
		return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(infoJson.toString());
	}
	
	/**
	 * The resource type argument is sent under the key resId and the server URL argument under
	 * fileUrl. This catch takes any Exception, not only JSONException.
	 */
	public static String buildResourceUploadUrl(int resType, String serverUrl) {
		if (isNotLoggedIn()) {
			return null;
		}
		JSONObject uploadJson = baseParams();
		try {
			uploadJson.put("FuncTag", 10004021);
			uploadJson.put("resId", resType);
			uploadJson.put("userId", CommonSetting.getInstance().getSelfId());
			uploadJson.put("fileUrl", serverUrl);
			uploadJson.put("token", CommonSetting.getInstance().getToken());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ServerUrl.getServerUrl() + urlEncode(uploadJson.toString());
	}
	
	/**
	 * Same as buildResourceUploadUrl with an added pictureType, under its own FuncTag.
	 */
	public static String buildPictureUploadUrl(int resType, int imgType, String serverUrl) {
		if (isNotLoggedIn()) {
			return null;
		}
		JSONObject imgJson = baseParams();
		try {
			imgJson.put("FuncTag", 10004022);
			imgJson.put("resId", resType);
			imgJson.put("pictureType", imgType);
			imgJson.put("userId", CommonSetting.getInstance().getSelfId());
			imgJson.put("fileUrl", serverUrl);
			imgJson.put("token", CommonSetting.getInstance().getToken());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ServerUrl.getServerUrl() + urlEncode(imgJson.toString());
	}
	
	/**
	 * Has no login gate and does not use baseParams, so the request carries a, platform, FuncTag,
	 * pictureType, userId, url and sv but no c or v.
	 */
	public static String buildSignedPictureUrl(int imgType, String encodedUrl) {
		// The sign text lists key:value pairs in key order with no separators, and the self id is
		// passed to EncodeMD5 as a second argument. For example, with appId 7, imgType 3 and url
		// "x", the first argument is "a:7FuncTag:40000027pictureType:3platform:2url:xuserId:".
		String sign = EncodeString.EncodeMD5("a:" + RuntimeConfig.appId + "FuncTag:40000027pictureType:" + imgType + "platform:2url:"
				+ encodedUrl + "userId:", "" + CommonSetting.getInstance().getSelfId());
		JSONObject picJson = new JSONObject();
		try {
			picJson.put("FuncTag", 40000027);
			picJson.put("pictureType", imgType);
			picJson.put("userId", CommonSetting.getInstance().getSelfId());
			picJson.put("url", encodedUrl);
			picJson.put("a", RuntimeConfig.appId);
			picJson.put("platform", 2);
			picJson.put("sv", sign);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ServerUrl.getServerUrl() + urlEncode(picJson.toString());
	}
	
	/**
	 * No login gate and no token; only the stored user id identifies the caller.
	 */
	public static String buildFileUploadUrl(int resType, String fileInfo, int uploadType, String sizeInfo) {
		JSONObject fileJson = baseParams();
		try {
			fileJson.put("FuncTag", 52080102);
			fileJson.put("userId", CommonSetting.getInstance().getSelfId());
			// A resType of exactly 4097 gives mimeType 1, and any other value gives mimeType 2.
			if (resType == 4097) {
				fileJson.put("mimeType", 1);
			} else {
				fileJson.put("mimeType", 2);
			}
			fileJson.put("resumeUp", 1);
			fileJson.put("fileUrl", fileInfo);
			fileJson.put("vframeSeconds", 1);
			fileJson.put("resType", resType);
			fileJson.put("eCloudType", uploadType);
			fileJson.put("md5", sizeInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.getServerUrl() + urlEncode(fileJson.toString());
	}
	
	public static String buildFileUploadInitUrl(int resType, String uriPath, boolean isVideo) {
		// Fills the same four fields as baseParams inline and then adds the upload fields and a
		// signature.
		JSONObject resJson = new JSONObject();
		try {
			resJson.put("platform", 2);
			resJson.put("a", RuntimeConfig.appId);
			resJson.put("c", Integer.valueOf(CommonSetting.getInstance().getChannel()));
			resJson.put("v", CommonUtil.getVersionCode());
			resJson.put("FuncTag", 52080101);
			resJson.put("userId", CommonSetting.getInstance().getSelfId());
			// The isVideo flag chooses mimeType: true gives 1, false gives 2.
			if (isVideo) {
				resJson.put("mimeType", 1);
			} else {
				resJson.put("mimeType", 2);
			}
			resJson.put("resumeUp", 1);
			resJson.put("token", CommonSetting.getInstance().getToken());
			resJson.put("resType", resType);
			// The suffix runs from the last dot of the file name to the end of the path.
			// "clip.mp4" and "dir.v2/clip.mp4" both give ".mp4". A file name with no dot gives "".
			int dotIndex = uriPath.lastIndexOf(".");
			// When there is no slash, lastIndexOf("/") is -1, so any dot wins. A dot only in a
			// directory name loses: for "dir.v2/clip" the dot is at 3 and the slash at 6, so the
			// suffix is "". A null uriPath throws NullPointerException, which the JSONException
			// catch does not take.
			String suffix = dotIndex > uriPath.lastIndexOf("/") ? uriPath.substring(dotIndex) : "";
			resJson.put("suffix", suffix);
			// abroad is sent as 2 when CommonSetting reports abroad and as 1 otherwise.
			resJson.put("abroad", CommonSetting.getInstance().isAbroad() ? 2 : 1);
			// Signed last, so suffix, abroad and all earlier keys are in the object that
			// signWithMd5 receives.
			resJson.put("sv", SignUtil.signWithMd5(resJson));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.getServerUrl() + urlEncode(resJson.toString());
	}
	
	/**
	 * No login gate. The userId key is included only when the stored self id is positive, so an
	 * anonymous room request carries the room id alone.
	 */
	public static String buildRoomUrl(long roomId) {
		JSONObject roomJson = baseParams();
		try {
			roomJson.put("FuncTag", 60001002);
			roomJson.put("roomId", roomId);
			if (CommonSetting.getInstance().getSelfId() > 0) {
				roomJson.put("userId", CommonSetting.getInstance().getSelfId());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.getServerUrl() + urlEncode(roomJson.toString());
	}
	
	/**
	 * Builds a plain query string rather than encoded JSON. The room id is appended directly after
	 * the room server base with no separator, and none of the values are URL-encoded.
	 */
	public static String buildRoomQueryUrl(long roomId) {
		String url = "";
		try {
			// For example, room 55, self id 9, soft version 3 and app id 7 give the base followed
			// by "55&userId=9&platform=2&softVersion=3&appId=7".
			url = new StringBuilder(ServerUrl.getRoomServerUrl()).append(String.valueOf(roomId)).append("&userId=")
					.append(String.valueOf(CommonSetting.getInstance().getSelfId())).append("&platform=")
					.append(String.valueOf(2)).append("&softVersion=").append(String.valueOf(RuntimeConfig.softVersion))
					.append("&appId=").append(RuntimeConfig.appId).toString();
		} catch (Exception e) {
		}
		// Any exception while building leaves url at its initial "", so callers get an empty
		// string, never null.
		return url;
	}
	
	/**
	 * No login gate, so the token may be empty; FuncTag comes from ErrorCode.ENTER_ROOM.
	 */
	public static String buildEnterRoomUrl(long roomId) {
		JSONObject enterJson = baseParams();
		try {
			enterJson.put("FuncTag", ErrorCode.ENTER_ROOM);
			enterJson.put("token", CommonSetting.getInstance().getToken());
			enterJson.put("userId", CommonSetting.getInstance().getSelfId());
			enterJson.put("roomId", roomId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.getServerUrl() + urlEncode(enterJson.toString());
	}
	
	/**
	 * The channel is sent twice: as c from baseParams and again here under the key channel.
	 */
	public static String buildChannelUrl() {
		JSONObject channelJson = baseParams();
		try {
			channelJson.put("FuncTag", 10007006);
			channelJson.put("userId", CommonSetting.getInstance().getSelfId());
			try {
				channelJson.put("channel", Integer.valueOf(CommonSetting.getInstance().getChannel()));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.getServerUrl() + urlEncode(channelJson.toString());
	}
	
	/**
	 * Room detail needs only the room id, with no user fields.
	 */
	public static String buildRoomDetailUrl(long roomId) {
		JSONObject detailJson = baseParams();
		try {
			detailJson.put("FuncTag", ErrorCode.ROOM_DETAIL);
			detailJson.put("roomId", roomId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.getServerUrl() + urlEncode(detailJson.toString());
	}
	
	/**
	 * Returns null, "" or a URL. The cases 1, 2, 20 and 23 build a signed login request; -2, -3
	 * and -4 build a request from up; any other pr returns "".
	 */
	public static String buildLoginUrl(int pr, String up, String uuid, String unionId, String sessionId) {
		String url = "";
		String sign = null;
		// The location id is read once and reused, so the city value in the JSON and in the sign
		// text always match.
		long curCity = KKCommonApplication.getInstance().getLocationId();
		switch (pr) {
		case 1:
		case 2:
		case 20:
		case 23:
			// city and deviceUId are put only when available, and the sign text below adds them
			// under the same conditions so both stay in step.
			JSONObject loginJson = baseParams();
			try {
				if (curCity > 0) {
					loginJson.put("city", curCity);
				}
				if (CommonSetting.getInstance().getAppVersion() != null) {
					loginJson.put("deviceUId", CommonSetting.getInstance().getAppVersion());
				}
				loginJson.put("FuncTag", 40000002);
				loginJson.put("loginType", pr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Sign source: the request's keys and values in key order
			String signValue = "a:" + RuntimeConfig.appId + "c:" + CommonSetting.getInstance().getChannel();
			if (curCity > 0) {
				signValue += "city:" + curCity;
			}
			if (CommonSetting.getInstance().getAppVersion() != null) {
				signValue += "deviceUId:" + CommonSetting.getInstance().getAppVersion();
			}
			// Trace with appId 7, channel "5", no city, no deviceUId and pr 1: the text so far is
			// "a:7c:5FuncTag:40000002loginType:1platform:2".
			signValue += "FuncTag:" + 40000002 + "loginType:" + pr + "platform:2";
			// Session id goes into both the sign text and the JSON. If either step throws, the
			// whole call returns null.
			if (!TextUtils.isEmpty(sessionId)) {
				try {
					signValue += "sessionId:" + sessionId;
					loginJson.put("sessionId", sessionId);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
			if (!TextUtils.isEmpty(unionId)) {
				try {
					// The union id is URL-encoded, prefixed with "unionid=" and passed through
					// EncodeUserNameAndPassword. The result is used both in the sign text and in
					// the JSON. A failure here is only printed, and building continues without it.
					String encodedUnionId = EncodeString.EncodeUserNameAndPassword("unionid=" + URLEncoder.encode(unionId, "UTF-8"));
					signValue += "unionid:" + encodedUnionId;
					loginJson.put("unionid", encodedUnionId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (!TextUtils.isEmpty(uuid)) {
				try {
					String encodedUuid = EncodeString.EncodeUserNameAndPassword("uuid=" + URLEncoder.encode(uuid, "UTF-8"));
					// The sign text ends with "v:" and the version code is passed to EncodeMD5 as
					// the second argument, matching the v field that baseParams added.
					signValue += "uuid:" + encodedUuid + "v:";
					// sign is computed only inside this branch. With an empty uuid it stays null.
					sign = EncodeString.EncodeMD5(signValue, "" + CommonUtil.getVersionCode());
					loginJson.put("uuid", encodedUuid);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
			try {
				// org.json removes a key when put is given null, so without a uuid the request has
				// no sv key at all.
				loginJson.put("sv", sign);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			url = ServerUrl.getServerUrl() + urlEncode(loginJson.toString());
			break;
		case -4:
		case -3:
		case -2:
			// A null up returns "" from this branch rather than null.
			if (up == null) {
				return url;
			}
			JSONObject jsonObject = baseParams();
			try {
				if (curCity > 0) {
					jsonObject.put("city", curCity);
				}
				if (CommonSetting.getInstance().getAppVersion() != null) {
					jsonObject.put("deviceUId", CommonSetting.getInstance().getAppVersion());
				}
				// This branch sends no loginType key; the pr value does not reach the request.
				jsonObject.put("FuncTag", 40000021);
				jsonObject.put("up", up);
				// Signed with signWithMd5 over the assembled object, unlike the first branch,
				// which builds its own sign text.
				jsonObject.put("sv", SignUtil.signWithMd5(jsonObject));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			url = ServerUrl.getServerUrl() + urlEncode(jsonObject.toString());
			break;

		// Unlisted pr values leave url as "".
		default:
			break;
		}
		return url;
	}
	
	/**
	 * Gated. The secret key is added only when non-empty, and this request carries no sv.
	 */
	public static String buildSendRedPacketUrl(long roomId, int roomSource, long amount, int count, long actorCoffers, int sendSpeak, int isDelay, String secretKey) {
		if (isNotLoggedIn()) {
			return null;
		}
		JSONObject sendJson = baseParams();
		try {
			sendJson.put("FuncTag", ErrorCode.GIFT_SEND);
			sendJson.put("token", CommonSetting.getInstance().getToken());
			sendJson.put("userId", CommonSetting.getInstance().getSelfId());
			sendJson.put("roomId", roomId);
			sendJson.put("amount", amount);
			sendJson.put("count", count);
			sendJson.put("actorCoffers", actorCoffers);
			sendJson.put("sendSpeak", sendSpeak);
			sendJson.put("isDelay", isDelay);
			if (!TextUtils.isEmpty(secretKey)) {
				sendJson.put("secretKey", secretKey);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.getServerUrl() + urlEncode(sendJson.toString());
	}
	
	public static String buildRoomStatUrl(long roomId) {
		JSONObject statJson = baseParams();
		try {
			statJson.put("FuncTag", 51070103);
			statJson.put("roomId", roomId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.getServerUrl() + urlEncode(statJson.toString());
	}
	
	public static String buildVersionUrl() {
		JSONObject versionJson = baseParams();
		try {
			versionJson.put("FuncTag", 10011001);
			versionJson.put("version", 2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(versionJson.toString());
	}
	
	public static String buildWalletUrl() {
		if (isNotLoggedIn()) {
			return null;
		}
		JSONObject walletJson = baseParams();
		try {
			walletJson.put("FuncTag", 10005030);
			walletJson.put("userId", CommonSetting.getInstance().getSelfId());
			walletJson.put("token", CommonSetting.getInstance().getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(walletJson.toString());
	}
	
	public static String buildHomeUrl() {
		JSONObject homeJson = baseParams();
		try {
			homeJson.put("FuncTag", 20010013);
			if (!TextUtils.isEmpty(CommonSetting.getInstance().getToken()) && CommonSetting.getInstance().getSelfId() > 0) {
				homeJson.put("userId", CommonSetting.getInstance().getSelfId());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(homeJson.toString());
	}
	
	/**
	 * Older charge request sent to HTTP_CHARGE_API_OLD.
	 */
	public static String buildChargeUrl(long mode, long roomId, int paymentMode, String userId, String userToken) {
		if (isNotLoggedIn()) {
			return null;
		} else {
			JSONObject chargeJson = baseParams();
			try {
				chargeJson.put("FuncTag", 10005062);
				chargeJson.put("userId", CommonSetting.getInstance().getSelfId());
				chargeJson.put("token", CommonSetting.getInstance().getToken());
				// The paymentMode key is always 2 here. The paymentMode argument, when positive,
				// is sent under couponId.
				chargeJson.put("paymentMode", 2);
				// The mode argument is sent as payMoney.
				chargeJson.put("payMoney", mode);
				// The userId argument goes under appId and the userToken argument under params,
				// and each is added only when non-empty.
				if (!TextUtils.isEmpty(userId)) {
					chargeJson.put("appId", userId);
				}
				if (!TextUtils.isEmpty(userToken)) {
					chargeJson.put("params", userToken);
				}
				// The room id, when positive, is sent as referrerId.
				if (roomId > 0) {
					chargeJson.put("referrerId", roomId);
				}
				if (paymentMode > 0) {
					chargeJson.put("couponId", paymentMode);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return ServerUrl.HTTP_CHARGE_API_OLD.getUrl() + urlEncode(chargeJson.toString());
		}
	}
	
	/**
	 * Newer charge request sent to HTTP_CHARGE_API; this overload takes a separate couponId.
	 */
	public static String buildChargeUrl(long mode, long roomId, int paymentMode, int couponId, String userId, String userToken) {
		if (isNotLoggedIn()) {
			return null;
		} else {
			JSONObject chargeJson = baseParams();
			try {
				// Unlike every other builder, FuncTag is put as a string rather than a number.
				chargeJson.put("FuncTag", Integer.toString(10005901));
				chargeJson.put("userId", CommonSetting.getInstance().getSelfId());
				chargeJson.put("token", CommonSetting.getInstance().getToken());
				chargeJson.put("paymentMode", paymentMode);
				chargeJson.put("payMoney", mode);
				// paymentMode 22 adds a fixed openAppId value.
				if (paymentMode == 22) {
					chargeJson.put("openAppId", "WECHAT_APP_ID");
				}
				if (roomId > 0) {
					chargeJson.put("referrerId", roomId);
				}
				if (couponId > 0) {
					chargeJson.put("couponId", couponId);
				}
				if (!TextUtils.isEmpty(userId)) {
					chargeJson.put("appId", userId);
				}
				if (!TextUtils.isEmpty(userToken)) {
					chargeJson.put("params", userToken);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return ServerUrl.HTTP_CHARGE_API.getUrl() + urlEncode(chargeJson.toString());
		}
	}
	
	public static String buildJsonConfigUrl() {
		// With forceServerApi set, the config comes from the API as encoded JSON. Otherwise a
		// static path is built with the parameters written into the path itself.
		if (RuntimeConfig.forceServerApi) {
			JSONObject configJson = baseParams();
			try {
				configJson.put("FuncTag", 50001017);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(configJson.toString());
		} else {
			// Static JSON served from the CDN, parameters encoded in the path
			StringBuilder builder = new StringBuilder();
			try {
				// The parameters become dash-joined key-value pairs separated by underscores. For
				// example, appId 7, channel "5" and version 100 give "a-7_c-5_platform-2_v-100".
				builder.append("a").append("-").append(RuntimeConfig.appId).append("_").append("c").append("-")
						.append(Integer.valueOf(CommonSetting.getInstance().getChannel())).append("_").append("platform").append("-")
						.append(2).append("_").append("v").append("-").append(CommonUtil.getVersionCode());
			} catch (NumberFormatException e) {
				// If the channel is not numeric, Integer.valueOf throws before its value is
				// appended. The builder then holds "a-7_c-", and that partial text is still used
				// in the path.
				e.printStackTrace();
			}
			StringBuilder pBuilder = new StringBuilder();
			// The example gives HTTP_SERVER_WEB followed by
			// "/CDN/output/M/1/I/50001017/P/a-7_c-5_platform-2_v-100/json.js".
			pBuilder.append(ServerUrl.HTTP_SERVER_WEB.getUrl()).append("/CDN/output/").append("M/1")
					.append("/I/").append(50001017).append("/P/").append(builder.toString()).append("/json.js");
			return pBuilder.toString();
		}
	}
	
	public static String buildCategoryListUrl() {
		JSONObject categoryJson = baseParams();
		try {
			categoryJson.put("FuncTag", 51060401);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(categoryJson.toString());
	}
	
	public static String buildUserCategoryUrl(long userId) {
		JSONObject typeJson = baseParams();
		try {
			typeJson.put("FuncTag", 51060402);
			typeJson.put("userId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(typeJson.toString());
	}
	
	public static String buildPagedTypeUrl(int pageIndex, int countPerPage) {
		JSONObject typeJson = baseParams();
		try {
			typeJson.put("FuncTag", 51060404);
			typeJson.put("pageIndex", pageIndex);
			typeJson.put("countPerPage", countPerPage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(typeJson.toString());
	}
	
	public static String buildCategoryDetailUrl() {
		JSONObject categoryJson = baseParams();
		try {
			categoryJson.put("FuncTag", 51060405);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(categoryJson.toString());
	}
	
	public static String buildSeasonUrl(int pr, long userId) {
		JSONObject seasonJson = baseParams();
		try {
			seasonJson.put("FuncTag", 51060407);
			seasonJson.put("seasonType", pr);
			seasonJson.put("actorId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(seasonJson.toString());
	}
	
	public static String buildCategoryStatusUrl() {
		JSONObject statusJson = baseParams();
		try {
			statusJson.put("FuncTag", 51060408);
			if (!CommonSetting.getInstance().needsLogin()) {
				statusJson.put("userId", CommonSetting.getInstance().getSelfId());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(statusJson.toString());
	}
	
	public static String buildSearchKeyUrl(String keyword) {
		JSONObject searchJson = baseParams();
		try {
			searchJson.put("FuncTag", 50001101);
			searchJson.put("key", keyword);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(searchJson.toString());
	}
	
	public static String buildVersionConfigUrl(int pr) {
		// The API path is taken when either isServerApiPreferred() or forceServerApi is true;
		// otherwise the static path is built.
		if (RuntimeConfig.isServerApiPreferred() || RuntimeConfig.forceServerApi) {
			JSONObject configJson = baseParams();
			try {
				configJson.put("FuncTag", 50001103);
				configJson.put("version", pr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(configJson.toString());
		} else {
			// Static JSON served from the CDN, parameters encoded in the path
			StringBuilder builder = new StringBuilder();
			try {
				// Here the version pr sits between c and platform. For example, pr 4 gives
				// "a-7_c-5_version-4_platform-2_v-100", and the path uses "M/60" where the other
				// config builder uses "M/1".
				builder.append("a").append("-").append(RuntimeConfig.appId).append("_").append("c").append("-")
						.append(Integer.valueOf(CommonSetting.getInstance().getChannel())).append("_").append("version").append("-").append(pr)
						.append("_").append("platform").append("-").append(2).append("_").append("v")
						.append("-").append(CommonUtil.getVersionCode());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			StringBuilder pBuilder = new StringBuilder();
			pBuilder.append(ServerUrl.HTTP_SERVER_WEB.getUrl()).append("/CDN/output/").append("M/60")
					.append("/I/").append(50001103).append("/P/").append(builder.toString()).append("/json.js");
			return pBuilder.toString();
		}
	}
	
	public static String buildRoomDataUrl(long roomId) {
		JSONObject dataJson = baseParams();
		try {
			dataJson.put("FuncTag", 20010022);
			dataJson.put("roomId", roomId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(dataJson.toString());
	}
	
	public static String buildRoomConfigUrl(long roomId) {
		JSONObject configJson = baseParams();
		try {
			configJson.put("FuncTag", 50001030);
			configJson.put("roomId", roomId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(configJson.toString());
	}
	
	public static String buildRoomSignUrl(long roomId, int pr) {
		JSONObject signJson = baseParams();
		try {
			signJson.put("FuncTag", 50001109);
			signJson.put("roomId", roomId);
			signJson.put("roomSource", pr);
			// sign comes from CommonUtil.buildSignature over the same room id and pr that are sent
			// alongside it.
			signJson.put("sign", CommonUtil.buildSignature(roomId, pr));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(signJson.toString());
	}
	
	/**
	 * Sends the stored self id as userId and the argument as actorId.
	 */
	public static String buildActorUrl(long userId) {
		JSONObject actorJson = baseParams();
		try {
			actorJson.put("FuncTag", 50001108);
			actorJson.put("userId", CommonSetting.getInstance().getSelfId());
			actorJson.put("actorId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(actorJson.toString());
	}
	
	/**
	 * Maps UserRecord fields onto report keys: type to reportTag, updateTime to toUserId, label to
	 * toNickname, level to reportType, expireTime to roomId, lastSeen to newsId, nickname to
	 * reason and avatarUrl to evidenceUrls.
	 */
	public static String buildReportUrl(UserRecord userRecord) {
		if (isNotLoggedIn()) {
			return null;
		}
		JSONObject reportJson = baseParams();
		try {
			reportJson.put("FuncTag", 51090101);
			reportJson.put("token", CommonSetting.getInstance().getToken());
			reportJson.put("reportTag", userRecord.getType());
			reportJson.put("userId", CommonSetting.getInstance().getSelfId());
			reportJson.put("nickname", CommonSetting.getInstance().getNickName());
			reportJson.put("toUserId", userRecord.getUpdateTime());
			// An empty label is replaced on the caller's record with the updateTime text, so the
			// record passed in is changed by this call.
			if (TextUtils.isEmpty(userRecord.getLabel())) {
				userRecord.setLabel(String.valueOf(userRecord.getUpdateTime()));
			}
			reportJson.put("toNickname", userRecord.getLabel());
			reportJson.put("reportType", userRecord.getLevel());
			// roomId and newsId are added only when positive; reason and evidenceUrls only when
			// non-empty.
			if (userRecord.getExpireTime() > 0) {
				reportJson.put("roomId", userRecord.getExpireTime());
			}
			if (userRecord.getLastSeen() > 0) {
				reportJson.put("newsId", userRecord.getLastSeen());
			}
			if (!TextUtils.isEmpty(userRecord.getNickname())) {
				reportJson.put("reason", userRecord.getNickname());
			}
			if (!TextUtils.isEmpty(userRecord.getAvatarUrl())) {
				reportJson.put("evidenceUrls", userRecord.getAvatarUrl());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(reportJson.toString());
	}
	
	public static String buildRoomActionUrl(long userId) {
		// Always uses typeId 1.
		return buildTypedActorUrl(1, userId);
	}
	
	/**
	 * No login gate, so the stored token may be empty when it is put.
	 */
	private static String buildTypedActorUrl(int pr, long userId) {
		JSONObject roomActionJson = baseParams();
		try {
			roomActionJson.put("FuncTag", 51060102);
			roomActionJson.put("typeId", pr);
			roomActionJson.put("actorId", userId);
			roomActionJson.put("userId", CommonSetting.getInstance().getSelfId());
			roomActionJson.put("token", CommonSetting.getInstance().getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(roomActionJson.toString());
	}
	
	/**
	 * Builds the same request as buildSearchKeyUrl: the same FuncTag and keys, and the same base
	 * address.
	 */
	public static String buildKeySearchUrl(String keyword) {
		JSONObject searchJson = baseParams();
		try {
			searchJson.put("FuncTag", 50001101);
			searchJson.put("key", keyword);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(searchJson.toString());
	}
	
	/**
	 * Unlike the other task builders it has no login gate, so it can send an empty token.
	 */
	public static String buildTaskListUrl() {
		JSONObject taskJson = baseParams();
		try {
			taskJson.put("FuncTag", 51010301);
			taskJson.put("userId", CommonSetting.getInstance().getSelfId());
			taskJson.put("token", CommonSetting.getInstance().getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.getServerUrl() + urlEncode(taskJson.toString());
	}
	
	public static String buildTaskRewardUrl(long taskId) {
		if (isNotLoggedIn()) {
			return null;
		}
		JSONObject awardJson = baseParams();
		try {
			awardJson.put("FuncTag", 51010302);
			awardJson.put("userId", CommonSetting.getInstance().getSelfId());
			awardJson.put("token", CommonSetting.getInstance().getToken());
			awardJson.put("taskId", taskId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.getServerUrl() + urlEncode(awardJson.toString());
	}
	
	public static String buildTaskStartUrl(long taskId) {
		if (isNotLoggedIn()) {
			return null;
		}
		JSONObject taskJson = baseParams();
		try {
			taskJson.put("userId", CommonSetting.getInstance().getSelfId());
			taskJson.put("FuncTag", 51010303);
			taskJson.put("token", CommonSetting.getInstance().getToken());
			taskJson.put("taskId", taskId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.getServerUrl() + urlEncode(taskJson.toString());
	}
	
	public static String buildBalanceUrl() {
		if (isNotLoggedIn()) {
			return null;
		}
		JSONObject balanceJson = baseParams();
		try {
			balanceJson.put("FuncTag", 51030106);
			balanceJson.put("userId", CommonSetting.getInstance().getSelfId());
			balanceJson.put("token", CommonSetting.getInstance().getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.getServerUrl() + urlEncode(balanceJson.toString());
	}
	
	public static String buildTaskStatusUrl() {
		if (isNotLoggedIn()) {
			return null;
		}
		JSONObject statusJson = baseParams();
		try {
			statusJson.put("FuncTag", 51010306);
			statusJson.put("userId", CommonSetting.getInstance().getSelfId());
			statusJson.put("token", CommonSetting.getInstance().getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.getServerUrl() + urlEncode(statusJson.toString());
	}
	
	public static String buildLotteryInfoUrl() {
		JSONObject partyJson = baseParams();
		try {
			partyJson.put("FuncTag", 51050101);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.getServerUrl() + urlEncode(partyJson.toString());
	}
	
	/**
	 * Builds the same request as buildSignInfoUrl. userId is added only when the stored self id is
	 * positive.
	 */
	public static String buildSignInUrl() {
		if (isNotLoggedIn()) {
			return null;
		}
		JSONObject signJson = baseParams();
		try {
			signJson.put("FuncTag", 51030104);
			signJson.put("token", CommonSetting.getInstance().getToken());
			if (CommonSetting.getInstance().getSelfId() > 0) {
				signJson.put("userId", CommonSetting.getInstance().getSelfId());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.getServerUrl() + urlEncode(signJson.toString());
	}
	
	public static String buildUserInfoByIdUrl(long userId) {
		JSONObject userJson = baseParams();
		try {
			userJson.put("FuncTag", 10005042);
			userJson.put("userId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(userJson.toString());
	}
	
	public static String buildSignInfoUrl() {
		if (isNotLoggedIn()) {
			return null;
		}
		JSONObject infoJson = baseParams();
		try {
			infoJson.put("FuncTag", 51030104);
			infoJson.put("token", CommonSetting.getInstance().getToken());
			if (CommonSetting.getInstance().getSelfId() > 0) {
				infoJson.put("userId", CommonSetting.getInstance().getSelfId());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.getServerUrl() + urlEncode(infoJson.toString());
	}
	
	/**
	 * Gated on the stored session, but the userId and token sent are the arguments, not the stored
	 * values.
	 */
	public static String buildThirdPartyUrl(long userId, String userToken, int remoteId) {
		if (isNotLoggedIn()) {
			return null;
		}
		JSONObject thirdJson = baseParams();
		try {
			thirdJson.put("FuncTag", 51090302);
			thirdJson.put("userId", userId);
			thirdJson.put("token", userToken);
			thirdJson.put("thirdAppId", remoteId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.getServerUrl() + urlEncode(thirdJson.toString());
	}
	
	/**
	 * No-argument overload with its own FuncTag and only the base fields.
	 */
	public static String buildThirdPartyUrl() {
		JSONObject receiveJson = baseParams();
		try {
			receiveJson.put("FuncTag", 51090303);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.getServerUrl() + urlEncode(receiveJson.toString());
	}
	
	public static String buildUserAddressListUrl(int pageIndex, int countPerPage) {
		if (isNotLoggedIn()) {
			return null;
		}
		JSONObject recordJson = baseParams();
		try {
			recordJson.put("FuncTag", 51011401);
			recordJson.put("userId", CommonSetting.getInstance().getSelfId());
			recordJson.put("token", CommonSetting.getInstance().getToken());
			recordJson.put("pageIndex", pageIndex);
			recordJson.put("countPerPage", countPerPage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.getServerUrl() + urlEncode(recordJson.toString());
	}
	
	public static String buildAreaUrl(String countryCode) {
		JSONObject areaJson = baseParams();
		try {
			areaJson.put("FuncTag", 51120102);
			areaJson.put("areaCode", countryCode);
			// inOperation is always 0.
			areaJson.put("inOperation", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.getServerUrl() + urlEncode(areaJson.toString());
	}
	
	/**
	 * Field mapping: frontCard to idPicFont, backCard to idPicBack and cardInfo to idPicCompose.
	 */
	public static String buildIdCardUploadUrl(String frontCard, String backCard, String cardInfo) {
		if (isNotLoggedIn()) {
			return null;
		}
		JSONObject uploadJson = baseParams();
		try {
			uploadJson.put("FuncTag", 51010602);
			uploadJson.put("token", CommonSetting.getInstance().getToken());
			if (CommonSetting.getInstance().getSelfId() > 0) {
				uploadJson.put("userId", CommonSetting.getInstance().getSelfId());
			}
			uploadJson.put("idPicFont", frontCard);
			uploadJson.put("idPicBack", backCard);
			uploadJson.put("idPicCompose", cardInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.getServerUrl() + urlEncode(uploadJson.toString());
	}
	
	public static String buildPagedOrderUrl(int pageIndex, int countPerPage) {
		if (isNotLoggedIn()) {
			return null;
		}
		JSONObject orderJson = baseParams();
		try {
			orderJson.put("FuncTag", 51010608);
			orderJson.put("token", CommonSetting.getInstance().getToken());
			orderJson.put("userId", CommonSetting.getInstance().getSelfId());
			orderJson.put("pageIndex", pageIndex);
			orderJson.put("countPerPage", countPerPage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.getServerUrl() + urlEncode(orderJson.toString());
	}
	
	public static String buildServiceCompanyUrl(int companyId) {
		if (isNotLoggedIn()) {
			return null;
		}
		JSONObject companyJson = baseParams();
		try {
			companyJson.put("FuncTag", 51010609);
			companyJson.put("token", CommonSetting.getInstance().getToken());
			companyJson.put("userId", CommonSetting.getInstance().getSelfId());
			companyJson.put("serviceCompanyId", companyId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.getServerUrl() + urlEncode(companyJson.toString());
	}
	
	/**
	 * Generic builder for requests that need only the base fields and a caller-chosen FuncTag.
	 */
	public static String buildFuncTagUrl(int funcTag) {
		JSONObject tagJson = baseParams();
		try {
			tagJson.put("FuncTag", funcTag);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.getServerUrl() + urlEncode(tagJson.toString());
	}
	
	public static String buildPhoneVerifyUrl(String phoneNum, String verifyCode, int type) {
		JSONObject verifyJson = baseParams();
		try {
			verifyJson.put("FuncTag", 40000024);
			verifyJson.put("phoneNum", phoneNum);
			verifyJson.put("verifyCode", verifyCode);
			verifyJson.put("type", type);
			// No login gate. The phone, code and type are all in the object that signWithMd5
			// receives.
			verifyJson.put("sv", SignUtil.signWithMd5(verifyJson));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.getServerUrl() + urlEncode(verifyJson.toString());
	}
	
	public static String buildIdNumCheckUrl(String idNumber, int type) {
		JSONObject checkJson = baseParams();
		try {
			checkJson.put("FuncTag", 51010106);
			checkJson.put("idNum", idNumber);
			// type is omitted when zero or negative, so it is then neither sent nor in the object
			// that is signed.
			if (type > 0) {
				checkJson.put("type", type);
			}
			checkJson.put("sv", SignUtil.signWithMd5(checkJson));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.getServerUrl() + urlEncode(checkJson.toString());
	}
	
	public static String buildUserDpUrl(String dpInfo, long userId) {
		JSONObject dpJson = baseParams();
		try {
			dpJson.put("FuncTag", 51010107);
			dpJson.put("userId", userId);
			// The dp text and the given userId are put before signing; the stored session is not
			// used.
			dpJson.put("dp", dpInfo);
			dpJson.put("sv", SignUtil.signWithMd5(dpJson));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.getServerUrl() + urlEncode(dpJson.toString());
	}
	
	public static String buildLevelUrl(long roomId, long level) {
		if (isNotLoggedIn()) {
			return null;
		}
		JSONObject levelJson = baseParams();
		try {
			levelJson.put("FuncTag", 51010901);
			levelJson.put("token", CommonSetting.getInstance().getToken());
			levelJson.put("userId", CommonSetting.getInstance().getSelfId());
			levelJson.put("roomId", roomId);
			// The level argument is sent as userLevelHistId.
			levelJson.put("userLevelHistId", level);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.getServerUrl() + urlEncode(levelJson.toString());
	}
	
	public static String buildPagedListUrl(int pageIndex) {
		JSONObject listJson = baseParams();
		try {
			listJson.put("FuncTag", 10002038);
			listJson.put("pageIndex", pageIndex);
			// Page size is always 10 and type always 0; only the page index varies.
			listJson.put("countPerPage", 10);
			listJson.put("type", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(listJson.toString());
	}
	
	public static String buildRoomLevelUrl(long roomId) {
		JSONObject levelJson = baseParams();
		try {
			levelJson.put("FuncTag", 51011303);
			levelJson.put("roomId", roomId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(levelJson.toString());
	}
	
	public static String buildUserMagicWandUrl(long userId) {
		JSONObject userJson = baseParams();
		try {
			// Sends the stored token but the given userId, with no login gate.
			userJson.put("token", CommonSetting.getInstance().getToken());
			userJson.put("FuncTag", 51011301);
			userJson.put("userId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(userJson.toString());
	}
	
	public static String buildUserRecordUrl() {
		if (isNotLoggedIn()) {
			return null;
		}
		JSONObject recordJson = baseParams();
		try {
			recordJson.put("FuncTag", 51010112);
			recordJson.put("userId", CommonSetting.getInstance().getSelfId());
			recordJson.put("token", CommonSetting.getInstance().getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(recordJson.toString());
	}
	
	public static String buildOperateUrl(int pr) {
		if (isNotLoggedIn()) {
			return null;
		}
		JSONObject operateJson = baseParams();
		try {
			operateJson.put("FuncTag", 51010113);
			operateJson.put("userId", CommonSetting.getInstance().getSelfId());
			operateJson.put("token", CommonSetting.getInstance().getToken());
			// The int argument is sent as operateType.
			operateJson.put("operateType", pr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(operateJson.toString());
	}
	
	public static String buildLevelUpgradeUrl(long level, long userId) {
		if (isNotLoggedIn()) {
			return null;
		}
		JSONObject upgradeJson = baseParams();
		try {
			upgradeJson.put("FuncTag", 52010902);
			upgradeJson.put("token", CommonSetting.getInstance().getToken());
			upgradeJson.put("userId", CommonSetting.getInstance().getSelfId());
			// The level argument is sent as addShowMoney and the userId argument as
			// userLevelHistId. platform is put again with the same value 2 before signing.
			upgradeJson.put("addShowMoney", level);
			upgradeJson.put("userLevelHistId", userId);
			upgradeJson.put("platform", 2);
			upgradeJson.put("sv", SignUtil.signWithMd5(upgradeJson));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.getServerUrl() + urlEncode(upgradeJson.toString());
	}
	
	public static String buildMagicWandUsageUrl(long roomId) {
		JSONObject usersJson = baseParams();
		try {
			usersJson.put("FuncTag", 51011102);
			usersJson.put("roomId", roomId);
			// Unlike the guarded builders, this one still builds without a login, and userId and
			// token are added only when isNotLoggedIn() is false.
			if (!isNotLoggedIn()) {
				usersJson.put("userId", CommonSetting.getInstance().getSelfId());
				usersJson.put("token", CommonSetting.getInstance().getToken());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.getServerUrl() + urlEncode(usersJson.toString());
	}
	
	/**
	 * Gated. Besides the session fields it reports the stored dynamic praise and comment states.
	 */
	public static String buildPraiseStateUrl() {
		if (isNotLoggedIn()) {
			return null;
		}
		JSONObject stateJson = baseParams();
		try {
			stateJson.put("FuncTag", 50006102);
			stateJson.put("userId", CommonSetting.getInstance().getSelfId());
			stateJson.put("token", CommonSetting.getInstance().getToken());
			// maxType takes AppEnvironment.maxRetry. This catch takes any Exception.
			stateJson.put("maxType", AppEnvironment.maxRetry);
			stateJson.put("praiseState", CommonSetting.getInstance().getDynamicPraise());
			stateJson.put("comState", CommonSetting.getInstance().getDynamicComment());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(stateJson.toString());
	}
	
	public static String buildUserTaskUrl() {
		if (isNotLoggedIn()) {
			return null;
		}
		JSONObject taskJson = baseParams();
		try {
			taskJson.put("FuncTag", 10002046);
			taskJson.put("userId", CommonSetting.getInstance().getSelfId());
			taskJson.put("token", CommonSetting.getInstance().getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(taskJson.toString());
	}
	
	/**
	 * No login gate; userId and token are sent as stored, even when empty.
	 */
	public static String buildReceivePackagesUrl() {
		JSONObject tokenJson = baseParams();
		try {
			tokenJson.put("FuncTag", 50010014);
			tokenJson.put("userId", CommonSetting.getInstance().getSelfId());
			tokenJson.put("token", CommonSetting.getInstance().getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(tokenJson.toString());
	}
	
	/**
	 * Registration request signed with signWithMd5. The device model and name come from the
	 * running device, and the rest from param.
	 */
	public static String buildRegisterUrl(AbnormalLoginParam param) {
		String deviceModel = Build.MODEL;
		// Logs the device model before building, under a debug tag.
		Logger.debug("deviceModel", deviceModel);
		long cityId = KKCommonApplication.getInstance().getLocationId();
		JSONObject registerJson = baseParams();
		try {
			if (cityId > 0) {
				registerJson.put("city", cityId);
			}
			registerJson.put("deviceModel", deviceModel);
			registerJson.put("deviceName", CommonUtil.getDeviceName());
			if (!TextUtils.isEmpty(CommonSetting.getInstance().getAppVersion())) {
				registerJson.put("deviceUId", CommonSetting.getInstance().getAppVersion());
			}
			registerJson.put("FuncTag", 40000022);
			// imei is included only when a device id is available; deviceUId is included only when
			// the stored value is non-empty.
			if (!TextUtils.isEmpty(CommonUtil.getDeviceId())) {
				registerJson.put("imei", CommonUtil.getDeviceId());
			}
			// phoneNum, verifyCode, up and userId come straight from param, whatever their values.
			registerJson.put("phoneNum", param.phoneNum);
			registerJson.put("verifyCode", param.verifyCode);
			registerJson.put("up", param.up);
			registerJson.put("userId", param.userId);
			registerJson.put("sv", SignUtil.signWithMd5(registerJson));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(registerJson.toString());
	}
	
	public static String buildUserStatusUrl() {
		JSONObject statusJson = baseParams();
		try {
			statusJson.put("FuncTag", 10001025);
			statusJson.put("userId", CommonSetting.getInstance().getSelfId());
			statusJson.put("token", CommonSetting.getInstance().getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(statusJson.toString());
	}
	
	/**
	 * Third-party login request. It is built from BaseUserInfo and signed with signWithMd5 after
	 * every field is in place.
	 */
	public static String buildThirdLoginUrl(BaseUserInfo userInfo) {
		String openPlatform = null;
		try {
			String uuid = userInfo.uid;
			// An empty uid leaves openPlatform null, and that null is still passed to
			// EncodeUserNameAndPassword below.
			if (!TextUtils.isEmpty(uuid)) {
				openPlatform = "uuid=" + URLEncoder.encode(uuid, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// The exception is thrown by encode before the assignment, so openPlatform is still
			// null and the method returns null.
			return openPlatform;
		}
		long cityId = KKCommonApplication.getInstance().getLocationId();
		String sessionId = userInfo.sessionId;
		String encryptedUuid = EncodeString.EncodeUserNameAndPassword(openPlatform);
		JSONObject loginJson = baseParams();
		try {
			try {
				// Like buildChannelUrl, the channel is sent again under channel in addition to c.
				loginJson.put("channel", Integer.valueOf(CommonSetting.getInstance().getChannel()));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if (cityId > 0) {
				loginJson.put("city", cityId);
			}
			loginJson.put("deviceUId", CommonSetting.getInstance().getAppVersion());
			loginJson.put("FuncTag", 40001003);
			loginJson.put("gender", userInfo.gender);
			if (!TextUtils.isEmpty(sessionId)) {
				loginJson.put("sessionId", sessionId);
			}
			if (!TextUtils.isEmpty(userInfo.name)) {
				loginJson.put("nickname", userInfo.name);
			}
			// openPlatform comes from userInfo.getOpenPlatform(), not from the local variable
			// built above, which feeds only the uuid.
			loginJson.put("openPlatform", userInfo.getOpenPlatform());
			if (!TextUtils.isEmpty(userInfo.profileImageUrl)) {
				loginJson.put("photo", userInfo.profileImageUrl);
			}
			if (!TextUtils.isEmpty(userInfo.secret)) {
				try {
					// userInfo.secret is URL-encoded, prefixed with "unionid=" and passed through
					// EncodeUserNameAndPassword, the same treatment buildLoginUrl gives a union
					// id.
					String unionIdEncrypted = EncodeString.EncodeUserNameAndPassword("unionid=" + URLEncoder.encode(userInfo.secret, "UTF-8"));
					loginJson.put("unionid", unionIdEncrypted);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			// userId is sent only when the stored self id is positive and needsLogin() is true.
			if (CommonSetting.getInstance().getSelfId() > 0 && CommonSetting.getInstance().needsLogin()) {
				loginJson.put("userId", CommonSetting.getInstance().getSelfId());
			}
			// The uuid is put last before the signature, so it is covered by the object passed to
			// signWithMd5.
			loginJson.put("uuid", encryptedUuid);
			loginJson.put("sv", SignUtil.signWithMd5(loginJson));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(loginJson.toString());
	}
	
	public static String buildRegisterUrl(String phoneNum, String verifyCode) {
		long cityId = KKCommonApplication.getInstance().getLocationId();
		JSONObject phoneJson = baseParams();
		try {
			if (cityId > 0) {
				phoneJson.put("city", cityId);
			}
			phoneJson.put("FuncTag", 40000010);
			phoneJson.put("phoneNum", phoneNum);
			phoneJson.put("verifyCode", verifyCode);
			// userId is always sent here, even when the stored self id is zero.
			phoneJson.put("userId", CommonSetting.getInstance().getSelfId());
			phoneJson.put("sv", SignUtil.signWithMd5(phoneJson));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(phoneJson.toString());
	}
	
	public static String buildBindPhoneUrl(String phone, String verifyCode) {
		String deviceModel = Build.MODEL;
		String deviceName = CommonUtil.getDeviceName();
		long userId = CommonSetting.getInstance().getSelfId();
		long cityId = KKCommonApplication.getInstance().getLocationId();
		JSONObject phoneJson = baseParams();
		try {
			if (cityId > 0) {
				phoneJson.put("city", cityId);
			}
			phoneJson.put("deviceModel", deviceModel);
			phoneJson.put("deviceName", deviceName);
			phoneJson.put("deviceUId", CommonSetting.getInstance().getAppVersion());
			phoneJson.put("FuncTag", 40001011);
			phoneJson.put("phoneNum", phone);
			try {
				// As elsewhere, the channel is sent under channel as well as c.
				phoneJson.put("channel", Integer.valueOf(CommonSetting.getInstance().getChannel()));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			phoneJson.put("verifyCode", verifyCode);
			// Unlike buildRegisterUrl, userId is added only when the stored self id is positive.
			if (userId > 0) {
				phoneJson.put("userId", CommonSetting.getInstance().getSelfId());
			}
			phoneJson.put("sv", SignUtil.signWithMd5(phoneJson));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerUrl.HTTP_SERVER.getUrl() + urlEncode(phoneJson.toString());
	}
}
