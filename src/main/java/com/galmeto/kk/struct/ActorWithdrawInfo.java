/*
 * Serializable record of withdrawal settings: sign states, a withdraw switch, a balance, pay roll
 * and service-company id and name. @Keep stops code shrinking from removing or renaming it.
 */
package com.galmeto.kk.struct;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class ActorWithdrawInfo implements Serializable {

    public int signStatus;
    /**
     * 提现开关
     */
    public boolean showWithdraw;
    public long kBeans;
    /**
     * 服务公司id
     */
    public int serviceCompanyId;
    /**
     * 服务公司名称
     */
    public String serviceCompanyName;
    public int payRoll;
    /**
     * 待签约服务公司
     */
    public int signServiceCompany;

    public int clientSignStatus;
}
