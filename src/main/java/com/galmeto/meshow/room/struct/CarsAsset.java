/*
 * Owned-cars response: Gson maps the TagCode key into ret and CarList into carList. ucId starts at
 * zero.
 */
package com.galmeto.meshow.room.struct;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 拥有的座驾
 *
 */
@Keep
public class CarsAsset {
    public long ucId = 0L;
    @SerializedName("TagCode")
    public int ret;
    @SerializedName("CarList")
    public ArrayList<Prop> carList;
}
