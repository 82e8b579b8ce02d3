/*
 * Exchanges a WeChat OAuth authorization code for an access token and parses the reply with
 * WeChatLoginParser for the callback.
 */
package com.galmeto.kk.http;

import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.meshow.room.sns.httpparser.WeChatLoginParser;

public class WeChatAccessTokenReq extends HttpTask {

    String code;

    public WeChatAccessTokenReq(String code, ResultCallback<WeChatLoginParser> callback) {
        // Only the callback goes to the base constructor; no Context is passed.
        super(callback);
        this.code = code;
    }

    @Override
    public String getUrl() {
        // The URL is built by plain concatenation of the app id, the secret, the code as received
        // and grant_type=authorization_code, then passed through ServerUrl.pointAt.
        return ServerUrl.pointAt("https://api.weixin.qq.com/sns/oauth2/access_token?" + "appid=" + "YOUR_WECHAT_APP_ID&" + "secret=" + "YOUR_WECHAT_APP_SECRET&" + "code=" + code + "&" + "grant_type=authorization_code");
    }

    public WeChatLoginParser newParser() {
        return new WeChatLoginParser();
    }

    @Override
    public ResponseParser createResponse() {
        return newParser();
    }

    @Override
    public int getTaskId() {
        return 2108;
    }
}
