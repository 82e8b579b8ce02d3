/*
 * Holds the texts shown for a locked account: a note, a violation note, lock details and an unlock
 * tip.
 */
package com.galmeto.kkcommon.struct;

import android.support.annotation.Keep;

@Keep
public class LoginBlackDesc {
    /***
     * 封号解释,封号描述
     */
    public String note;
    /***
     * 违语信息
     */
    public String violationNote;
    /***
     * 封号详情信息
     */
    public String lockDesc;
    /***
     * 解封日期
     */
    public String lockTip;
}
