/*
 * Holds one user's winning contribution value with that user's id, nickname, portrait and gender.
 */
package com.galmeto.kkcommon.struct;

import android.support.annotation.Keep;

@Keep
public class WinningContribution {
    /***
     * 中奖贡献值
     */
    public int contributionWinNum;
    /***
     * 用户昵称
     */
    public String nickname;
    /***
     * 用户头像
     */
    public String portrait;
    /***
     * 用户ID
     */
    public long userId;
    /***
     * 用户性别
     */
    public int gender;
}
