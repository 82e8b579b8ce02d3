package com.galmeto.compservice.meshowfragment.api;

import com.galmeto.compservice.meshowfragment.room.RoomErrorManager;

/**
 * 接收房间长连接错误的处理者
 */
public interface RoomSocketListener extends RoomErrorManager {
}
