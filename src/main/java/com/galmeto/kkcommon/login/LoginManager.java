/*
 * Runs the account, third-party, token, phone and password login requests, plus the logout
 * request, and keeps the resulting session in CommonSetting. Each login entry point checks and
 * sets AppInitializer's permission flag as a busy guard, then builds a request task with a result
 * callback and adds it to TaskQueue. On code 0 the callback calls handleLoginResult and
 * saveAccount. On code 1130108 it calls showBlackDesc instead. In every case it then clears the
 * flag and broadcasts the outcome through RequestDispatcher. handleLoginResult stores profile,
 * token and login type, then queues SyncUserTask and RefreshTask.
 */
package com.galmeto.kkcommon.login;

import android.content.Context;
import android.text.TextUtils;

import com.galmeto.complib.router.Router;
import com.galmeto.compservice.kkmeshow.KKService;
import com.galmeto.compservice.meshowfragment.MeshowFragmentService;
import com.galmeto.kkbasiclib.TagConstants;
import com.galmeto.kkcommon.AppInitializer;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.db.ConfigMap;
import com.galmeto.kkcommon.sns.parser.LoginParser;
import com.galmeto.kkcommon.sns.parser.LoginResultParser;
import com.galmeto.kkcommon.sns.parser.ParseResultHolder;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.reqtask.LoginByAccountTask;
import com.galmeto.kkcommon.sns.httpnew.reqtask.LoginByPasswordTask;
import com.galmeto.kkcommon.sns.httpnew.reqtask.LoginByPhoneTask;
import com.galmeto.kkcommon.sns.httpnew.reqtask.LoginByThirdPartyTask;
import com.galmeto.kkcommon.sns.httpnew.reqtask.LogoutTask;
import com.galmeto.kkcommon.sns.httpnew.reqtask.NoUrlRequest;
import com.galmeto.kkcommon.sns.httpnew.reqtask.RefreshTask;
import com.galmeto.kkcommon.sns.httpnew.reqtask.SyncUserTask;
import com.galmeto.kkcommon.sns.im.ImActionHolder;
import com.galmeto.kkcommon.struct.AbnormalLoginParam;
import com.galmeto.kkcommon.struct.BaseUserInfo;
import com.galmeto.kkcommon.struct.CloneableRoomState;
import com.galmeto.kkcommon.struct.LoginBlackDesc;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;

import org.json.JSONObject;

/**
 * 登陆管理类
 */

public class LoginManager {
    /**
     * Created lazily by getInstance on first use and kept for the life of the process.
     */
    private static LoginManager instance = null;
    private final String tag = LoginManager.class.getSimpleName();

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * The account name is the one already stored in CommonSetting. rawPsw is null, so
     * loginWithCredentials uses encodedPwd directly as the token whenever it is non-empty.
     */
    public void loginByAccount(String encodedPwd, int openId) {
        loginWithCredentials(CommonSetting.getInstance().getAccountName(), null, encodedPwd, openId);
    }

    /**
     * 账号名登陆
     */
    public void loginByAccountName(String encodedPwd) {
        loginByAccount(encodedPwd, CommonSetting.getInstance().getLoginType());
    }

    public void loginByNickname(String account, String encodedPsw) {
        loginWithCredentials(account, null, encodedPsw, CommonSetting.getInstance().getLoginType());
    }

