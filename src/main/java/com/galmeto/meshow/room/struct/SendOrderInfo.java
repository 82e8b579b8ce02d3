/*
 * Serializable shipping order details: buyer id and nickname, postage and product prices stored as
 * longs, product name and resource id.
 */
package com.galmeto.meshow.room.struct;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * 发货订单信息
 */
@Keep
public class SendOrderInfo implements Serializable {
	public long buyerId;
	public String buyerNickName;
	public long postagePrice;
	public long productPrice;
	public String productName;
	public long resourceId;

}
