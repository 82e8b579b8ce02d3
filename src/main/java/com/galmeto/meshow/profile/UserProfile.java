/*
 * Mutable holder for one user's id, nickname, gender, level, avatar URL, signature and status. It
 * has plain accessors and no validation. Every field keeps Java's default of 0 or null until a
 * setter is called, and the id is held as a long.
 */
package com.galmeto.meshow.profile;

public class UserProfile {
	private long userId;
	private String nickname;
	private int gender;
	private int level;
	private String avatarUrl;
	private String signature;
	private int status;
	

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long uId) {
		this.userId = uId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatar) {
		this.avatarUrl = avatar;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

}
