/*
 * Implements MeshowFragmentService by passing each call to this module. Room helpers go to
 * RoomUtils, popups to LoginPop and BindPhonePopup, web pages to JumpBuilder, the list of rooms to
 * open to RoomDataCollection, and network requests to TaskQueue. It holds no state of its own, so
 * every method acts only through those shared singletons or the objects it returns.
 */
package com.galmeto.meshow.service;

import android.content.Context;
import android.content.Intent;

import com.galmeto.compservice.meshowfragment.MeshowFragmentService;
import com.galmeto.compservice.meshowfragment.room.RoomErrorManager;
import com.galmeto.compservice.meshowfragment.room.RoomSwitcher;
import com.galmeto.kkbasiclib.callback.PairConsumer;
import com.galmeto.kkbasiclib.callback.TripleHolder;
import com.galmeto.kkbasiclib.callback.ValueConsumer;
import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkbasiclib.ui.TitleBarListeners;
import com.galmeto.kkbasiclib.ui.TitleBarProvider;
import com.galmeto.kkcommon.JumpBuilder;
import com.galmeto.kkcommon.popup.BindPhonePopup;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.UI.vert.mgr.RoomErrorHandler;
import com.galmeto.meshow.room.roomcollection.RoomDataCollection;
import com.galmeto.meshow.room.roomcollection.RoomNodeList;
import com.galmeto.meshow.room.helper.RoomUtils;
import com.galmeto.meshow.room.poplayout.LoginPop;
import com.galmeto.meshow.room.sns.req.GetRoomRankReq;

import java.util.ArrayList;
import java.util.List;
import com.galmeto.kkcommon.CommonSetting;

public class MeshowFragmentServiceImpl implements MeshowFragmentService {

    @Override
    public void jump2LargeAmountPayH5(Context context) {
        RoomUtils.openCustomerService(context);
    }

    @Override
    public TitleBarListeners getLoginPop(Context context) {
        return new LoginPop(context);
    }

    @Override
    public TitleBarProvider getBindPhonePop(Context context) {
        return new BindPhonePopup(context);
    }

    @Override
    public void beforeOpenRoom(long roomId, String enterFrom) {
        // A positive id seeds the room list with one node that carries only that id; zero or a
        // negative id passes a null list with just the entry source.
        if (roomId > 0) {
            RoomNode node = new RoomNode();
            node.roomId = roomId;
            List<RoomNode> list = new ArrayList<>();
            list.add(node);
            RoomDataCollection.getInstance().loadRoomList(list, enterFrom);
        } else {
            RoomDataCollection.getInstance().loadRoomList(null, enterFrom);
        }
    }

    @Override
    public void beforeOpenRoom(RoomNode room) {
        // room must not be null. Three cases are checked in order. A RoomNodeList supplies its own
        // nodes. A positive recommendType loads by a channel URL built from "Specify" and
        // "type.attribute", e.g. type 3 and attribute 7 give "3.7". Anything else becomes a
        // one-element list.
        if (room instanceof RoomNodeList) {
            RoomDataCollection.getInstance().loadRoomList(((RoomNodeList) room).nodes, room.enterFrom);
        } else if (room.recommendType > 0) {
            RoomDataCollection.getInstance().loadRoomList(null, CommonUtil.buildChannelUrl("Specify", room.recommendType + "." + room.recommendAttribute));
        } else {
            List<RoomNode> list = new ArrayList<>();
            list.add(room);
            RoomDataCollection.getInstance().loadRoomList(list, room.enterFrom);
        }
    }

    @Override
    public void startLive(Context context) {
        RoomUtils.checkStartLivePoster(context);
    }

    @Override
    public void jumpToWebView(Context appContext, String url, String desc, boolean isShowFullScreen) {
        new JumpBuilder().setContext(appContext)
                .setUrl(url)
                .setTitle(desc)
                .setShowH5Title(isShowFullScreen)
                .start();
    }

    @Override
    public void jumpToWebView(Context appContext, String url, String desc, boolean isShowFullScreen, ValueConsumer<Intent> action) {
        // Same as the simpler overload, except that the caller's action runs on the intent before
        // it starts; the builder lambda returns null afterwards.
        new JumpBuilder().setContext(appContext)
                .setUrl(url)
                .setTitle(desc)
                .setShowH5Title(isShowFullScreen)
                .setIntentBuilder(intent -> {
                    action.accept(intent);
                    return null;
                })
                .start();
    }

    @Override
    public void requestGameUser(Context context, int gameId, int contestId, TripleHolder<Long, Long, Integer> callback) {

    }

    @Override
    public void logout() {
        CommonSetting.getInstance().logout();
    }

    @Override
    public RoomErrorManager newRoomErrorManager(Context activity, RoomSwitcher roomSwitcher) {
        // Each call builds a new handler for the given context and switcher.
        return new RoomErrorHandler(activity, roomSwitcher, true);
    }

    @Override
    public void jump2Push(Context context) {
        // Runs the same live-start check as startLive.
        RoomUtils.checkStartLivePoster(context);
    }

    @Override
    public void requestGameMatchInfo(Context context, int gameId, int contestId, PairConsumer<Long, RoomNode> callback) {
        // The callback gets the result code and roomInfo as they are, whether or not the request
        // succeeded.
        GetRoomRankReq task = new GetRoomRankReq(context, gameId, contestId, (result) -> {
            callback.accept(result.getResultCode(), result.roomInfo);
        });

        // Queued asynchronously; the callback runs when the queue delivers the response.
        TaskQueue.getInstance().add(task);
    }
}
