package com.galmeto.bangim.frame.core.business;

import android.content.Context;

import com.tencent.TIMManager;

/**
 * 初始化 IM SDK，登录前调用
 */
public class ImSdkInitializer {

    /**
     * @param logLevel TIMLogLevel 的序号
     */
    public static void init(Context context, int logLevel) {
        TIMManager.getInstance().init(context, logLevel);
    }
}
