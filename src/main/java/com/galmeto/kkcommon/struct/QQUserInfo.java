/*
 * QQ login profile whose platform type is fixed at 1; toString lists uid, name, gender and avatar
 * URL.
 */
package com.galmeto.kkcommon.struct;

public class QQUserInfo extends BaseUserInfo {

	private static final long serialVersionUID = 4659090902457062450L;

	@Override
	public int getPlatformType() {
		return 1;
	}

	public String toString() {
		return "QQUserInfo[uid=" + uid + ",name=" + name + ",gender=" + gender + ",profileImageUrl=" + profileImageUrl + "]";
	}

}
