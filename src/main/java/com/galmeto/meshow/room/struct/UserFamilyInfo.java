/*
 * Holds a user's family id, family name, member grade, member state and quit state.
 */
package com.galmeto.meshow.room.struct;

import android.support.annotation.Keep;

/**
 * 用户家族信息
 *
 */
@Keep
public class UserFamilyInfo
{
	public int familyId;
	public int memberGrade;
	public String familyName;
	public int quitState; //0:无状态 1：正常 2：退出发申请
	public int memberState;
}
