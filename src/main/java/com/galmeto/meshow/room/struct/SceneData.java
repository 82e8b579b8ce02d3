package com.galmeto.meshow.room.struct;

/**
 * 房间场景数据，交给场景管理器
 */
public class SceneData {
}
