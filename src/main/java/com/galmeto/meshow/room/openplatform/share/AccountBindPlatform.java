/*
 * Binds a third-party account for the current user. When an openId was supplied, bindAccount
 * queues a BindAccountReq at once. Otherwise it first asks RoomUtils for QQ user info, and the
 * listener queues the request once the nickname arrives. Cancellation, SDK errors and JSON
 * failures all end in reportError, which hands the caller's ResultCallback a SimpleParser carrying
 * code -1. The SharePlatform web-auth methods here return null or false.
 */
package com.galmeto.meshow.room.openplatform.share;

import android.content.Context;
import android.text.TextUtils;

import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.helper.RoomUtils;
import com.galmeto.meshow.room.sns.req.BindAccountReq;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountBindPlatform implements SharePlatform {

    /**
     * Set only by QqUserInfoListener.onComplete; on the direct openId path it keeps whatever an
     * earlier fetch left, which is null if there was none.
     */
    private String nickname;
    private Context context;
    private ResultCallback callback;
    private String openId;
    private String accessToken;
    /**
     * Defaults to 1, but the constructor always overwrites it; it goes unchanged into every
     * BindAccountReq.
     */
    private int type = 1;


    public AccountBindPlatform(Context context, int type, String openId, String accessToken, ResultCallback callback) {
        this.type = type;
        this.openId = openId;
        this.accessToken = accessToken;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public String getAuthUrl(Context context) {
        return null;
    }

    @Override
    public String getRedirectPrefix() {
        return null;
    }

    @Override
    public boolean handleRedirect(Context context, String url) {
        return false;
    }


    private static final String logTag = AccountBindPlatform.class.getName();


    //没有openId时先获取用户信息,否则直接绑定
    public void bindAccount(Context aContext) {
        // TextUtils.isEmpty treats both null and "" as empty, so either one sends the flow through
        // the user-info fetch.
        if (TextUtils.isEmpty(openId)) {
            fetchUserInfo(aContext);
        } else {
            // The dispatcher notice to "BindActivity" with key 10088 goes out before the request
            // is queued, both here and in onComplete.
            RequestDispatcher.getInstance().sendToKey("BindActivity", 10088, new Object[0]);
            TaskQueue.getInstance().add(new BindAccountReq(aContext, callback, nickname, type));
        }
    }

    /**
     * 先从第三方平台获取昵称等信息
     */
    public void fetchUserInfo(Context aContext) {
        Logger.info(logTag, "start get userinfo");
        RoomUtils.requestQqUserInfo(aContext,new QqUserInfoListener());
    }

    private class QqUserInfoListener implements IUiListener {

        public void onCancel() {
            reportError("cancel");
        }

        public void onComplete(Object obj) {
            // Assumes the SDK delivers a JSONObject. A missing nickname key is not an error: the
            // bind still goes ahead with the previous nickname value.
            JSONObject resultJo = (JSONObject) obj;
            Logger.info(logTag, "oncomplete =" + resultJo);
            try {
                if (resultJo.has("nickname")) {
                    nickname = resultJo.getString("nickname");
                }
                RequestDispatcher.getInstance().sendToKey("BindActivity", 10088, new Object[0]);
                // Uses the Context given at construction, not the one passed to fetchUserInfo.
                TaskQueue.getInstance().add(new BindAccountReq(context, callback,nickname,type));

            } catch (JSONException e) {
                e.printStackTrace();
                reportError("get qq userinfo error");
            }

        }

        public void onError(UiError arg0) {
            reportError(arg0.toString());
        }

    }

    private void reportError(String errorStr) {
        Logger.error(logTag, "error=" + errorStr);
        if (callback != null) {
            try {
                SimpleParser parser = new SimpleParser();
                // Only the -1 code is set, so the callback gets no message; the error text goes
                // only to the log.
                parser.setCode(-1L);
                callback.onResult(parser);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
