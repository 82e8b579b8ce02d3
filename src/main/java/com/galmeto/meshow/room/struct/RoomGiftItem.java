package com.galmeto.meshow.room.struct;

/**
 * 房间礼物banner消息中的一项，由消息里的礼物列表整体解析而来
 */
public class RoomGiftItem {
}
