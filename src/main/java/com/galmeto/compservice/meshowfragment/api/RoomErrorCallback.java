package com.galmeto.compservice.meshowfragment.api;

/**
 * 房间错误处理需要房间做的事
 */
public interface RoomErrorCallback {

    /**
     * 被强制退出房间
     */
    void onForceExit();

    /**
     * 货币不足时展示首充引导
     */
    void showFirstRecharge();

    /**
     * 尚未登录房间
     */
    void onNotLoginRoom();

    /**
     * 没有对应提示文字的错误
     */
    void onUnhandledError();
}
