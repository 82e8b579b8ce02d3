/*
 * BaseUserInfo that reports platform type 2 and prints its uid, name, gender and profile image
 * URL.
 */
package com.galmeto.kkcommon.struct;

public class WeiboUserInfo extends BaseUserInfo {

	private static final long serialVersionUID = 1L;
	
	@Override
	public String toString() {
		return "WeiboUserInfo[uid=" + uid + ",name=" + name + ",gender=" + gender + ",profileImageUrl=" + profileImageUrl+ "]";
	}
	
	@Override
	public int getPlatformType() {
		return 2;
	}

}
