package com.tencent.connect.auth;

/**
 * Stand-in for QQ connect's session token (QQToken): the openid and access token of a session,
 * as Tencent.getQQToken hands them to the QQ API's requests.
 */
public class QQToken {

    private final String openId;
    private final String accessToken;

    public QQToken(String openId, String accessToken) {
        this.openId = openId;
        this.accessToken = accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
