/*
 * Callback that receives a runway item and a change in its width.
 */
package com.galmeto.kkcommon.room.flyway;

/**
 * 弹幕监听器
 */
public interface RunwayWidthListener {
    void onWidthMeasured(BaseRunway item, float widthDifference);
}
