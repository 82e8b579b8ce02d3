/*
 * Handles the QQ authorization result, saves the returned open id and token, then either logs in
 * or binds the account. One constructor sets login mode, with a QqLoginHandler and an optional
 * progress dialog. The other sets bind mode, with an AccountBindPlatform. onComplete picks the
 * mode by whether shareHandler is set. Errors and cancels only dismiss the progress dialog, with a
 * toast on error.
 */
package com.galmeto.meshow.login;

import android.content.Context;
import android.text.TextUtils;

import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.widget.LoadingProgressDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.helper.RoomUtils;
import com.galmeto.meshow.room.openplatform.share.AccountBindPlatform;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QqLoginListener implements IUiListener {

    private final static String TAG = QqLoginListener.class.getSimpleName();
    private Context context;
    private QqLoginHandler loginHandler;
    private AccountBindPlatform shareHandler;
    private LoadingProgressDialog progressDialog;

    public QqLoginListener(Context context, QqLoginHandler loginHandler, LoadingProgressDialog progressDialog) {
        if (context == null || loginHandler == null) {
            throw new NullPointerException("init fail.");
        }

        this.context = context;
        this.loginHandler = loginHandler;
        this.progressDialog = progressDialog;
    }

    public QqLoginListener(Context context, AccountBindPlatform shareHandler) {
        if (context == null || shareHandler == null) {
            throw new NullPointerException("init fail.");
        }

        this.context = context;
        this.shareHandler = shareHandler;
    }

    /**
     * Builds the dialog lazily with the logging-in message when none was supplied; does nothing
     * once release has cleared the context.
     */
    private void showProgress() {
        if (context != null) {
            if (progressDialog == null) {
                progressDialog = new LoadingProgressDialog(context);
                progressDialog.setMessage(context.getString(R.string.kk_logining));
            }
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                // The reference is dropped only after a visible dialog is dismissed, so the next
                // showProgress builds a fresh one.
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    @Override
    public void onComplete(Object arg0) {
        JSONObject response = (JSONObject) arg0;
        Logger.info(TAG, "oncomplete==" + response);

        String openId = null, accessToken = null;
        String expires_in = null;
        int expires = 0;

        try {
            if (response.has("openid")) {
                openId = response.getString("openid");
            }

            if (response.has("access_token")) {
                accessToken = response.getString("access_token");
            }

            // expires_in is kept both as the raw string for the Tencent instance and as an int for
            // saved settings. A non-numeric value such as "abc" leaves expires at 0, while the
            // string is still passed on.
            if (response.has("expires_in")) {
                try {
                    expires_in = response.getString("expires_in");
                    expires = Integer.valueOf(response.getString("expires_in"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            // A JSON error keeps whatever fields were read before it; only a missing open id stops
            // the flow.
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(openId)) {
            CommonUtil.showToast(R.string.kk_login_qq_openid_failed);
        } else {
            // Saved before reportLogin runs, because reportLogin reads the open id and token back
            // from AppSettings.
            AppSettings.getInstance().saveQqToken(openId, accessToken, expires);
            RoomUtils.getTencent().setOpenId(openId);
            RoomUtils.getTencent().setAccessToken(accessToken, expires_in);

            if (shareHandler != null) {
                shareHandler.bindAccount(context);
            } else {
                // In login mode the dialog stays up here; within this class only onError and
                // onCancel hide it.
                showProgress();
                loginHandler.reportLogin();
            }
        }
    }

    @Override
    public void onError(UiError obj) {
        Logger.error(TAG, "onError==" + obj.errorCode);
        Logger.error(TAG, "onError==" + obj.errorDetail);
        Logger.error(TAG, "onError==" + obj.errorMessage);

        // Falls back to a generic server-error message when QQ supplies none.
        if (TextUtils.isEmpty(obj.errorMessage)) {
            CommonUtil.showToast(R.string.kk_login_qq_server_error);
        } else {
            CommonUtil.showToast(obj.errorMessage);
        }

        hideProgress();
    }

    @Override
    public void onCancel() {
        Logger.info(TAG, "oncancel");
        hideProgress();
    }

    public void release() {
        context = null;
    }
}