    /**
     * @param account   账号
     * @param rawPsw    明文密码
     * @param encodePsw 密文密码
     * @param openId    登陆平台类型
     */
    public void loginWithCredentials(String account, String rawPsw, String encodePsw, int openId) {
        // The flag is set here and cleared only inside the task callback. A second login call made
        // while a request is pending therefore logs and returns without queuing anything.
        if (AppInitializer.isPermissionGranted()) {
            Logger.info(tag, "isLogining true");
            return;
        }
        AppInitializer.setPermissionGranted(true);

        String upToken;
        // TextUtils.isEmpty treats both null and "" as empty. In that case the token is derived
        // from account plus rawPsw. Otherwise the already encoded password is used unchanged.
        if (TextUtils.isEmpty(encodePsw)) {
            upToken = CommonUtil.encodeUserPassword(account, rawPsw);
        } else {
            upToken = encodePsw;
        }
        final String finalUpToken = upToken;
        // The lambda runs when the request completes. The token, account and openId are captured
        // here and stored only if the result code is 0.
        LoginByAccountTask task = new LoginByAccountTask(finalUpToken, openId, loginParser -> {
            if (loginParser.getCode() == 0) {
                handleLoginResult(loginParser.getCode(), loginParser.userInfo.user, loginParser.token, loginParser.gtClientId, openId);
                CommonSetting.getInstance().setUpInfo(finalUpToken);
                CommonSetting.getInstance().setAccountName(account);
                saveAccount(loginParser.userInfo.user, openId, finalUpToken, null, null, null);
            } else if (loginParser.getCode() == 1130108) {
                // loginByTemp is true when the token just used differs from the up info stored in
                // CommonSetting. In that case only the dialog is shown and the stored session is
                // kept.
                showBlackDesc(loginParser.blackDesc, !finalUpToken.equals(CommonSetting.getInstance().getUpInfo()));
            }
            // The flag is cleared for every result code, before the broadcast, so a listener that
            // starts another login from the broadcast is not rejected by the guard.
            AppInitializer.setPermissionGranted(false);
            // Despite its name, notifyLoginError also runs on success and sends the result for
            // every code.
            notifyLoginError(loginParser, account, rawPsw, finalUpToken, openId);
        });
        TaskQueue.getInstance().add(task);
    }

    /**
     * With loginByTemp false, the blocked credentials are the stored ones. In that branch the
     * dialog gets true and CommonSetting.logout drops the saved session.
     */
    private void showBlackDesc(LoginBlackDesc desc, boolean loginByTemp) {
        if (loginByTemp) {
            CommonUtil.showLoginBlackDialog(desc, false);
        } else {
            CommonUtil.showLoginBlackDialog(desc, true);
            CommonSetting.getInstance().logout();
        }
    }

    /**
     * Same guard, task and callback pattern as loginWithCredentials. The stored up info and
     * account name come from the AbnormalLoginParam rather than from the response.
     */
    public void loginByThirdParty(AbnormalLoginParam param) {
        if (AppInitializer.isPermissionGranted()) {
            Logger.info(tag, "isLogining true");
            return;
        }
        AppInitializer.setPermissionGranted(true);

        LoginByThirdPartyTask task = new LoginByThirdPartyTask(param, loginParser -> {
            if (loginParser.getCode() == 0) {
                handleLoginResult(loginParser.getCode(), loginParser.userInfo.user, loginParser.token, loginParser.gtClientId, param.loginType);
                CommonSetting.getInstance().setUpInfo(param.up);
                CommonSetting.getInstance().setAccountName(param.account);
                saveAccount(loginParser.userInfo.user, param.loginType, param.up, null, null, null);
            } else if (loginParser.getCode() == 1130108) {
                // Blacklist handling here compares the param's phone number with the stored phone
                // number. A mismatch keeps the stored session.
                showBlackDesc(loginParser.blackDesc, !param.phoneNum.equals(CommonSetting.getInstance().getPhoneNum()));
            }
            AppInitializer.setPermissionGranted(false);
            // Sends 40000022 with the result code, login type and up token. It then sends -65501
            // on code 0 or -65420 otherwise, the same follow-up used by the other login paths.
            RequestDispatcher.getInstance().sendWithResultCode(40000022, loginParser.getCode(), false, param.loginType, param.up);
            if (loginParser.getCode() == 0) {
                RequestDispatcher.getInstance().sendRequest(-65501, new Object[]{});
            } else {
                RequestDispatcher.getInstance().sendRequest(-65420, new Object[]{});
            }
        });
        TaskQueue.getInstance().add(task);
    }

