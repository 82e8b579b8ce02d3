/*
 * Platform-neutral login profile of a user. Each subclass supplies getPlatformType, and both
 * getPlatform and getOpenPlatform return that value. The nickname, sex and avatar getters read the
 * public name, gender and profileImageUrl fields. The private extra fields are read and written
 * only through their accessor pairs.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public abstract class BaseUserInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public int gender = 1;
	public String name; // 昵称
	public String uid;
	public String profileImageUrl;
	public String token;
	public String secret;
	public String sessionId;

	private long extraId;
	private String extraName = "";
	/**
	 * Boxed Long starting at 0L, while setExtraTime accepts null. A caller that unboxes the
	 * getter's result after a null was set gets a NullPointerException.
	 */
	private Long extraTime = 0L;
	private int extraSource;
	private int extraType;

	public abstract int getPlatformType();

	public int getPlatform() {
		return getPlatformType();
	}

	public int getOpenPlatform() {
		return getPlatformType();
	}

	public String getNickName() {
		return name;
	}

	public int getSex() {
		return gender;
	}

	public String getAvatarUrl() {
		return profileImageUrl;
	}

	public long getExtraId() {
		return extraId;
	}

	public void setExtraId(long extraId) {
		this.extraId = extraId;
	}

	public String getExtraName() {
		return extraName;
	}

	public void setExtraName(String extraName) {
		this.extraName = extraName;
	}

	public Long getExtraTime() {
		return extraTime;
	}

	public void setExtraTime(Long extraTime) {
		this.extraTime = extraTime;
	}

	public int getExtraSource() {
		return extraSource;
	}

	public void setExtraSource(int extraSource) {
		this.extraSource = extraSource;
	}

	public int getExtraType() {
		return extraType;
	}

	public void setExtraType(int extraType) {
		this.extraType = extraType;
	}
}
