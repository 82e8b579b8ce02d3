/*
 * Message bean for a wish item: prices as doubles, name, description, stock, and a nested bean
 * holding phone and web strings.
 */
package com.galmeto.meshow.struct;

public class WishDetailBean extends BaseMsgBean {

	public double expressPrice;

	public double wishGoodsPrice;

	public String wishGoodsName;

	public String wishGoodsDesc;

	public int stockNum; // 商品库存

	public WishGoodsIconBean wishGoodsIcon;
	
	public static class WishGoodsIconBean extends BaseMsgBean {
		
		public String phone;
		public String web;
		
	}
}
