/*
 * Parses a user-profile response. If openid is present, parse returns 0 and fills entity with the
 * openid, nickname, sex, head image URL, unionid and access token. Otherwise it returns errcode,
 * and malformed JSON or a missing errcode returns 103.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.struct.RoomInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatUserInfoParser extends ResponseParser{
	private final String openIdKey = "openid";
	private final String nicknameKey = "nickname";
	private final String sexKey = "sex";
	private final String provinceKey = "province";
	private final String cityKey = "city";
	private final String countryKey = "country";
	private final String headImgUrlKey = "headimgurl";
	private final String privilegeKey = "privilege";
	private final String unionIdKey = "unionid";
	private final String errCodeKey = "errcode";
	private final String accessTokenKey = "access_token";
	
	/**
	 * Null until a response with openid is parsed; a later failed parse leaves the earlier entity
	 * in place.
	 */
	public RoomInfo entity;

	@Override
	public long parse(String jsonStr) {
		Logger.debug("WeChatUserInfoParser", "=======> WeChatUserInfoParser jsonstr received");
		
		// 103 is the parse-failure code, the same value the catch below sets.
		long statuTag = 103;
		try {
			json = new JSONObject(jsonStr);
			if (json.has(openIdKey)) {
				statuTag = 0;
				entity = new RoomInfo();
				
				// openid fills both uid and openId, so code reading either field sees the same id.
				entity.uid = entity.openId = getString(openIdKey);
				entity.name = getString(nicknameKey);
				// sex is reduced to two values: 1 (male) stays 1 and any other value, 2 (female)
				// or 0 (unknown), becomes 0.
				entity.gender = getInt(sexKey) == 1 ? 1 : 0;
				entity.profileImageUrl = getString(headImgUrlKey);
				entity.unionId = getString(unionIdKey);
				entity.accessToken = getString(accessTokenKey);
				// access_token is copied into both accessToken and token.
				entity.token = getString(accessTokenKey);
			} else {
				statuTag = json.getInt(errCodeKey);
			}
		} catch (JSONException e) {
			statuTag = 103;
			e.printStackTrace();
		}
		
		return statuTag;
	}

}
