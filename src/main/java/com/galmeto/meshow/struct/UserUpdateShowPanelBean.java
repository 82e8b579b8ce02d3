/*
 * Message bean for a room id that carries a list of panel entries. Each entry is itself a message
 * bean describing one user: history id, user id, nickname, level, gift ids, remaining time, gift
 * rate and two money amounts. Every field is set through a plain setter with no checks, and the
 * list is stored and returned by reference.
 */
package com.galmeto.meshow.struct;

import java.util.List;

public class UserUpdateShowPanelBean extends BaseMsgBean {

	private List<UpdatePanelBean> list;
	private long roomId;

	public List<UpdatePanelBean> getList() {
		return list;
	}

	public void setList(List<UpdatePanelBean> list) {
		this.list = list;
	}

	public long getRoomId() {
		return roomId;
	}

	public void setRoomId(long roomId) {
		this.roomId = roomId;
	}

	public static class UpdatePanelBean extends BaseMsgBean {

		private long userLevelHistId;
		private int giftIds[];
		private String nickname;
		private int userLevel;
		private int leftTime;
		private int giftRate;
		private long userId;
		private long showMoney;
		private long kkShowMoney;
		/**
		 * Public flag with no accessor; it stays false until a caller sets it.
		 */
		public boolean isOpenPannel = false;

		public long getUserLevelHistId() {
			return userLevelHistId;
		}

		public void setUserLevelHistId(long userLevelHistId) {
			this.userLevelHistId = userLevelHistId;
		}

		public long getUserId() {
			return userId;
		}

		public void setUserId(long userId) {
			this.userId = userId;
		}

		public int getUserLevel() {
			return userLevel;
		}

		public void setUserLevel(int userLevel) {
			this.userLevel = userLevel;
		}

		public long getShowMoney() {
			return showMoney;
		}

		public void setShowMoney(long showMoney) {
			this.showMoney = showMoney;
		}

		public int getLeftTime() {
			return leftTime;
		}

		public void setLeftTime(int leftTime) {
			this.leftTime = leftTime;
		}

		public int getGiftRate() {
			return giftRate;
		}

		public void setGiftRate(int giftRate) {
			this.giftRate = giftRate;
		}

		public long getKkShowMoney() {
			return kkShowMoney;
		}

		public void setKkShowMoney(long kkShowMoney) {
			this.kkShowMoney = kkShowMoney;
		}

		/**
		 * Builds a one-line dump of the entry; giftIds is concatenated as an array reference, so
		 * it prints the array's type and hash code rather than its numbers.
		 */
		public String toString() {
			return "userLevelHistId : " + userLevelHistId
					+ " userId : "
					+ userId
					+ " nickname : "
					+ nickname
					+ " userLevel : "
					+ userLevel
					+ " showMoney : "
					+ showMoney
					+ " leftTime : "
					+ leftTime
					+ " giftIds : "
					+ giftIds
					+ " giftRate : "
					+ giftRate
					+ " kkShowMoney : "
					+ kkShowMoney;
		}

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public int[] getGiftIds() {
			return giftIds;
		}

		public void setGiftIds(int[] giftIds) {
			this.giftIds = giftIds;
		}
	}
}
