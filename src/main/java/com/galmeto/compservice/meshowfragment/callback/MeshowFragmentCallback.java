package com.galmeto.compservice.meshowfragment.callback;

/**
 * 房间里的子模块（比赛等）请求房间做的事
 */
public interface MeshowFragmentCallback {

    void exitRoom();

    void requestHide();

    void checkLogin();

    void showMenu();
}
