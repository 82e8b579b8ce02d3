/*
 * Serializable profile snapshot of a user: identity, location, counters, levels, tags, social
 * activities and an AdInfo extra, all held in public fields. equals and hashCode give it value
 * semantics over most of these fields, and clone gives a field-by-field copy.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;
import java.util.List;

public class UserDetail implements Serializable, Cloneable{
	/**
	 * Fixed, so serialized instances stay readable across compatible changes to the class.
	 */
	private static final long serialVersionUID = 8439339563683429683L;
	public long userId;
	public int userType;
	public String nickname;
    public String avatarUrl;
    public String signature;

	public String province;
	public String city;

	public int gender;

	public long roomId;
    public int sex;
    public int age;

	public int fansCount;
	public int followerCount;
	public boolean verified;

	public long coins;
	public long income;
	public int heartCount;

	public int level;
	public int wealthLevel;
	public int starLevel;

    public int status;
    
    public int richLevel;
	public int seatNo;

	public List<RecordInfo> tags;
	public List<SocialAccount> activities;
	public AdInfo profileExtra;

	public String bio;
	/**
	 * Set per instance to the simple class name and included in equals and hashCode, so it matches
	 * between instances unless it is reassigned.
	 */
	String tag = UserDetail.class.getSimpleName();
	public StringBuffer builder = new StringBuffer();

	/**
	 * Static and non-final, so one value is shared by all instances: 8 for the default page size
	 * and 10 for the maximum.
	 */
	public static int DEFAULT_PAGE_SIZE = 8;
	public static int MAX_PAGE_SIZE = 10;

	/**
	 * A userType of 2 is the anchor case; any other value is not.
	 */
	public boolean isAnchor() {
		return userType == 2;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		UserDetail that = (UserDetail) o;

		// verified, seatNo and builder take no part in equality, so instances that differ only
		// there compare equal.
		return age == that.age
				&& userId == that.userId
				&& sex == that.sex
				&& followerCount == that.followerCount
				&& fansCount == that.fansCount
				&& richLevel == that.richLevel
				&& starLevel == that.starLevel
				&& wealthLevel == that.wealthLevel
				&& roomId == that.roomId
				&& coins == that.coins
				&& income == that.income
				&& heartCount == that.heartCount
				&& userType == that.userType
				&& gender == that.gender
				&& level == that.level
				&& status == that.status
				&& (tag != null ? tag.equals(that.tag) : that.tag == null)
				&& (nickname != null ? nickname.equals(that.nickname) : that.nickname == null)
				&& (avatarUrl != null ? avatarUrl.equals(that.avatarUrl) : that.avatarUrl == null)
				&& (city != null ? city.equals(that.city) : that.city == null)
				&& (province != null ? province.equals(that.province) : that.province == null)
				&& (activities != null ? activities.equals(that.activities) : that.activities == null)
				&& (profileExtra != null ? profileExtra.equals(that.profileExtra) : that.profileExtra == null)
				&& (tags != null ? tags.equals(that.tags) : that.tags == null)
				&& (signature != null ? signature.equals(that.signature) : that.signature == null)
				&& (bio != null ? bio.equals(that.bio) : that.bio == null);
	}

	@Override
	public int hashCode() {
		// Hashes a subset of the fields that equals compares, leaving out age and status, so equal
		// objects still hash alike.
		int result = tag != null ? tag.hashCode() : 0;
		// Long fields fold their halves together with XOR, as Long.hashCode does.
		result = 31 * result + (int) (userId ^ (userId >>> 32));
		result = 31 * result + (nickname != null ? nickname.hashCode() : 0);
		result = 31 * result + sex;
		result = 31 * result + followerCount;
		result = 31 * result + fansCount;
		result = 31 * result + (avatarUrl != null ? avatarUrl.hashCode() : 0);
		result = 31 * result + richLevel;
		result = 31 * result + starLevel;
		result = 31 * result + wealthLevel;
		result = 31 * result + (int) (roomId ^ (roomId >>> 32));
		result = 31 * result + (city != null ? city.hashCode() : 0);
		result = 31 * result + (province != null ? province.hashCode() : 0);
		result = 31 * result + (int) (coins ^ (coins >>> 32));
		result = 31 * result + (int) (income ^ (income >>> 32));
		result = 31 * result + heartCount;
		result = 31 * result + userType;
		result = 31 * result + (activities != null ? activities.hashCode() : 0);
		result = 31 * result + (profileExtra != null ? profileExtra.hashCode() : 0);
		result = 31 * result + (tags != null ? tags.hashCode() : 0);
		result = 31 * result + gender;
		result = 31 * result + level;
		result = 31 * result + (signature != null ? signature.hashCode() : 0);
		result = 31 * result + (bio != null ? bio.hashCode() : 0);
		return result;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone makes a shallow copy, so tags, activities, profileExtra and builder are
		// shared with the original, and changes made through one show in the other.
		return super.clone();
	}


}
