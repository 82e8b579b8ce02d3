/*
 * Gathers a user's assets: a path prefix, a prop name, nested props, cars and tickets responses,
 * and two flat Prop lists.
 */
package com.galmeto.meshow.room.struct;

import android.support.annotation.Keep;

import java.util.ArrayList;

/**
 * 获取我的信息
 *
 */
@Keep
public class UserAssetInfo {
    public String pathPrefix;
    /**
     * 购买的道具
     */
    public String propName;
    public PropsAsset props;
    public CarsAsset cars;
    public ArrayList<Prop> userPropList;
    public ArrayList<Prop> propList;
    public TicketsAsset tickets;
}
