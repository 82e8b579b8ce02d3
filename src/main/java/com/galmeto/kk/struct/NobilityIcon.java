/*
 * Small and large icon addresses, read by Gson from the "phone_small" and "phone_large" keys.
 */
package com.galmeto.kk.struct;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class NobilityIcon {

    /**
     * 小图标
     */
    @SerializedName("phone_small")
    public String small;
    /**
     * 大图
     */
    @SerializedName("phone_large")
    public String large;
}
