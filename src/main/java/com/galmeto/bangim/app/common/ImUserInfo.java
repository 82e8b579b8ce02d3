/*
 * Plain mutable profile of one IM user. It is the element type of user-list results and the value
 * stored by UserInfoCache. Several setters write the same field, so whichever is called last wins.
 */
package com.galmeto.bangim.app.common;

public class ImUserInfo {
	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	private int level;
	private int age;
	private String nickname;
	private long userId;
	private String avatarUrl;
	private int gender;
	private int status;

	private int role;
	private int actor;

	/**
	 * The portrait is the avatar URL.
	 */
	public String getPortraitUrl() {
		return avatarUrl;
	}

	/**
	 * Writes the same avatarUrl field as setAvatarUrl.
	 */
	public void setPortrait(String portrait) {
		this.avatarUrl = portrait;
	}

	public int getActor() {
		return actor;
	}

	public void setActor(int actor) {
		this.actor = actor;
	}

	/**
	 * The actor level is the level the lists read through getLevel.
	 */
	public void setActorLevel(int actorLevel) {
		this.level = actorLevel;
	}

	/**
	 * The rich level is the value the lists read through getAge.
	 */
	public void setRichLevel(int richLevel) {
		this.age = richLevel;
	}

	public int getLevel() {
		return level;
	}

	/**
	 * Shares the level field with setActorLevel.
	 */
	public void setLevel(int level) {
		this.level = level;
	}

	public int getAge() {
		return age;
	}

	/**
	 * Shares the age field with setRichLevel, so the value read back may be a rich level rather
	 * than an age.
	 */
	public void setAge(int age) {
		this.age = age;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}


}
