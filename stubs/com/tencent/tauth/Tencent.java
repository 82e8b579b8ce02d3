package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for QQ connect's entry point (Tencent). Sign-in stands for the QQ account of this
 * phone: login answers its listener, on the main thread as the QQ screen's result would come,
 * with a session of that account (openid, access_token, expires_in); its openid is made once for
 * this run. A share (to QQ or Qzone) is taken as QQ takes it once its user sends it: its
 * listener hears it done, on the main thread, and it is kept in SHARES (what its receivers get);
 * a new sign-in (reAuth) is refused. A session handed in through setOpenId and setAccessToken is kept, and
 * getQQToken hands it to the QQ API stand-ins (UserInfo).
 */
public class Tencent {

    /** Error code of every request that the stand-in refuses. */
    public static final int ERROR_UNAVAILABLE = -6;

    /** The openid of this phone's QQ account. */
    private static final String PHONE_ACCOUNT = UUID.randomUUID().toString().replace("-", "").toUpperCase();
    /** Lifetime of a session that login hands out, in seconds. */
    private static final long SESSION_SECONDS = 7776000;

    /** The shares taken, oldest first, as their receivers get them. */
    public static final List<Bundle> SHARES = new CopyOnWriteArrayList<>();

    private final String appId;
    private final Context context;
    private String openId;
    private String accessToken;
    private long expiresAt;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    /** Hands a QQ activity result to the listener; the stand-in never starts one, so none is handled. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                JSONObject session = new JSONObject();
                session.put("openid", PHONE_ACCOUNT);
                session.put("access_token", UUID.randomUUID().toString().replace("-", ""));
                session.put("expires_in", String.valueOf(SESSION_SECONDS));
                listener.onComplete(session);
            } catch (JSONException e) {
                listener.onError(new UiError(ERROR_UNAVAILABLE, e.toString(), null));
            }
        });
        return 0;
    }

    public int reAuth(Activity activity, String scope, IUiListener listener) {
        refuse(listener);
        return ERROR_UNAVAILABLE;
    }

    public void logout(Context context) {
        openId = null;
        accessToken = null;
        expiresAt = 0;
    }

    public boolean isSessionValid() {
        return openId != null && accessToken != null && System.currentTimeMillis() < expiresAt;
    }

    /** The session this instance holds, for the QQ API's requests. */
    public QQToken getQQToken() {
        return new QQToken(openId, accessToken);
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /** expiresIn is the token's lifetime in seconds. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        long seconds;
        try {
            seconds = Long.parseLong(expiresIn);
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        expiresAt = System.currentTimeMillis() + seconds * 1000;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        take(params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        take(params, listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        take(params, listener);
    }

    public void releaseResource() {
    }

    private static void refuse(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_UNAVAILABLE, "QQ is not available", null));
        }
    }

    private static void take(Bundle params, IUiListener listener) {
        SHARES.add(params);
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(new JSONObject()));
        }
    }
}
