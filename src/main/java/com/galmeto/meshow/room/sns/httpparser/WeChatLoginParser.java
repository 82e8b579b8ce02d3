/*
 * Parses an OAuth access-token response. If access_token is present, parse returns 0 and fills
 * entity with the token, its lifetime, the openid, the refresh token, the scope and the unionid.
 * Otherwise it returns the errcode value, and malformed JSON or a missing errcode returns 103.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.struct.RoomInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatLoginParser extends ResponseParser{
	private final String accessTokenKey = "access_token";
	private final String expiresInKey = "expires_in";
	private final String refreshTokenKey = "refresh_token";
	private final String openIdKey = "openid";
	private final String scopeKey = "scope";
	private final String errCodeKey = "errcode";
	private final String unionIdKey = "unionid";
	
	public RoomInfo entity;

	@Override
	public long parse(String jsonStr) {
		Logger.debug("WeChatLoginParser", "===051818 WeChatLoginParser jsonStr received");
		
		// Every path that returns normally replaces this starting -1.
		long statuTag = -1;
		try {
			json = new JSONObject(jsonStr);
			if (json.has(accessTokenKey)) {
				statuTag = 0;
				entity = new RoomInfo();
				entity.accessToken = getString(accessTokenKey);
				entity.expiresIn = getInt(expiresInKey);
				// openid fills both uid and openId, and the access token is stored twice, as
				// accessToken and as token.
				entity.uid = entity.openId = getString(openIdKey);
				entity.refreshToken = getString(refreshTokenKey);
				entity.scope = getString(scopeKey);
				entity.token = getString(accessTokenKey);
				entity.unionId = getString(unionIdKey);
				Logger.debug("WeChatLoginParser", "WeChatLoginParser entity.uid = " + entity.uid);
				// Only whether a token exists is logged, as *** or null.
				Logger.debug("WeChatLoginParser", "WeChatLoginParser entity.token = " + (entity.token != null ? "***" : null));
				Logger.debug("WeChatLoginParser", "unionId =" + entity.unionId); 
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
