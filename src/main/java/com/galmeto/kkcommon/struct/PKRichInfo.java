/*
 * Holds the current user's spend, rank, nickname, gender and portrait, a path prefix, and the
 * ranked list of RichInfo entries.
 */
package com.galmeto.kkcommon.struct;

import android.support.annotation.Keep;

import java.util.ArrayList;

@Keep
public class PKRichInfo {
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
     * 路径前缀
     */
    public String pathPrefix;
    /***
     * 富豪列表
     */
    public ArrayList<RichInfo> richList;
}
