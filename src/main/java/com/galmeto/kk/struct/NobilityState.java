package com.galmeto.kk.struct;

import android.support.annotation.Keep;

/**
 * 贵族勋章状态
 */
@Keep
public class NobilityState {

    /**
     * 勋章id
     */
    public int nobilityId;
    /**
     * 勋章到期状态
     */
    public int nobilityState;
}
