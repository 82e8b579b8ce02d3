package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for QQ connect's profile request (UserInfo). getUserInfo answers, on the main thread,
 * with the profile of the session's QQ account in the keys QQ's answer has (nickname, gender,
 * figureurl_2): the stand-in account's nickname is "QQ用户" and the openid's last four
 * characters; without a session it answers an error, as QQ does.
 */
public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String openId = token == null ? null : token.getOpenId();
            if (openId == null || openId.length() < 4 || token.getAccessToken() == null) {
                listener.onError(new UiError(100030, "no session", null));
                return;
            }
            try {
                JSONObject profile = new JSONObject();
                profile.put("nickname", "QQ用户" + openId.substring(openId.length() - 4));
                profile.put("gender", "男");
                profile.put("figureurl_2", "");
                listener.onComplete(profile);
            } catch (JSONException e) {
                listener.onError(new UiError(-1, e.toString(), null));
            }
        });
    }
}
