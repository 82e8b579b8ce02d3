/*
 * Serializable account-lookup result: the account's phone number and user id, retrieve and verify
 * states, and its bound AoundAccounts.
 */
package com.galmeto.kk.struct;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;

@Keep
public class GetAccountInfo implements Serializable {
    public String phoneNum; // 要找回的用户ID对应的手机号码
    public int retrieveType;
    public int verifyStatus;
    public long userId;  // 要找回的用户ID
    public ArrayList<AoundAccounts> boundAccounts;
}
