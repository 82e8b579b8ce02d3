/*
 * Requests WeChat user info for an access token and an openId and parses the reply with a
 * WeChatUserInfoParser; it takes no context or callback.
 */
package com.galmeto.kk.http;

import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.meshow.room.sns.httpparser.WeChatUserInfoParser;

/**
 * <P>Description: Request for getting wei xin user information.
 */
public class WeixinUserInfoRequest extends HttpTask {
    String accessToken;
    String openId;

    @Override
    public ResponseParser createResponse() {
        return createUserInfoParser();
    }

    public WeixinUserInfoRequest(String accessToken,String openId) {
        this.accessToken = accessToken;
        this.openId = openId;

    }

    @Override
    public String getUrl() {
        // Both values are appended by string concatenation as given, so a null one becomes the
        // text "null" in the query.
        return ServerUrl.pointAt("https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openId);
    }

    public WeChatUserInfoParser createUserInfoParser() {
        // New parser on each call.
        return new WeChatUserInfoParser();
    }

    @Override
    public int getTaskId() {
        return 2109;
    }

}
