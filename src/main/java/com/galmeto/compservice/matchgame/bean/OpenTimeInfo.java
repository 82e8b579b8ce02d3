package com.galmeto.compservice.matchgame.bean;

import android.support.annotation.Keep;

/**
 * 玩法配置（RoomPKGameInfo.openTime）里的一个开放时间段，由 Gson 解析；目前没有读取其中字段的地方。
 */
@Keep
public class OpenTimeInfo {
}
