/*
 * Medal details: level, id, name, icon addresses in NobilityIcon, expiry state, seconds left, a
 * list of NobilityAuthority rights and the user's current points.
 */
package com.galmeto.kk.struct;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class Nobility {

    /**
     * 勋章等级
     */
    public int nobilityLevel;
    /**
     * 勋章id
     */
    public int nobilityId;
    /**
     * 勋章名称
     */
    public String nobilityName;
    /**
     * 勋章图标
     */
    public NobilityIcon nobilityIcon;
    /**
     * 勋章到期状态
     */
    public int nobilityState;
    /**
     * 距离结束有效时间 s
     */
    public int leftTime;
    /**
     * 权益列表
     */
    public List<NobilityAuthority> powers;
    /**
     * 用户当前勋章点数
     */
    public int userNobilityPoint;
}
