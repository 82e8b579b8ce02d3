/*
 * Holds one friend's Tencent IM user profile and exposes no accessor.
 */
package com.galmeto.bangim.frame.model;

import com.tencent.TIMUserProfile;

public class FriendProfile {
	private TIMUserProfile profile;

	public FriendProfile(TIMUserProfile profile) {
		this.profile = profile;
	}

}
