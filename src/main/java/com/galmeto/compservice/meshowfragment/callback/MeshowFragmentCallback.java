/*
 * Extends RoomErrorCallback with room actions and maps each error callback by default onto one of
 * them. A forced exit exits the room, a recharge prompt shows the menu, not being logged in checks
 * login, and an unhandled error requests hide.
 */
package com.galmeto.compservice.meshowfragment.callback;

import com.galmeto.compservice.meshowfragment.api.RoomErrorCallback;

/**
 * 房间里的子模块（比赛、错误处理等）请求房间做的事
 */
public interface MeshowFragmentCallback extends RoomErrorCallback {

    void exitRoom();

    void requestHide();

    void checkLogin();

    void showMenu();

    @Override
    default void onForceExit() {
        exitRoom();
    }

    @Override
    default void showFirstRecharge() {
        showMenu();
    }

    @Override
    default void onNotLoginRoom() {
        checkLogin();
    }

    @Override
    default void onUnhandledError() {
        requestHide();
    }
}
