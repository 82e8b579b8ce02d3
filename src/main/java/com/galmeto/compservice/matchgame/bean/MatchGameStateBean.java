package com.galmeto.compservice.matchgame.bean;

import android.support.annotation.Keep;

/**
 * 比赛状态消息（10040221），由 Gson 从消息 json 解析。房间目前只转发，不读其中的字段。
 */
@Keep
public class MatchGameStateBean {
}
