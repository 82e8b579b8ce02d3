/*
 * Plain bean for one level's settings: the level, its value and bounds, and the consum, earn, live
 * and watch numbers. It has a no-argument constructor, setters and getters for each field, and a
 * toString listing them all.
 */
package com.galmeto.kkbasiclib.struct;

import java.io.Serializable;

/**
 * 等级配置：等级、等级值及本级的上下限，和消费、收入、直播、观看各项数值。
 * 房间信息（RoomNode.levelNode）和用户的财富等级（UserBean.wealth）都用它保存。
 * It must stay Serializable for RoomNode to serialize.
 */
public class LevelConfig implements Serializable {

    /**
     * Fixed so that serialized forms stay readable after changes to the class that keep the fields
     * compatible.
     */
    private static final long serialVersionUID = 3151482036871604221L;

    private int level;
    private int levelValue;
    private int minValue;
    private int maxValue;
    private int consum;
    private int earn;
    private int live;
    private int watch;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevelValue() {
        return levelValue;
    }

    public void setLevelValue(int levelValue) {
        this.levelValue = levelValue;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public int getConsum() {
        return consum;
    }

    public void setConsum(int consum) {
        this.consum = consum;
    }

    public int getEarn() {
        return earn;
    }

    public void setEarn(int earn) {
        this.earn = earn;
    }

    public int getLive() {
        return live;
    }

    public void setLive(int live) {
        this.live = live;
    }

    public int getWatch() {
        return watch;
    }

    public void setWatch(int watch) {
        this.watch = watch;
    }

    /**
     * Lists all eight fields with their names, for logging.
     */
    @Override
    public String toString() {
        return "LevelConfig{" +
                "level=" + level +
                ", levelValue=" + levelValue +
                ", minValue=" + minValue +
                ", maxValue=" + maxValue +
                ", consum=" + consum +
                ", earn=" + earn +
                ", live=" + live +
                ", watch=" + watch +
                '}';
    }
}