    /**
     * 用账号和token登陆
     *
     * @param openId 第三方平台类型
     */
    public void loginByToken(int openId, String account, String nickName, String token) {
        if (AppInitializer.isPermissionGranted()) {
            Logger.info(tag, "isLogining true");
            return;
        }
        AppInitializer.setPermissionGranted(true);

        // On success the account goes to setUid, nickName to setWeChatUnionId and token to
        // setQqToken. saveAccount receives them in its openId, accountName and pwd slots, with no
        // up token.
        LoginByAccountTask task = new LoginByAccountTask(openId, account, nickName, token, loginParser -> {
            if (loginParser.getCode() == 0) {
                handleLoginResult(loginParser.getCode(), loginParser.userInfo.user, loginParser.token, loginParser.gtClientId, openId);
                CommonSetting.getInstance().setUid(account, openId);
                CommonSetting.getInstance().setWeChatUnionId(nickName);
                CommonSetting.getInstance().setQqToken(token);
                saveAccount(loginParser.userInfo.user, openId, null, account, nickName, token);
            } else if (loginParser.getCode() == 1130108) {
                // A 1130108 result only clears the stored session when account matches the stored
                // user id.
                showBlackDesc(loginParser.blackDesc, !account.equals(CommonSetting.getInstance().getUserId()));
            }
            AppInitializer.setPermissionGranted(false);
            notifyTaskResult(loginParser.getCode(), 40000002, openId, account, nickName);
        });
        TaskQueue.getInstance().add(task);
    }

    /**
     * Follows the same stores as loginByToken, using param.uid, param.secret and param.token. It
     * also records a platform register remark on success.
     */
    public void loginByPhone(BaseUserInfo param) {
        if (AppInitializer.isPermissionGranted()) {
            Logger.info(tag, "isLogining true");
            return;
        }
        AppInitializer.setPermissionGranted(true);

        LoginByPhoneTask task = new LoginByPhoneTask(param, resultParser -> {
            if (resultParser.getCode() == 0) {
                handleLoginResult(resultParser.getCode(), resultParser.userWrapper, resultParser.token, resultParser.clientId, param.getPlatform());
                CommonSetting.getInstance().setUid(param.uid, param.getPlatform());
                CommonSetting.getInstance().setWeChatUnionId(param.secret);
                CommonSetting.getInstance().setQqToken(param.token);
                saveAccount(resultParser.userWrapper, param.getPlatform(), null, param.uid, param.secret, param.token);
                RemarkReporter.insertPlatformRegisterRemark(null, "25", "2411", param.getPlatform());
            } else if (resultParser.getCode() == 1130108) {
                showBlackDesc(resultParser.blackDesc, !param.uid.equals(CommonSetting.getInstance().getUserId()));
            }
            AppInitializer.setPermissionGranted(false);
            notifyTaskResult(resultParser.getCode(), 40001003, param.getPlatform(), param.uid, param.secret);
        });
        TaskQueue.getInstance().add(task);
    }

    /**
     * The response parser here reports a long code, hence the 0L and 1130108L comparisons. The
     * login type is fixed: -4 goes to handleLoginResult and -5 to extractPassword's saveAccount
     * call.
     */
    public void loginWithPassword(String password, String verifyCode) {
        if (AppInitializer.isPermissionGranted()) {
            Logger.info(tag, "isLogining true");
            return;
        }
        AppInitializer.setPermissionGranted(true);

        LoginByPasswordTask task = new LoginByPasswordTask(password, verifyCode, loginResultParser -> {
            String encodePwd = null;
            if (loginResultParser.getCode() == 0L) {
                handleLoginResult(loginResultParser.getCode(), loginResultParser.userWrapper, loginResultParser.token, loginResultParser.clientId, -4);
                // Runs after handleLoginResult so the profile and token are already stored.
                // encodePwd stays null for any non-zero code and is broadcast that way.
                encodePwd = extractPassword(loginResultParser, password, -5);
                // The remark is reported only when the visitor id kept in ConfigMap equals the
                // self id that handleLoginResult just saved.
                if (TextUtils.equals(ConfigMap.getInstance().getValue(TagConstants.VisitorKeys.visitorIdKey),
                        String.valueOf(CommonSetting.getInstance().getSelfId()))) {
                    RemarkReporter.insertNormalPage((Context) null, "25", "2410");
                }
            } else if (loginResultParser.getCode() == 1130108L) {
                showBlackDesc(loginResultParser.blackDesc, !password.equals(CommonSetting.getInstance().getPhoneNum()));
            }
            AppInitializer.setPermissionGranted(false);
            // 40001011 is broadcast with the encoded password, or null, followed by -65501 or
            // -65420.
            notifyResult(loginResultParser.getCode(), 40001011, encodePwd);
        });
        TaskQueue.getInstance().add(task);
    }

