/*
 * Holds the phone-side icon address of a right as its single field.
 */
package com.galmeto.kk.struct;

import android.support.annotation.Keep;

@Keep
public class NobilityAuthorityIcon {

    /**
     * 手机端图标
     */
    public String phone;
}
