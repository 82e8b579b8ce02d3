package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public abstract class BaseUserInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public int gender = 1;
	public String name; // 昵称
	public String uid;
	public String profileImageUrl;
	public String getPlatform;
	public String secret;

	/**
	 * Each subclass returns a fixed platform code; QQUserInfo returns 1.
	 */
	public abstract int getPlatformType();
}
