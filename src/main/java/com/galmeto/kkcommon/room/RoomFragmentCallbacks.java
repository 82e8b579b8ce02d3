/*
 * Lists the lifecycle, loading, socket and room-change events a room fragment receives.
 * BaseRoomFragment implements most of them as empty hooks, leaving onIntent, handleBack and
 * onRoomHide to its subclasses.
 */
package com.galmeto.kkcommon.room;

import android.content.Intent;
import android.widget.RelativeLayout;

/**
 * Callbacks to be invoked by owner of the room fragment
 */
public interface   RoomFragmentCallbacks {

    void onBeforeLoad();

    void onAfterLoad();

    RelativeLayout.LayoutParams createLayoutParams(RelativeLayout.LayoutParams lp);

    void onCommand(int event, String response);

    /**
     * BaseRoomFragment reads oldState 0 as idling the room and otherwise refetches data only when
     * ready and newState differs from the current state.
     */
    void onRoomChanged(int oldState, boolean typeNeedChange, long newRoomId, int newState);

    void onOtherRoom(long roomId, int oldType, int newType);

    void onIntent(Intent intent, boolean isMine);

    boolean handleBack(boolean removeSame);

    void onGiftRequest(long forRoomId);

    void onRoomMode(int flags);

    void onTypeChanged(int type);

    void onOpen();

    void onRoomInfoInited();

    void onClose();

    void onEnter();

    void onExit();

    void onRoomEnter();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRoomLeave();

    void onRoomPause();

    void onRoomResume();

    void onRoomClose();

    void onRoomShow();

    void onRoomHide();
}
