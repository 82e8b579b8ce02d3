/*
 * Profile from a social login: open id, union id, nickname, avatar URL and location. equals and
 * hashCode both use all six fields, so equal accounts always hash alike.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class SocialAccount implements Serializable {

	private static final long serialVersionUID = 6586160766159582821L;
	public String province;
	public String city;
	public String openId;
	public String unionId;
	public String avatarUrl;
	public String nickname;

	@Override
	public boolean equals(Object o) {
		// A null field matches only null on the other side. Every one of the six fields must match
		// for the accounts to be equal.
		if (this == o)
			return true;

		if (o == null || getClass() != o.getClass())
			return false;
		SocialAccount that = (SocialAccount) o;
		if (openId != null ? !openId.equals(that.openId) : that.openId != null)
			return false;
		if (nickname != null ? !nickname.equals(that.nickname) : that.nickname != null)
			return false;
		if (avatarUrl != null ? !avatarUrl.equals(that.avatarUrl) : that.avatarUrl != null)
			return false;
		if (city != null ? !city.equals(that.city) : that.city != null)
			return false;
		if (province != null ? !province.equals(that.province) : that.province != null)
			return false;
		return unionId != null ? unionId.equals(that.unionId) : that.unionId == null;

	}

	@Override
	public int hashCode() {
		// Starts from province and folds in the other five fields with multiplier 31, null
		// counting as 0.
		int result = province != null ? province.hashCode() : 0;
		result = 31 * result + (city != null ? city.hashCode() : 0);
		result = 31 * result + (openId != null ? openId.hashCode() : 0);
		result = 31 * result + (unionId != null ? unionId.hashCode() : 0);
		result = 31 * result + (avatarUrl != null ? avatarUrl.hashCode() : 0);
		result = 31 * result + (nickname != null ? nickname.hashCode() : 0);
		return result;
	}
}
