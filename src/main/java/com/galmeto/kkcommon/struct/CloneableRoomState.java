/*
 * Extends UserBean with extra room and account fields, a photo list and accessors. Several of
 * these accessors expose inherited UserBean fields or getters under other names. clone, copy and
 * copyRoomState all end in the single UserBean.copy call. resetState and release both run the
 * inherited reset, then clear the photo list.
 */
package com.galmeto.kkcommon.struct;

import com.galmeto.kkbasiclib.struct.UserMedal;

import java.util.ArrayList;

public class CloneableRoomState extends UserBean implements Cloneable {
	/**
	 * This list object is created once and never replaced; setItems copies into it, so a list
	 * passed in is not kept, and a reference from getItems sees later changes.
	 */
	private ArrayList<PhotoInfo> items = new ArrayList<PhotoInfo>();
	private String name;
	private int rank2;
	private long updateTime;
	private String remark2;
	private int level;
	private int flag;
	private long userId;
	private long roomId2;
	private long score2;
	private long coins;
	private long gold;
	private long bonus;
	private long penalty;
	private long balance2;
	private long reward;
	private int code;
	private int kind;
	/**
	 * luckLevel is the only public field here; the others are reached through accessors.
	 */
	public int luckLevel;
	private int medalLoadFlag;
	private long lastPlayTime;
	private long nextPlayTime;
	private long starStartValue;
	private long starCurrentValue;
	private long starEndValue;

	/**
	 * clone, copy and copyRoomState all cast the result of UserBean.copy. They work only when that result
	 * is a CloneableRoomState; otherwise a ClassCastException is thrown.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return this.copyRoomState();
	}

	/**
	 * copy returns the narrowed type through copyRoomState, which calls UserBean's copy directly
	 * and not this override.
	 */
	@Override
	public UserBean copy() {
		return this.copyRoomState();
	}

	public CloneableRoomState copyRoomState() {
		// Using super here skips the override above; calling copy() instead would loop back
		// through copyRoomState without end.
		return (CloneableRoomState) super.copy();
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getRoomId2() {
		return roomId2;
	}

	public void setRoomId2(long roomId2) {
		this.roomId2 = roomId2;
	}

	public long getScore2() {
		return score2;
	}

	/**
	 * setScore writes score2, which is read back through getScore2.
	 */
	public void setScore(long score2) {
		this.score2 = score2;
	}

	public long getCoins() {
		return coins;
	}

	public void setCoins(long coins) {
		this.coins = coins;
	}

	public long getGold() {
		return gold;
	}

	public void setGold(long gold) {
		this.gold = gold;
	}

	public long getBonus() {
		return bonus;
	}

	public void setBonus(long bonus) {
		this.bonus = bonus;
	}

	public void setPenalty(long penalty) {
		this.penalty = penalty;
	}

	public long getBalance2() {
		return balance2;
	}

	public void setBalance2(long balance2) {
		this.balance2 = balance2;
	}

	public long getReward() {
		return reward;
	}

	public void setReward(long reward) {
		this.reward = reward;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	@Override
	public int getUserType() {
		return kind;
	}

	@Override
	public void setUserType(int kind) {
		this.kind = kind;
	}

	public ArrayList<PhotoInfo> getItems() {
		return items;
	}

	public void setItems(ArrayList<PhotoInfo> items) {
		// The list is cleared first and then filled, so a null argument leaves the photo list
		// empty.
		if (this.items != null)
			this.items.clear();
		if (items != null)
			this.items.addAll(items);
	}

	@Override
	public void resetState() {
		// The inherited reset runs before the photo list is cleared.
		super.resetState();
		if (items != null)
			this.items.clear();
	}

	@Override
	public void setCoverUrl(String name) {
		this.name = name;
	}

	/**
	 * Returns rank2, which is set through setRank2.
	 */
	public int getRank() {
		return this.rank2;
	}

	public void setRank2(int rank2) {
		this.rank2 = rank2;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getRemark2() {
		return remark2;
	}

	public void setRemark2(String remark2) {
		this.remark2 = remark2;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	/**
	 * Goes through getUserId, so it returns this class's userId field.
	 */
	public long getUid() {
		return getUserId();
	}

	/**
	 * countryCode, medals, honorMedals, followCount, validId, vipLevel and sendCount are fields
	 * inherited from UserBean; the accessors below expose them under these names.
	 */
	public String getCountryCode() {
		return countryCode;
	}

	/**
	 * The photo list is kept in items.
	 */
	public ArrayList<PhotoInfo> getPhotoList() {
		return items;
	}

	public ArrayList<UserMedal> getMedalList() {
		return medals;
	}

	public ArrayList<UserMedal> getOwnedMedalList() {
		return honorMedals;
	}

	public long getFollowsCount() {
		return followCount;
	}

	public int getVirtualId() {
		return validId;
	}

	/**
	 * The vip type (such as 100004) is kept in vipLevel.
	 */
	public int getRoomTypeCode() {
		return vipLevel;
	}

	/**
	 * getLiveState and getMicType pass through the inherited getRoomStatus and getMicStatus.
	 */
	public int getLiveState() {
		return getRoomStatus();
	}

	public int getMicType() {
		return getMicStatus();
	}

	public void setSendCount(int sendCount) {
		this.sendCount = sendCount;
	}

	public int getMedalLoadFlag() {
		return medalLoadFlag;
	}

	public void setMedalLoadFlag(int medalLoadFlag) {
		this.medalLoadFlag = medalLoadFlag;
	}

	public long getLastPlayTime() {
		return lastPlayTime;
	}

	public void setLastPlayTime(long lastPlayTime) {
		this.lastPlayTime = lastPlayTime;
	}

	public long getNextPlayTime() {
		return nextPlayTime;
	}

	public void setNextPlayTime(long nextPlayTime) {
		this.nextPlayTime = nextPlayTime;
	}

	public long getStarStartValue() {
		return starStartValue;
	}

	public void setStarStartValue(long starStartValue) {
		this.starStartValue = starStartValue;
	}

	public long getStarCurrentValue() {
		return starCurrentValue;
	}

	public void setStarCurrentValue(long starCurrentValue) {
		this.starCurrentValue = starCurrentValue;
	}

	public long getStarEndValue() {
		return starEndValue;
	}

	public void setStarEndValue(long starEndValue) {
		this.starEndValue = starEndValue;
	}

	/**
	 * Drops the photo list, as resetState does.
	 */
	public void release() {
		resetState();
	}
}
