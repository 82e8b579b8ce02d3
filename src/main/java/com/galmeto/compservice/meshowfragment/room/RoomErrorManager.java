/*
 * Declares how a room handles socket error codes by function id, request exceptions and
 * forced-offline messages.
 */
package com.galmeto.compservice.meshowfragment.room;

/**
 * 房间错误处理：长连接的错误码、请求异常和强制下线消息
 */
public interface RoomErrorManager {

    void onError(int functionId, int errorCode);

    void onRequestException(Exception e);

    /**
     * 保存强制下线的信息，之后的连接关闭时据此提示
     */
    void handleForceUpdate(Object obj);
}
