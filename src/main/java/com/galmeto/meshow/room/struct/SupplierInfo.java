/*
 * Serializable supplier summary: user id, nickname, gender, portrait and the number of products on
 * sale.
 */
package com.galmeto.meshow.room.struct;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * 供应商信息
 */
@Keep
public class SupplierInfo implements Serializable {
	public long userId;
	public String nickname;
	public int gender;
	public String portrait;
	public int sellingProductNum;
}
