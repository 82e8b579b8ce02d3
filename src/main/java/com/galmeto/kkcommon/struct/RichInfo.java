/*
 * Holds one rich list entry: user id, spend, rank, nickname, gender and portrait.
 */
package com.galmeto.kkcommon.struct;

import android.support.annotation.Keep;

@Keep
public class RichInfo {
    /***
     * 用户贝壳
     */
    public long consumeShowMoneyNum;
    /***
     * 用户排名
     */
    public int ranking;
    /***
     * 用户昵称
     */
    public String nickname;
    /***
     * 用户性别
     */
    public int gender;
    /***
     * 用户头像
     */
    public String portrait;

    /***
     * 用户id
     */
    public long userId;
}
