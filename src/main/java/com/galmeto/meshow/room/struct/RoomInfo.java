/*
 * A BaseUserInfo subclass that adds six public token and identity fields, reports platform type
 * 20, and prints a short summary string.
 */
package com.galmeto.meshow.room.struct;

import com.galmeto.kkcommon.struct.BaseUserInfo;

/**
 * 微信登录的授权和用户信息
 */
public class RoomInfo extends BaseUserInfo {

    private static final long serialVersionUID = 1L;

    public String openId;
    public String unionId;
    public String accessToken;
    public String refreshToken;
    public int expiresIn;
    public String scope;

    /**
     * 微信登录的平台类型
     */
    @Override
    public int getPlatformType() {
        return 20;
    }

    @Override
    public String toString() {
        // Leaves the token fields out of the string; only uid, openId, name, gender and profile
        // image appear.
        return "RoomInfo[uid=" + uid + ",openId=" + openId + ",name=" + name + ",gender=" + gender + ",profileImageUrl=" + profileImageUrl + "]";
    }
}
