/*
 * Owned-props response: Gson fills ret from the TagCode key and userPropList from the key of the
 * same name.
 */
package com.galmeto.meshow.room.struct;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 拥有的道具
 *
 */
@Keep
public class PropsAsset {
	@SerializedName("TagCode")
	public int ret;
	public ArrayList<Prop> userPropList;
}
