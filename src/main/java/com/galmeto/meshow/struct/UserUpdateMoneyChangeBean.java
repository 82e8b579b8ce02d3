/*
 * Message bean with a user level history id and a show money amount; its string form, such as
 * "userLevelHistId : 5 showMoney: 100", leaves out the inherited tag fields.
 */
package com.galmeto.meshow.struct;

/**
 * for update show money
 */

public class UserUpdateMoneyChangeBean extends BaseMsgBean {

	private long userLevelHistId;
	private long showMoney;

	public long getUserLevelHistId() {
		return userLevelHistId;
	}
	public void setUserLevelHistId(long userLevelHistId) {
		this.userLevelHistId = userLevelHistId;
	}
	public long getShowMoney() {
		return showMoney;
	}
	public void setShowMoney(long showMoney) {
		this.showMoney = showMoney;
	}
	public String toString() {
		return "userLevelHistId : " + userLevelHistId
			+ " showMoney: " + showMoney;
	}
}
