/*
 * Serializable bank-card binding status for one user: int user id, bind flag, stored and
 * client-entered card tail numbers, and payroll flag.
 */
package com.galmeto.meshow.room.struct;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class UserBindBankCardInfo implements Serializable {
	public int userId;  //用户编号
	public int bindBankCard; //是否绑卡:0-未绑卡 1-已绑卡
	public String tailNumber; // 银行卡后四位:已绑卡用户，与销售系统同步
	public String clientTailNumber; //客户端输入后四位
	public int payRoll; //是否已印度合规用户（发薪算）:0-否 1-是

}
