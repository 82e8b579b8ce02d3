/*
 * Serializable bundle of an enabled flag, a SocialAccount, an AdInfo and a UserDetail, whose value
 * equality covers exactly these four fields.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class ContentBundle implements Serializable {

	public boolean enabled = false;
	public SocialAccount activity;
	public AdInfo profileExtra;
	public UserDetail detail;

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ContentBundle that = (ContentBundle) o;

		return enabled == that.enabled
				&& (detail != null ? detail.equals(that.detail) : that.detail == null)
				&& (activity != null ? activity.equals(that.activity) : that.activity == null)
				&& (profileExtra != null ? profileExtra.equals(that.profileExtra) : that.profileExtra == null);
	}

	@Override
	public int hashCode() {
		// The hash covers the same four fields as equals, with null counting as 0, so equal
		// bundles hash alike; all null references with enabled false hash to 0.
		int result = detail != null ? detail.hashCode() : 0;
		result = 31 * result + (enabled ? 1 : 0);
		result = 31 * result + (activity != null ? activity.hashCode() : 0);
		result = 31 * result + (profileExtra != null ? profileExtra.hashCode() : 0);
		return result;
	}
}
