/*
 * Carries the inputs of one login attempt (account, password, login type, manual flag, phone
 * number, user id, verification code and up) as public serializable fields, filled by the full
 * constructor or field by field.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class AbnormalLoginParam implements Serializable {
    public String account;
    public String password;
    public int loginType;
    public boolean manual;
    public String phoneNum;
    public long userId;
    public String verifyCode;
    public String up;

    /**
     * The parameter order differs from the field order: up comes third, right after pwd, so
     * callers must pass it in that slot.
     */
    public AbnormalLoginParam(String account, String pwd, String up, int loginType,
                              boolean isManual, String phoneNum, long userId, String verifyCode) {
        this.account = account;
        this.password = pwd;
        this.loginType = loginType;
        this.manual = isManual;
        this.phoneNum = phoneNum;
        this.userId = userId;
        this.verifyCode = verifyCode;
        this.up = up;
    }

    /**
     * Leaves the strings null, the numbers 0 and manual false until the fields are assigned.
     */
    public AbnormalLoginParam () {

    }

    @Override
    public String toString() {
        return "abnormalLoginParam{" +
                "account='" + account + '\'' +
                ", pwd='" + password + '\'' +
                ", up='" + up + '\'' +
                ", loginType=" + loginType +
                ", isManual=" + manual +
                ", phoneNum='" + phoneNum + '\'' +
                ", userId=" + userId +
                ", verifyCode='" + verifyCode + '\'' +
                '}';
    }
}
