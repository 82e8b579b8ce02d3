/*
 * One right attached to a medal: id, icon held in NobilityAuthorityIcon, name and description.
 */
package com.galmeto.kk.struct;

import android.support.annotation.Keep;

@Keep
public class NobilityAuthority {

    /**
     * 权益id
     */
    public int powerId;
    /**
     * 权益图标
     */
    public NobilityAuthorityIcon powerIcon;
    /**
     * 权益名称
     */
    public String powerName;
    /**
     * 权益描述
     */
    public String powerDesc;
}
