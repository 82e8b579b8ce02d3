/*
 * Contract for third-party login: fetch the profile, register, clear cached state and report a
 * numeric type.
 */
package com.galmeto.meshow.login;

import android.content.Context;

import java.io.Serializable;

/**
 * 第三方登录回调接口
 */
public interface ThirdLoginHandler extends Serializable {

    void fetchUserInfo(Context context);

    /**
     * 第三方登录，完成用户注册
     */
    void register(Context context);

    void clear();
    int getType();
}
