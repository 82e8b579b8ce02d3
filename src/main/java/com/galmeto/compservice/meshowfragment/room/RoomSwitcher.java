package com.galmeto.compservice.meshowfragment.room;

import com.galmeto.compservice.meshowfragment.api.RoomErrorCallback;

/**
 * 房间页面：房间错误处理通过它退出或提示
 */
public interface RoomSwitcher extends RoomErrorCallback {
}
