/*
 * Declares the show-room module's services: pay, push and web pages, login and bind-phone pop-ups,
 * preparing room entry, starting a live show, logout, and game user and match lookups. It also
 * builds a RoomErrorManager for a room, wired to the RoomSwitcher that the error handling uses to
 * exit or prompt. Lookups answer through callbacks rather than return values.
 */
package com.galmeto.compservice.meshowfragment;

import android.content.Context;
import android.content.Intent;

import com.galmeto.compservice.meshowfragment.room.RoomErrorManager;
import com.galmeto.compservice.meshowfragment.room.RoomSwitcher;
import com.galmeto.kkbasiclib.callback.PairConsumer;
import com.galmeto.kkbasiclib.callback.TripleHolder;
import com.galmeto.kkbasiclib.callback.ValueConsumer;
import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkbasiclib.ui.TitleBarListeners;
import com.galmeto.kkbasiclib.ui.TitleBarProvider;

/**
 * 秀场房间模块对外服务，以 MeshowFragmentService 的类名注册在 Router 上
 */
public interface MeshowFragmentService {

    /**
     * 大额充值页面
     */
    void jump2LargeAmountPayH5(Context context);

    /**
     * 登录弹窗
     */
    TitleBarListeners getLoginPop(Context context);

    /**
     * 绑定手机弹窗
     */
    TitleBarProvider getBindPhonePop(Context context);

    /**
     * Two overloads prepare room entry: one takes a room id with an entry source, the other a
     * RoomNode.
     */
    void beforeOpenRoom(long roomId, String enterFrom);

    void beforeOpenRoom(RoomNode room);

    void startLive(Context context);

    void jumpToWebView(Context appContext, String url, String desc, boolean isShowFullScreen);

    /**
     * Overload that also takes a consumer of an Intent in addition to the arguments of the form
     * above.
     */
    void jumpToWebView(Context appContext, String url, String desc, boolean isShowFullScreen, ValueConsumer<Intent> action);

    void requestGameUser(Context context, int gameId, int contestId, TripleHolder<Long, Long, Integer> callback);

    void logout();

    RoomErrorManager newRoomErrorManager(Context activity, RoomSwitcher roomSwitcher);

    void jump2Push(Context context);

    /**
     * 回调结果码和比赛房间
     */
    void requestGameMatchInfo(Context context, int gameId, int contestId, PairConsumer<Long, RoomNode> callback);
}
