/*
 * Plain user entry with an id, a type, display details, an expiry time, a last seen time and an
 * update time, exposed both as public fields and through accessors.
 */
package com.galmeto.kkcommon.struct;

public class UserRecord {
	
	public long id;
	public int type;
	public String nickname;
	public int level;
	public long expireTime;
	/**
	 * lastSeen has a getter but no setter, so it changes only when the public field is assigned.
	 */
	public long lastSeen;
	public String avatarUrl;
	public String label;
	public String title;
	/**
	 * updateTime and expireTime are stored as given, with no unit or range check.
	 */
	public long updateTime;

	public int getType() {
		return type;
	}

	public void setLabel(String label){
		this.label =label;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUpdateTime(long updateTime){
		this.updateTime = updateTime;
	}

	public long getUpdateTime(){
		return updateTime;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	public String getLabel() {
		return label;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public int getLevel() {
		return level;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public long getLastSeen() {
		return lastSeen;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}
}
