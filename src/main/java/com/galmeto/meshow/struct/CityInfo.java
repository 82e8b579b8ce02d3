/*
 * Read-only record of one city in the region list, with an id, a name and total and new counts
 * exposed only through getters.
 */
package com.galmeto.meshow.struct;

/**
 * 地区列表中的一个城市：id、名称、总人数和新增人数
 */
public class CityInfo {
    private int id;
    private String name;
    private int totalCount;
    private int newCount;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getNewCount() {
        return newCount;
    }
}
