/*
 * Keeps third-party authorization tokens in authInfo and a separate profile in userInfo for
 * registration. login sends the openId and access token to LoginManager under type 20.
 * fetchUserInfo seeds the profile with the access token and queues a user-info request. register
 * passes the profile to loginByPhone. authInfo must be filled before login or fetchUserInfo runs.
 */
package com.galmeto.kk.account;

import android.content.Context;

import com.galmeto.kk.http.WeixinUserInfoRequest;
import com.galmeto.kkcommon.login.LoginManager;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.meshow.login.ThirdLoginHandler;
import com.galmeto.meshow.room.struct.RoomInfo;

/**
 * 微信登录。UserLogin 把微信授权得到的令牌写进 getAuthInfo()，再调用 login；
 * OpenPlatformRegiste 用 fetchUserInfo 拉取微信资料（结果为 2109），资料到达后 register 完成注册（结果为 40001003）。
 */
public class ThirdPartyLogin implements ThirdLoginHandler {

    private static final long serialVersionUID = 1L;

    /**
     * 微信授权信息：accessToken、openId、unionId、refreshToken
     */
    private RoomInfo authInfo = new RoomInfo();
    /**
     * 注册用的用户资料，拉取前只带着令牌
     */
    private RoomInfo userInfo;

    public RoomInfo getAuthInfo() {
        return authInfo;
    }

    public RoomInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(RoomInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * 用微信令牌登录，类型 20 与 getType 一致
     */
    public void login() {
        // Reads authInfo at call time, so the token fields must already be set; a fresh RoomInfo
        // would send whatever its defaults are.
        LoginManager.getInstance().loginByToken(getType(), authInfo.openId, null, authInfo.accessToken);
    }

    @Override
    public void fetchUserInfo(Context context) {
        // A profile passed in through setUserInfo is kept as is and is not re-seeded with the
        // token.
        if (userInfo == null) {
            userInfo = new RoomInfo();
            userInfo.token = authInfo.accessToken;
        }
        // The request is queued on every call, even when a profile already exists.
        TaskQueue.getInstance().add(new WeixinUserInfoRequest(authInfo.accessToken, authInfo.openId));
    }

    @Override
    public void register(Context context) {
        // Does nothing while no profile exists, for example before fetchUserInfo or after clear.
        if (userInfo != null) {
            LoginManager.getInstance().loginByPhone(userInfo);
        }
    }

    @Override
    public void clear() {
        // Only the profile is dropped; authInfo and its tokens stay for a later login.
        userInfo = null;
    }

    @Override
    public int getType() {
        return 20;
    }
}
