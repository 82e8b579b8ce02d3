/*
 * Plain data holder for one gift's catalogue entry: its id, version, name, catalogue, prices,
 * multiplier, notice text and a set of integer type and flag fields, each with a getter and
 * setter. @Keep stops code shrinking from removing or renaming it. Two entries count as the same
 * gift when their giftId matches, whatever their other fields hold.
 */
package com.galmeto.kkcommon.room.gift;

import android.support.annotation.Keep;

@Keep
public class AllGiftInfo {
	private long giftId;
	private long version;
	private String giftName;
	private int catalogId;
	private int isExclusive;	//是否是专属礼物
	private String unit;		//单位
	private int sendPrice;
	private int rsvPrice;
	private int luxury;
	private int valid;
	private float odds;	//倍率
	private String notice;
	private int giftType;
	private int belong;
	private int glevel;
	private int addRich;
	private int addActor;
	private int rsvType;
	private int appId;
	private int invideo;
	private int icon;
	private int officialtop;
	private String catalogName;
	private int isStar;
	private int[] multiLevel;

	public long getGiftId() {
		return giftId;
	}
	
	public void setGiftId(long giftId) {
		this.giftId = giftId;
	}
	
	public long getVersion() {
		return version;
	}
	
	public void setVersion(long version) {
		this.version = version;
	}
	
	public String getGiftName() {
		return giftName;
	}
	
	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}
	
	public int getCatalogId() {
		return catalogId;
	}
	
	public void setCatalogId(int catalogId) {
		this.catalogId = catalogId;
	}
	
	public int getIsExclusive() {
		return isExclusive;
	}

	public void setIsExclusive(int isExclusive) {
		this.isExclusive = isExclusive;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public int getSendPrice() {
		return sendPrice;
	}

	public void setSendPrice(int sendPrice) {
		this.sendPrice = sendPrice;
	}

	public int getRsvPrice() {
		return rsvPrice;
	}

	public void setRsvPrice(int rsvPrice) {
		this.rsvPrice = rsvPrice;
	}

	public int getLuxury() {
		return luxury;
	}

	public void setLuxury(int luxury) {
		this.luxury = luxury;
	}

	public int getValid() {
		return valid;
	}

	public void setValid(int valid) {
		this.valid = valid;
	}

	public float getOdds() {
		return odds;
	}

	public void setOdds(float odds) {
		this.odds = odds;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public int getGiftType() {
		return giftType;
	}

	public void setGiftType(int giftType) {
		this.giftType = giftType;
	}

	public int getBelong() {
		return belong;
	}

	public void setBelong(int belong) {
		this.belong = belong;
	}

	public int getGlevel() {
		return glevel;
	}

	public void setGlevel(int glevel) {
		this.glevel = glevel;
	}

	public int getAddRich() {
		return addRich;
	}

	public void setAddRich(int addRich) {
		this.addRich = addRich;
	}

	public int getAddActor() {
		return addActor;
	}

	public void setAddActor(int addActor) {
		this.addActor = addActor;
	}

	public int getRsvType() {
		return rsvType;
	}

	public void setRsvType(int rsvType) {
		this.rsvType = rsvType;
	}

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public int getInvideo() {
		return invideo;
	}

	public void setInvideo(int invideo) {
		this.invideo = invideo;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public int getOfficialtop() {
		return officialtop;
	}

	public void setOfficialtop(int officialtop) {
		this.officialtop = officialtop;
	}

	public String getCatalogName() {
		return catalogName;
	}

	public void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}

	public int getIsStar() {
		return isStar;
	}

	public void setIsStar(int isStar) {
		this.isStar = isStar;
	}

	public int[] getMultiLevel() {
		return multiLevel;
	}

	public void setMultiLevel(int[] multiLevel) {
		this.multiLevel = multiLevel;
	}

	/**
	 * Equality rests on giftId alone, so two entries with the same id but different versions or
	 * prices are equal, and a HashSet keeps only one of them. The getClass check means an instance
	 * of a subclass never equals a plain AllGiftInfo.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		AllGiftInfo that = (AllGiftInfo) o;
		return giftId == that.giftId;
	}

	/**
	 * Folds the 64-bit id into 32 bits by XOR-ing its high and low halves, in the same way as
	 * Long.hashCode. For example, giftId 5 gives 5, and giftId 2^32 gives 1 because the high half
	 * is 1 and the low half is 0. It uses only giftId, which keeps it consistent with equals.
	 */
	@Override
	public int hashCode() {
		return (int) (giftId ^ (giftId >>> 32));
	}
}
