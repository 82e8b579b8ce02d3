/*
 * Declares what the main app offers other components: publishing, nobility and game checks,
 * saved-account writes, photo picking and verification status. The query methods return nothing
 * and deliver their answers later through a ValueConsumer, so callers must act on results inside
 * the callback.
 */
package com.galmeto.compservice.kkmeshow;

import android.content.Context;

import com.galmeto.kkbasiclib.callback.ValueConsumer;

import java.util.HashMap;

/**
 * 主程序对其它组件提供的服务，以 KKService 的类名注册在 Router 上
 */
public interface KKService {

    /**
     * 发布视频动态
     */
    void publishVideo(Object o, Context context);

    /**
     * 查询贵族状态；不是贵族时回调 null，否则回调 nobilityState 和 nobilityId
     */
    void reqNobilityState(Context context, ValueConsumer<HashMap<String, Integer>> consumer);

    /**
     * Parameters for the game page are passed as a map of string keys and string values.
     */
    void jumpToPlayGame(Context context, HashMap<String, String> map);

    /**
     * 查询能否去玩游戏；不能时回调 null
     */
    void checkPlayGame(ValueConsumer<HashMap<String, String>> consumer);

    /**
     * 保存登录过的账号
     */
    void saveAccount(int providerType, long userId, String nickName, String openId,
                     int gender, String avatarPath, String loginTicket, String uniqueID,
                     String accessToken, String sessionID);

    /**
     * 更新保存的账号的名字和性别
     */
    void updateAccount(String nickName, int gender);

    void resetHomeTabManager();

    /**
     * 上报推送的 client id
     */
    void sendClientId(String clientId);

    /**
     * 从相册多选图片
     */
    void showMutilSelect(Context context, int maxAccount, ValueConsumer<HashMap<String, Object>> consumer);

    /**
     * Like showMutilSelect, this delivers its result as a map of string keys to objects through
     * the consumer.
     */
    void openCamara(Context context, ValueConsumer<HashMap<String, Object>> consumer);

    /**
     * 查询实名认证状态；失败时回调 -1
     */
    void reqUserVerifyStatus(Context context, ValueConsumer<Integer> consumer);
}
