/*
 * Fetches the signed-in QQ user's profile and uses it to register or log in through LoginManager.
 * If no nickname is cached, register requests the profile. UserInfoListener then fills the shared
 * userInfo and broadcasts result 301 on the "OpenPlatformRegiste" key, with 0 for success or -1
 * for failure. With a nickname present, the stored QQ access token is attached and a login is
 * sent. reportLogin logs in directly with the saved open id and token.
 */
package com.galmeto.meshow.login;

import android.content.Context;
import android.text.TextUtils;

import com.galmeto.kkcommon.login.LoginManager;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.struct.QQUserInfo;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.helper.RoomUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QqLoginHandler implements ThirdLoginHandler {

    private final String TAG = QqLoginHandler.class.getSimpleName();
    private final String nicknameKey = "nickname";
    private final String genderKey = "gender";
    private final String figureKey = "figureurl_2";
    private QQUserInfo userInfo = new QQUserInfo();
    /**
     * Present because ThirdLoginHandler extends Serializable.
     */
    private static final long serialVersionUID = 1L;

    public QqLoginHandler() {

    }

    @Override
    public void fetchUserInfo(Context context) {
        Logger.info(TAG, "start get userinfo");
        RoomUtils.requestQqUserInfo(context, new UserInfoListener(context));
    }

    private void onUserInfoFailed(Context context) {
        Logger.error(TAG, "qq getuserinfo error");
        if (context != null) {
            context.getString(R.string.kk_init_failed);
        }
        RequestDispatcher.getInstance().sendToKey("OpenPlatformRegiste",
                301, new Integer[]{-1});
    }

    @Override
    public void register(Context context) {
        if (TextUtils.isEmpty(userInfo.name)) {
            fetchUserInfo(context);
        } else {
            Logger.info(TAG, "==>registe");
            // The QQ access token is sent in token.
            userInfo.token = AppSettings.getInstance().getQqAccessToken();
            LoginManager.getInstance().loginByPhone(userInfo);
        }
    }

    public void reportLogin() {
        // Type 1 matches getType; the third argument is left null.
        LoginManager.getInstance().loginByToken(1, AppSettings
                .getInstance().getQqOpenId(), null, AppSettings.getInstance().getQqAccessToken());
    }

    @Override
    public void clear() {
        userInfo = null;
    }

    @Override
    public int getType() {
        return 1;
    }

    private class UserInfoListener implements IUiListener {
        private Context context;

        public UserInfoListener(Context context) {
            this.context = context;
        }

        @Override
        public void onComplete(Object arg0) {
            JSONObject response = (JSONObject) arg0;
            Logger.info(TAG, "oncomplete =" + response);
            try {
                // A response without a nickname counts as failure; gender and avatar are optional.
                if (response.has(nicknameKey)) {
                    userInfo.name = response.getString(nicknameKey);
                    if (response.has(genderKey)) {
                        // gender is set to 0 only when the value differs from the localized male
                        // string; otherwise it keeps its previous value.
                        if (!context.getString(R.string.kk_sex_man).equals(
                                response.getString(genderKey))) {
                            userInfo.gender = 0;
                        }
                    }
                    if (response.has(figureKey)) {
                        String imgUrl = response.getString(figureKey);
                        userInfo.profileImageUrl = imgUrl;
                    }
                    // uid comes from the saved open id, not from the response.
                    userInfo.uid = AppSettings.getInstance().getQqOpenId();
                    Logger.info(TAG, "get userinfo success=>" + userInfo);

                    RequestDispatcher.getInstance().sendToKey("OpenPlatformRegiste",
                            301, new Integer[]{0});
                } else {
                    onUserInfoFailed(context);
                }
            } catch (Exception e) {
                e.printStackTrace();
                onUserInfoFailed(context);
            }
        }

        @Override
        public void onError(UiError arg0) {
            onUserInfoFailed(context);
        }

        /**
         * Cancelling sends no 301 message, so listeners receive neither success nor failure.
         */
        @Override
        public void onCancel() {
        }
    }
}
