/*
 * On each broadcast it receives, creates a WeChat API for that context and registers the app id
 * with it; the intent's contents are ignored.
 */
package com.galmeto.meshow.room.openplatform.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信注册的广播接受类
 */
public class AppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // 将该app注册到微信
        IWXAPI api = WXAPIFactory.createWXAPI(context,null);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }
}
