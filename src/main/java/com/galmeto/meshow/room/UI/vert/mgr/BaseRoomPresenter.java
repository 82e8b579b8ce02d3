/*
 * Base presenter that builds its view from createView() and binds it when constructed. onRoomInfo
 * stores the room, pushes it to the view and queues a user-info request whose result is written
 * into that room. Timed visibility events for the presenter's room are mapped to onShow and
 * onHide. Every view update is posted through runOnMainThread, so callers may be on any thread.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.meshow.room.sns.req.UserInfoRequest;
import com.galmeto.meshow.room.UI.vert.mgr.view.RoomInfoListener;

public abstract class BaseRoomPresenter<T extends RoomInfoListener> extends BaseManager implements VertRoomCallback.VisibilityCallback {
    protected Context context;
    public int tabIndex;
    T view;
    protected GiftListInfo room;
    RoomCallbacks.ViewListener viewListener;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTimedVisibility(boolean show,long roomId) {
        // room is only set by onRoomInfo, so this needs onRoomInfo to have run first; events for
        // any other room id are ignored.
        if (room.getRoomId() == roomId) {
            if(show){
                onShow();
            }else{
                onHide();
            }
        }
    }

    @Override
    public void onRoomInfo(final GiftListInfo room) {
        this.room = room;
        updateRoom(room);
        // The callback writes to the room it was requested for, even if a later onRoomInfo has
        // replaced this.room.
        TaskQueue.getInstance().add(new UserInfoRequest(context, this.room.getRoomId(), result -> {
                // Only a zero code copies the result: its code goes into pageIndex and its state
                // into count.
                if (result.getCode() == 0) {
                    room.pageIndex = result.code;
                    room.count = result.state;
                }
        }));
    }

    //item创建时,View都要绑定
    public BaseRoomPresenter(View parent, RoomCallbacks.ViewListener viewListener, Context context){
        this.context = context;
        this.viewListener = viewListener;
        // createView() runs inside this base constructor, before subclass field initialisers, so
        // it must not depend on subclass fields.
        view = createView();
        view.bind(parent, viewListener);
    }

    public void updateRoom(GiftListInfo room){
        runOnMainThread(() -> view.bindUser(room));
    }


    public void setTab(int index){
        this.tabIndex = index;
        runOnMainThread(() -> view.setOnlineCount(index));
    }


    /**
     * Showing the presenter hides the follow button, and onHide shows it again.
     */
    public void onShow() {
        runOnMainThread(() -> view.hideFollowButton());
    }


    public void onHide() {
        runOnMainThread(() -> view.showFollowButton());
    }



    public void onLoad() {

    }


    @Override
    public void onReload() {

    }

    public void setRoomValue(int roomValue) {
        // The null check runs on the main thread, so a room set before the posted task runs still
        // receives the value.
        runOnMainThread(() -> {
            if(room != null)
                room.setRoomValue(roomValue);
        });
    }

    protected abstract T createView();

    @Override
    public int getState() {
        return 10;
    }
}