    public void logout() {
        // The callback ignores the response and hands logout to MeshowFragmentService when the
        // router has one registered. With no service registered nothing further happens.
        LogoutTask task = new LogoutTask(responseParser -> {
            MeshowFragmentService service = (MeshowFragmentService) Router.getInstance().getService(MeshowFragmentService.class.getSimpleName());
            if (service != null) {
                service.logout();
            }
        });
        TaskQueue.getInstance().add(task);
    }

    /**
     * 通知登录结果，402101 时附带异常登录参数
     */
    private void notifyLoginError(LoginParser loginParser, String userName, String rawPsw, String encodedPsw, int platform) {
        // param stays null for every code except 402101. rawPsw != null records whether a plain
        // password was supplied, so a caller passing only an encoded password yields false.
        AbnormalLoginParam param = null;
        if (loginParser.getCode() == 402101) {
            param = new AbnormalLoginParam(userName, rawPsw, encodedPsw, platform, rawPsw != null, loginParser.phoneNum, loginParser.userId, null);
        }
        // Broadcast for all codes, including 0. The last argument is null unless the code is
        // 402101.
        RequestDispatcher.getInstance().sendWithResultCode(40000021, loginParser.getCode(), false, platform, encodedPsw, param);
        if (loginParser.getCode() == 0) {
            RequestDispatcher.getInstance().sendRequest(-65501, new Object[]{});
        } else {
            // The boolean is true only for 402101, and the abnormal-login param travels with it.
            RequestDispatcher.getInstance().sendRequest(-65420, loginParser.getCode() == 402101, param);
        }
    }

    /**
     * Wraps the result in a NoUrlRequest so it goes through RequestDispatcher like a network
     * response. The request's parser is built locally instead of being parsed from a body.
     */
    private void notifyTaskResult(long errorCode, int taskId, int openId, String account, String secret) {
        NoUrlRequest request = new NoUrlRequest() {
            @Override
            public ResponseParser createResponse() {
                return createParser();
            }

            @Override
            public int getTaskId() {
                return taskId;
            }

            @Override
            public ParseResultHolder createParser() {
                // Fields carry the flag false, openId as status, account as text, secret as extra
                // and the error code as time. For example, code 0 for openId 2 yields status 2 and
                // time 0.
                ParseResultHolder resultHolder = new ParseResultHolder();
                resultHolder.setFlag(false);
                resultHolder.setStatus(openId);
                resultHolder.setText(account);
                resultHolder.setExtra(secret);
                resultHolder.setTime(errorCode);
                return resultHolder;
            }
        };
        // The same errorCode is set on the request and placed in the holder. The follow-up below
        // then picks -65501 for 0 and -65420 with false otherwise.
        request.setResultCode(errorCode);
        RequestDispatcher.getInstance().send(request);

        if (errorCode == 0) {
            RequestDispatcher.getInstance().sendRequest(-65501, new Object[]{});
        } else {
            RequestDispatcher.getInstance().sendRequest(-65420, false);
        }
    }

