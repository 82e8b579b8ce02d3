/*
 * List of user id and nickname pairs held in the inner, non-static AccountList class.
 */
package com.galmeto.kk.struct;

import android.support.annotation.Keep;

import java.util.ArrayList;

@Keep
public class IdentifyPhoneByType {
    public ArrayList<IdentifyPhoneByType.AccountList> accountList;


    @Keep
    public class AccountList {
        public long userId;
        public String nickname;
    }
}
