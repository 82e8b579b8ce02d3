package com.galmeto.meshow.room.struct;

/**
 * 房间在小时榜上的名次信息，由房间排名接口整体解析而来
 */
public class RankInfo {
}
