/*
 * Holds one validId prop and a list of id props.
 */
package com.galmeto.meshow.room.struct;

import android.support.annotation.Keep;

import java.util.ArrayList;

@Keep
public class UserVirtualIds {
	//ID_TAB表说明: 1-靓号，2-门票
	public Prop validId;
	public ArrayList<Prop> idList;
}
