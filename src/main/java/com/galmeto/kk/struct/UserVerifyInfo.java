/*
 * Serializable verification state of a user: review status, the phone used for checks, failure
 * reason, real name and ID number, ID photo state, and e-contract status and page address.
 */
package com.galmeto.kk.struct;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class UserVerifyInfo implements Serializable {
    public int userId;  // 用户ID
    /**
     * 审核状态
     */
    public int verifyStatus;
    public String verifyMobile;  // 用于验证的手机号码
    public String verifyFailReason;  // 认证审核失败原因
    public String certName;  // 真实姓名
    public String certNo;  // 身份证号
    /**
     * 身份证图片状态
     */
    public int idPicStatus;
    /**
     * 电子签约是否完成
     */
    public int electronicContractStatus;
    /**
     * 电子签约页地址
     */
    public String electronicContractUrl;
}
