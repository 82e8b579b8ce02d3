/*
 * Implements KKService by forwarding its calls into this app's own managers and request queue.
 * Network calls are added to TaskQueue, and their callbacks pass a value to the caller's
 * ValueConsumer. Account calls fill in OpenPlatformManager, and sendClientId queues a CacheKeyReq
 * only when the client id paired with the current user differs from the stored value.
 */
package com.galmeto.kk.service;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.galmeto.compservice.kkmeshow.KKService;
import com.galmeto.kk.account.AccountDbHelper;
import com.galmeto.kk.account.openplatform.OpenPlatformManager;
import com.galmeto.kk.http.CacheKeyReq;
import com.galmeto.kk.http.GetNobilityStateRequest;
import com.galmeto.kk.http.GetUserVerifyInfoRequest;
import com.galmeto.kk.main.homeFrag.HomeConfigManager;
import com.galmeto.kk.struct.UserVerifyInfo;
import com.galmeto.kkbasiclib.callback.ValueConsumer;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.util.permission.PermissionBuilder;
import com.galmeto.kkcommon.util.permission.PermissionListener;
import com.galmeto.meshow.AppSettings;

import java.util.HashMap;
import java.util.List;

public class KKServiceImpl implements KKService {

    @Override
    public void publishVideo(Object o, Context context) {

    }

    /**
     * The consumer gets null when nobilityState is 0, otherwise a map with the keys nobilityState
     * and nobilityId; on an unsuccessful response it is not called at all, so callers should not
     * wait on a reply.
     */
    @Override
    public void reqNobilityState(Context context, ValueConsumer<HashMap<String, Integer>> consumer) {
        TaskQueue.getInstance().add(new GetNobilityStateRequest(context, response -> {
            if (response.isSuccess()) {
                int nobilityState = response.getData().nobilityState;
                if (nobilityState == 0) {
                    consumer.accept(null);
                } else {
                    HashMap<String, Integer> stringIntegerHashMap = new HashMap<>();
                    stringIntegerHashMap.put("nobilityState", nobilityState);
                    stringIntegerHashMap.put("nobilityId", response.getData().nobilityId);
                    consumer.accept(stringIntegerHashMap);
                }
            }
        }));
    }

    @Override
    public void jumpToPlayGame(Context context, HashMap<String, String> map) {

    }

    @Override
    public void checkPlayGame(ValueConsumer<HashMap<String, String>> consumer) {

    }

    /**
     * Copies each argument into the AccountInfo field it is assigned to, exactly as paired below,
     * and hands the record to OpenPlatformManager; no value is checked or converted.
     */
    @Override
    public void saveAccount(int providerType, long userId, String nickName, String openId,
                            int gender, String avatarPath, String loginTicket, String uniqueID,
                            String accessToken, String sessionID) {
        AccountDbHelper.AccountInfo account = new AccountDbHelper.AccountInfo();
        account.loginType = providerType;
        account.userId = userId;
        account.userName = nickName;
        account.phoneNum = openId;
        account.sex = gender;
        account.upValue = avatarPath;
        account.deviceUuid = loginTicket;
        account.unionId = uniqueID;
        account.avatar = accessToken;
        account.sessionId = sessionID;
        OpenPlatformManager.getInstance().setAccount(account);
    }

    @Override
    public void updateAccount(String nickName, int gender) {
        // Uses the user id from AppSettings, so the change applies to the account currently held
        // there.
        OpenPlatformManager.getInstance().addAccount(AppSettings.getInstance().getUserId(), nickName, gender);
    }

    @Override
    public void resetHomeTabManager() {
        // getInstance is checked for null before the config is reloaded.
        if (HomeConfigManager.getInstance() != null)
            HomeConfigManager.getInstance().loadConfig();
    }

    /**
     * The key joins clientId and the user id, e.g. abc and 42 give abc_42. A blank clientId
     * returns at once; otherwise the request is queued only when this key differs from the one
     * CommonSetting holds and selfId is above 0.
     */
    @Override
    public void sendClientId(String clientId) {
        if (TextUtils.isEmpty(clientId))
            return;
        String data = clientId + "_" + AppSettings.getInstance().getUserId();
        if (!TextUtils.equals(CommonSetting.getInstance().getSendClientIdData(), data) && CommonSetting.getInstance().getSelfId() > 0)
            TaskQueue.getInstance().add(new CacheKeyReq(clientId));
    }

    @Override
    public void showMutilSelect(Context context, int maxAccount, ValueConsumer<HashMap<String, Object>> consumer) {

    }

    @Override
    public void openCamara(Context context, final ValueConsumer<HashMap<String, Object>> consumer) {
        // Requires an Activity context and a consumer; without either, no permission is requested.
        if (context == null || !(context instanceof Activity) || consumer == null)
            return;


        PermissionBuilder.with((Activity) context)
                .setOptions(true, false)
                .addPermission(Manifest.permission.CAMERA)
                .request(new PermissionListener() {
                    @Override
                    public void onGranted(List<String> grantedList, boolean isAll) {

                    }

                    @Override
                    public void onDenied(List<String> missPermissionList, boolean isContinue) {

                    }
                });
    }

    /**
     * Without a consumer no request is queued. On success the consumer gets verifyStatus; any
     * unsuccessful response gives -1 instead, so callers always get one value.
     */
    @Override
    public void reqUserVerifyStatus(Context context,ValueConsumer<Integer> consumer) {
        if (consumer == null)
            return;

        TaskQueue.getInstance().add(new GetUserVerifyInfoRequest(context,new ResultCallback<GenericParser<UserVerifyInfo>>(){
            @Override
            public void onResult(GenericParser<UserVerifyInfo> response) throws Exception {
                if(response.isSuccess()) {
                    UserVerifyInfo userVerifyInfo = response.getData();
                    consumer.accept(userVerifyInfo.verifyStatus);
                }else {
                    consumer.accept(-1);
                }
            }
        }));
    }
}