    /**
     * Decodes the response's udpd field. When it holds "password", the result is re-encoded with
     * phoneNum. Account name, up info and the saved account are updated even when no password is
     * found, in which case the up info becomes null.
     */
    private String extractPassword(LoginResultParser loginResultParser, String phoneNum, int upLoginType) {
        String encodePwd = null;
        try {
            JSONObject jsonObject = CommonUtil.decodeUserInfo(loginResultParser.udpd);
            if (jsonObject != null && jsonObject.has("password")) {
                encodePwd = CommonUtil.encodeUserPassword(phoneNum, jsonObject.getString("password"));
            }
            CommonSetting.getInstance().setAccountName(phoneNum);
            CommonSetting.getInstance().setUpInfo(encodePwd);

            saveAccount(loginResultParser.userWrapper, upLoginType, encodePwd, null, null, null);
            CommonUtil.maskAccount(phoneNum);
        } catch (Exception e) {
            // Any exception is only printed. encodePwd keeps whatever value it had reached, so a
            // failure after encoding still returns the encoded password.
            e.printStackTrace();
        }
        return encodePwd;
    }

    /**
     * Sends the task result with the payload and then the same -65501 or -65420 follow-up as the
     * other notify methods.
     */
    private void notifyResult(long errorCode, int taskId, String result) {
        RequestDispatcher.getInstance().sendWithResultCode(taskId, errorCode, result);
        if (errorCode == 0) {
            RequestDispatcher.getInstance().sendRequest(-65501, new Object[]{});
        } else {
            RequestDispatcher.getInstance().sendRequest(-65420, false);
        }
    }

    /**
     * The phone number comes from CommonSetting rather than the response. Uid, nickname, gender
     * and country code come from selfInfo. Nothing is saved when KKService is not registered.
     */
    private void saveAccount(CloneableRoomState selfInfo, int type, String upToken, String openId, String accountName, String pwd) {
        KKService kkService = (KKService) Router.getInstance().getService(KKService.class.getSimpleName());
        if (kkService != null) {
            kkService.saveAccount(type, selfInfo.getUid(), selfInfo.getNickname(), CommonSetting.getInstance().getPhoneNum(), selfInfo.getGender(), upToken, openId, accountName, selfInfo.getCountryCode(), pwd);
        }
    }

    private void handleLoginResult(long errorCode, CloneableRoomState selfInfo, String token, String clientId, int openId) {
        // Compared before saveMyProfile overwrites the stored profile. Switching to a different
        // uid therefore resets the send-phone-info flag, while logging in again as the same user
        // keeps it.
        if (selfInfo.getUid() != CommonSetting.getInstance().getSelfId()) {
            CommonSetting.getInstance().setSendPhoneInfo(false);
        }

        Logger.info(tag, "==handleLoginResult");
        CommonSetting.getInstance().saveMyProfile(selfInfo);
        CommonSetting.getInstance().setToken(token);
        CommonSetting.getInstance().setLoginType(openId);
        // Acts only when a previously stored send client id exists and differs from the new
        // clientId. It clears the stored value and then passes whatever getSendClientId returns to
        // KKService.sendClientId.
        if (!TextUtils.isEmpty(CommonSetting.getInstance().getSendClientId())
                && !TextUtils.equals(CommonSetting.getInstance().getSendClientId(), clientId)) {
            CommonSetting.getInstance().setSendClientIdData("");
            KKService kkService = (KKService) Router.getInstance().getService(KKService.class.getSimpleName());
            if (kkService != null) {
                kkService.sendClientId(CommonSetting.getInstance().getSendClientId());
            }
        }

        // Queued after the token and login type are stored, so these tasks are added with the new
        // session already in CommonSetting.
        TaskQueue.getInstance().add(new SyncUserTask(false));
        TaskQueue.getInstance().add(new RefreshTask());
        RemarkReporter.reportLaunch(CommonSetting.getInstance().getSelfId(), true);
        // Each caller in this class invokes handleLoginResult only when the code is 0, so test
        // always receives true here.
        ImActionHolder.getInstance().getImAction().test(errorCode == 0);
    }

}
