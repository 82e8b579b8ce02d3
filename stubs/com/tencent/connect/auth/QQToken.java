package com.tencent.connect.auth;

/**
 * Stand-in for QQ connect's session token (QQToken): the app id with the openid and access
 * token of a session, as Tencent.getQQToken hands them to the QQ API's requests.
 */
public class QQToken {

    private final String appId;
    private final String openId;
    private final String accessToken;

    public QQToken(String appId, String openId, String accessToken) {
        this.appId = appId;
        this.openId = openId;
        this.accessToken = accessToken;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
