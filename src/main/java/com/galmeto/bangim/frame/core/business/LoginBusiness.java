package com.galmeto.bangim.frame.core.business;

import com.tencent.TIMCallBack;
import com.tencent.TIMManager;

/**
 * 登录、登出 IM SDK
 */
public class LoginBusiness {

    /**
     * @param identify im用户id: bang_104552
     * @param userSig  服务端签发的用户签名
     */
    public static void loginIm(String identify, String userSig, TIMCallBack callBack) {
        TIMManager.getInstance().login(identify, userSig, callBack);
    }

    public static void logout(TIMCallBack callBack) {
        TIMManager.getInstance().logout(callBack);
    }
}
